/*
 * Verifies the stored account against the server, then uploads the user's profile and privacy
 * settings, reporting the outcome through the abstract onUploadSuccess. executeTask checks the
 * network and the stored password, then calls checkUserExist. When the server confirms the user,
 * it saves the returned user id and calls uploadChangeSettingInfo. That method reads the id and
 * the profile, privacy and birthday settings from shared preferences and sends them with
 * setUserInfo. Both requests answer through Retrofit callbacks. For a confirmed user,
 * onFinish(UPLOAD_SUCCESS) fires before the upload is sent and onUploadSuccess follows with the
 * upload's result; the other paths call only onUploadSuccess.
 */
package com.SolriRel.roster.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.SolriRel.roster.R;
import com.SolriRel.roster.app.APIManager;
import com.SolriRel.roster.app.MccNetWorkingService;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.interfaces.OnFinishListener;
import com.SolriRel.roster.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class UploadChangeSettingInfoUser implements OnFinishListener {
    private Context mContext;
    /**
     * Result codes passed to onUploadSuccess; UPLOAD_SUCCESS and UPLOAD_FAIL_PASSWORD_WRONG equal
     * the server's nested status values 100 and 1, so those statuses are compared to them
     * directly.
     */
    public static final int UPLOAD_SUCCESS = 100;
    public static final int UPLOAD_FAIL = 0;
    public static final int UPLOAD_FAIL_PASSWORD_WRONG = 1;
    public static final int UPLOAD_FAIL_UNKNOW_USER = -1;
    private static final String SUCCESS = "100";
    private static final String STR_EMPTY = "";
    /**
     * Serves both as the request type sent to checkUserExist and as the key of the nested object
     * in its response.
     */
    private static String PARA_USER_EXIST = "getExistingUser";

    public UploadChangeSettingInfoUser(Context context) {
        this.mContext = context;
    }

    public void executeTask() {
        // Without a network, the listener gets UPLOAD_FAIL at once on the calling thread.
        if (NetworkUtils.isHavingNetwork(mContext)) {
            final String email = StorageUtils.getStringFromSharedPref(mContext, "AccountEmail");
            final String password = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(mContext, "AccountPassword"));
            // An empty or missing decrypted password ends with UPLOAD_FAIL without contacting the
            // server.
            if (TextUtils.isEmpty(password)) {
                onUploadSuccess(UPLOAD_FAIL);
            } else {
                MccNetWorkingService mccNetWorkingService = APIManager.getNetworkingServiceInstance();
                mccNetWorkingService.checkUserExist(PARA_USER_EXIST, email, password,
                        new Callback<JsonElement>() {
                            @Override
                            public void success(JsonElement jsonElement, Response response) {
                                // toString yields the raw JSON text, so the top-level status must
                                // be the unquoted number 100 to match SUCCESS.
                                String statusCode = jsonElement.getAsJsonObject()
                                        .get(mContext.getString(R.string.json_element_status)).toString();
                                if (statusCode.equals(SUCCESS)) {
                                    // The nested status is read with getAsString, so a number or
                                    // numeric string both work; non-numeric text makes parseInt
                                    // throw.
                                    int status = Integer.parseInt(jsonElement.getAsJsonObject()
                                            .get(PARA_USER_EXIST).getAsJsonObject()
                                            .get(mContext.getString(R.string.json_element_status)).getAsString());
                                    JsonObject register = jsonElement.getAsJsonObject()
                                            .get(PARA_USER_EXIST).getAsJsonObject();
                                    // registeredUser is set whenever the top-level status is 100,
                                    // before the nested status is checked, so it is set even when
                                    // the password turns out wrong; test-account users are
                                    // excluded.
                                    if (!LicenseUtils.isUseTestAccount(mContext)) {
                                        StorageUtils.writeBoolenToSharedPref(mContext, "registeredUser", true);
                                    }
                                    // The id is saved here because uploadChangeSettingInfo reads
                                    // it back from pref_user_id rather than taking it as a
                                    // parameter.
                                    writeValueToSharePef("pref_user_id", register.get("userID"));
                                    // A nested status other than 100 or 1 reports UPLOAD_FAIL.
                                    if (status == UPLOAD_SUCCESS) {
                                        onFinish(UPLOAD_SUCCESS);
                                        // onFinish is called before the upload request is even
                                        // sent, so it signals only that the account check passed.
                                        uploadChangeSettingInfo(email, password);
                                    } else if (status == UPLOAD_FAIL_PASSWORD_WRONG) {
                                        onUploadSuccess(UPLOAD_FAIL_PASSWORD_WRONG);
                                    } else {
                                        onUploadSuccess(UPLOAD_FAIL);
                                    }
                                } else {
                                    // A top-level status of 0 with the error text exactly User
                                    // unknown maps to UPLOAD_FAIL_UNKNOW_USER; status 0 with any
                                    // other error, or any other status, maps to UPLOAD_FAIL.
                                    if (Integer.parseInt(statusCode) == UPLOAD_FAIL) {
                                        String error = jsonElement.getAsJsonObject().get("error").getAsString();
                                        if (error.equals("User unknown")) {
                                            onUploadSuccess(UPLOAD_FAIL_UNKNOW_USER);
                                        } else {
                                            onUploadSuccess(UPLOAD_FAIL);
                                        }
                                    } else {
                                        onUploadSuccess(UPLOAD_FAIL);
                                    }
                                }
                            }

                            // Retrofit reports network and HTTP errors here, and both are reported
                            // as UPLOAD_FAIL.
                            @Override
                            public void failure(RetrofitError retrofitError) {
                                Log.d("upload change setting", "check exits fail");
                                onUploadSuccess(UPLOAD_FAIL);
                            }
                        });
            }
        } else {
            onUploadSuccess(UPLOAD_FAIL);
        }
    }

    /**
     * Stores the element's string form, or an empty string when the field is absent or JSON null.
     */
    private void writeValueToSharePef(String key, JsonElement value) {
        if (value != null && !value.isJsonNull()) {
            StorageUtils.writeStringToSharedPref(mContext, key, value.getAsString());
        } else {
            StorageUtils.writeStringToSharedPref(mContext, key, STR_EMPTY);
        }
    }

    /**
     * Builds the updateUser request from shared preferences plus the email and password that
     * checkUserExist just accepted, then reports the server's answer through onUploadSuccess.
     */
    private void uploadChangeSettingInfo(final String email, final String password) {
        String type;
        String userId = StorageUtils.getStringFromSharedPref(mContext, "pref_user_id", "");
        String appVersion = "";
        String platforms = "";
        String firstName = "";
        String lastName = "";
        String employeeID = "";
        String company = "";
        String rank = "";
        String newPassword = "";
        String profileEmail = "";
        String profilePhone = "";
        String profileLinkedIn = "";
        String profileFacebook = "";
        String city = "";
        String country = "";
        String gender = "";
        String likes = "";
        String about = "";
        String privacyProfilePicture = "";
        String privacyEmail = "";
        String privacyPhoneNumber = "";
        String privacyCountryAndCity = "";
        String privacyDob = "";
        String privacyFacebook = "";
        String privacyLinkedIn = "";
        String privacyProfile = "";
        String dateOfBirth = "";
        String monthOfBirth = "";
        String yearOfBirth = "";
        int dob = 0;
        int mob = 0;
        int yob = 0;
        String shareAge = "";
        // Without a saved user id the upload is abandoned with UPLOAD_FAIL, after
        // onFinish(UPLOAD_SUCCESS) has already fired.
        if (TextUtils.isEmpty(userId)) {
            onUploadSuccess(UPLOAD_FAIL);
        } else {
            // Removes any double quotes from the stored id, e.g. "42" with quotes becomes 42.
            userId = userId.replace("\"", "");
            firstName = StorageUtils.getStringFromSharedPref(mContext, "FirstName", "");
            lastName = StorageUtils.getStringFromSharedPref(mContext, "LastName", "");
            employeeID = STR_EMPTY;
            newPassword = password;
            MccNetWorkingService mccNetWorkingService = APIManager.getNetworkingServiceInstance();
            type = "updateUser";
            Utils.getDeviceid(mContext);
            platforms = Constants.PLATFORM;
            company = StorageUtils.getStringFromSharedPref(mContext, "pref_company");
            rank = StorageUtils.getStringFromSharedPref(mContext, "pref_function");
            profileEmail = StorageUtils.getStringFromSharedPref(mContext, "pref_email_contact");
            profilePhone = StorageUtils.getStringFromSharedPref(mContext, "pref_phone");
            profileFacebook = StorageUtils.getStringFromSharedPref(mContext, "pref_facebook");
            profileLinkedIn = StorageUtils.getStringFromSharedPref(mContext, "pref_linked_in");
            country = StorageUtils.getStringFromSharedPref(mContext, "pref_country_of_residence");
            city = StorageUtils.getStringFromSharedPref(mContext, "pref_city_of_residence");
            gender = StorageUtils.getStringFromSharedPref(mContext, "pref_gender");
            likes = StorageUtils.getStringFromSharedPref(mContext, "pref_interests");
            about = StorageUtils.getStringFromSharedPref(mContext, "pref_more_about_me");
            privacyProfilePicture = StorageUtils.getStringFromSharedPref(mContext, "pref_privacy_profile_picture");
            privacyEmail = StorageUtils.getStringFromSharedPref(mContext, "pref_privacy_contact_email");
            privacyPhoneNumber = StorageUtils.getStringFromSharedPref(mContext, "pref_privacy_cell_phone");
            privacyCountryAndCity = StorageUtils.getStringFromSharedPref(mContext, "pref_privacy_country_city");
            privacyDob = StorageUtils.getStringFromSharedPref(mContext, "pref_privacy_birthday");
            privacyFacebook = StorageUtils.getStringFromSharedPref(mContext, "pref_privacy_facebook");
            privacyLinkedIn = StorageUtils.getStringFromSharedPref(mContext, "pref_privacy_linked_in");
            privacyProfile = StorageUtils.getStringFromSharedPref(mContext, "pref_privacy_profile");
            // -1 marks an unset birthday part and leaves the matching field empty, e.g. a stored
            // year alone sends empty day and month.
            dob = StorageUtils.getIntFromSharedPref(mContext, "BirthdayDay", -1);
            mob = StorageUtils.getIntFromSharedPref(mContext, "BirthdayMonth", -1);
            yob = StorageUtils.getIntFromSharedPref(mContext, "BirthdayYear", -1);
            dateOfBirth = "";
            monthOfBirth = "";
            yearOfBirth = "";
            if (dob != -1) {
                dateOfBirth = String.valueOf(dob);
            }
            // Stored month is zero-based
            if (mob != -1) {
                // E.g. a stored 11 is sent as 12.
                monthOfBirth = String.valueOf(mob + 1);
            }
            if (yob != -1) {
                yearOfBirth = String.valueOf(yob);
            }
            // Age sharing defaults to 1 when the preference was never written.
            shareAge = StorageUtils.getStringFromSharedPref(mContext, "pref_privacy_share_age", "1");
            try {
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mccNetWorkingService.setUserInfo(type, email, userId, password, appVersion, platforms,
                    firstName, lastName, employeeID, company, rank, newPassword, profileEmail, profilePhone, profileLinkedIn, profileFacebook, city, country,
                    gender, likes, about, privacyProfilePicture, privacyEmail, privacyPhoneNumber, privacyCountryAndCity, privacyDob, privacyFacebook, privacyLinkedIn, privacyProfile,
                    dateOfBirth, monthOfBirth, yearOfBirth, shareAge, new Callback<JsonElement>() {
                        @Override
                        public void success(JsonElement result, Response response) {
                            // The status is again the raw JSON text. 100 maps to UPLOAD_SUCCESS,
                            // and any other numeric status is passed through unchanged, so a
                            // server 1 arrives as UPLOAD_FAIL_PASSWORD_WRONG and 0 as UPLOAD_FAIL.
                            String status = result.getAsJsonObject().get("status").toString();
                            if (SUCCESS.equals(status)) {
                                onUploadSuccess(UPLOAD_SUCCESS);
                            } else {
                                Log.d("upload change setting", "success");
                                onUploadSuccess(Integer.parseInt(status));
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            Log.d("upload change setting", "fail");
                            onUploadSuccess(UPLOAD_FAIL);
                        }
                    });
        }
    }

    /**
     * Receives the final outcome of executeTask: UPLOAD_SUCCESS, one of the failure codes, or a
     * status passed through from setUserInfo.
     */
    public abstract void onUploadSuccess(int res);
}
