/*
 * Registers the device and account with a remote dispatcher endpoint on a background thread, then
 * reports an integer outcome to a subclass on the UI thread. doInBackground picks credentials from
 * one of four sources: a pending new account, a password set on the instance, a built-in test
 * account, or the stored account. It posts them with device details as a form. On a status of 100
 * it copies the returned profile fields into shared preferences through writeDataProfileToSharePef
 * and writeValueToSharePef. onPostExecute passes the result to onRegisterFinish unless
 * doInBackground left it null. The use_test_account, registeredUser and connecToMyAccount
 * preferences it writes steer the credential choice of later runs.
 */
package com.SolriRel.roster.tasks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.widgets.AlertDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.holoeverywhere.app.Activity;
import org.json.JSONException;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public abstract class RegisterCloudTask extends
        AsyncTask<Void, Void, Integer> {
    private static final String STR_EMPTY = "";
    /**
     * Server status values; only STATUS_CODE_SUCCESS is compared here, against the raw JSON text
     * of the response status.
     */
    public static final String STATUS_CODE_SUCCESS = "100";
    public static final String STATUS_CODE_INCORRECT_PASSWORD = "1";
    public static final String STATUS_CODE_UNKNOW_USER = "0";
    /**
     * Results returned from doInBackground and handed to onRegisterFinish; doInBackground can also
     * yield null, which never reaches the subclass.
     */
    public static final int REGISTER_FAIL = 0;
    public static final int REGISTER_SUCCESS = 1;
    public static final int REGISTER_ERROR_PASSWORD = 2;
    public static final int ERROR_INPUT_PASSWORD = 3;
    public static final String TAG = "RegisterCloud";
    private Activity mActivity;
    private String email;
    private String password;
    private boolean isUseTestAccount;
    private boolean beforePurchase;
    private AlertDialog mAlertDialog;

    public RegisterCloudTask(Activity context) {
        super();
        this.mActivity = context;
        mAlertDialog = new AlertDialog(context);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Clears the persisted test-account flag first, so that only the test-account branch below
        // can leave it true for this run.
        isUseTestAccount = false;
        StorageUtils.writeBoolenToSharedPref(mActivity,
                "use_test_account", isUseTestAccount);
        String type = "register";
        String fisstName = StorageUtils.getStringFromSharedPref(mActivity, "FirstName", "");
        String lastName = StorageUtils.getStringFromSharedPref(mActivity, "LastName", "");
        String deviceID = Settings.Secure.getString(mActivity.getContentResolver(), "android_id");
        // Manufacturer and model are joined with no separator, e.g. Acme and X1 give AcmeX1.
        String deviceModel = android.os.Build.MANUFACTURER + android.os.Build.MODEL;
        String pass = "";
        // Credential sources are tried in order. First comes a freshly created account, whose flag
        // is consumed so the next run falls through. Then comes a password set on this instance,
        // then the built-in test account when there is no license, no registration and no pending
        // account link, and finally the stored account.
        if (StorageUtils.getBooleanFromSharedPref(mActivity, "pref_new_user", false)) {
            fisstName = StorageUtils.getStringFromSharedPref(mActivity, "FirstName", "");
            lastName = StorageUtils.getStringFromSharedPref(mActivity, "LastName", "");
            email = StorageUtils.getStringFromSharedPref(mActivity, "NewEmail", "");
            // The stored new-account password is kept encrypted and is decrypted here before being
            // posted.
            pass = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(mActivity, "NewAccountPassword", ""));
            StorageUtils.writeBoolenToSharedPref(mActivity, "pref_new_user", false);
        } else if (password != null) {
            email = StorageUtils.getStringFromSharedPref(mActivity, "AccountEmail", "");
            // This password is used as given, without the decryption applied to the stored
            // passwords.
            pass = password;
        } else if (!LicenseUtils.checkLicense(mActivity)
                && !StorageUtils.getBooleanFromSharedPref(mActivity, "registeredUser", false)
                && !StorageUtils.getBooleanFromSharedPref(mActivity, "connecToMyAccount", false)) {
            // The built-in test credentials are never empty, so this branch always passes the
            // empty-password check and reaches the network; the flag is persisted for later
            // readers.
            email = "test.user@dispatch.example";
            pass = "TEST_ACCOUNT_PASSWORD";
            fisstName = "TestAccount";
            lastName = "TestAccount";
            isUseTestAccount = true;
            StorageUtils.writeBoolenToSharedPref(mActivity,
                    "use_test_account", isUseTestAccount);
        } else {
            email = StorageUtils.getStringFromSharedPref(mActivity, "AccountEmail", "");
            pass = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(mActivity, "AccountPassword", ""));
        }

        String platForm = Constants.PLATFORM;
        String company = "NONE";
        String version = "";
        // If the package can't be found, the version is sent as an empty string.
        try {
            PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Integer res = null;
        // An empty password skips the request entirely and returns ERROR_INPUT_PASSWORD.
        if (!STR_EMPTY.equals(pass)) {
            try {
                // Sends a form-encoded POST with the configured timeout; any connection, timeout
                // or JSON parse failure lands in the outer catch as REGISTER_FAIL.
                Connection.Response result = Jsoup
                        .connect("https://api.dispatch.example/dispatcher.php")
                        .data("type", type)
                        .data("email", email)
                        .data("company", company)
                        .data("deviceID", deviceID)
                        .data("deviceModel", deviceModel)
                        .data("firstName", fisstName)
                        .data("lastName", lastName)
                        .data("useMessaging", "true")
                        .data("platform", platForm)
                        .data("appVersion", version)
                        .data("password", pass)
                        .userAgent("Mozilla")
                        .method(Connection.Method.POST).timeout(Constants.TIME_OUT)
                        .execute();

                JsonElement jsonElement = new JsonParser().parse(result.body());
                // toString yields the raw JSON text, so the status must be the unquoted number
                // 100; any other value, including a quoted "100", becomes REGISTER_ERROR_PASSWORD.
                if (!jsonElement.getAsJsonObject()
                        .get(mActivity.getString(R.string.json_element_status))
                        .toString().equals(STATUS_CODE_SUCCESS)) {
                    res = REGISTER_ERROR_PASSWORD;
                } else {
                    // The timestamp is written outside the inner try. A missing timestamp
                    // therefore throws to the outer catch and gives REGISTER_FAIL, while failures
                    // in the profile copy are caught below and leave res null.
                    StorageUtils.writeStringToSharedPref(mActivity,
                            "pref_profile_old_timestamp", jsonElement
                                    .getAsJsonObject()
                                    .get("timestamp").getAsString());
                    try {
                        // registeredUser is set before the profile copy, so it stays true even if
                        // the copy throws part way; test-account runs never set it, which keeps
                        // the test branch reachable next time.
                        if (!isUseTestAccount) {
                            StorageUtils.writeBoolenToSharedPref(mActivity, "registeredUser", true);
                        }
                        writeDataProfileToSharePef(jsonElement.getAsJsonObject()
                                .get("register").getAsJsonObject());
                        res = REGISTER_SUCCESS;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) { // Catch the download exception
                e.printStackTrace();
                res = REGISTER_FAIL;
            }
        } else {
            res = ERROR_INPUT_PASSWORD;
        }
        return res;
    }

    @Override
    protected void onPostExecute(Integer res) {
        // A null result comes only from a success response whose profile copy threw; it is logged
        // and onRegisterFinish is not called.
        if (res == null) {
            Log.d(TAG, "null");
        } else {
            try {
                onRegisterFinish(res);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives REGISTER_FAIL, REGISTER_SUCCESS, REGISTER_ERROR_PASSWORD or ERROR_INPUT_PASSWORD on
     * the UI thread; a NameNotFoundException it throws is caught and printed by onPostExecute.
     */
    public abstract void onRegisterFinish(int res) throws PackageManager.NameNotFoundException;


    /**
     * Maps each field of the response's register object onto a preference key; a field absent from
     * the response overwrites the old value with an empty string instead of keeping it.
     */
    private void writeDataProfileToSharePef(JsonObject register)
            throws JSONException, NullPointerException {

        writeValueToSharePef("pref_message", register.get("message"));
        writeValueToSharePef(
                "pref_profile_expire_date", register.get("expireDate"));
        writeValueToSharePef("pref_phone", register.get("profile_phone"));
        writeValueToSharePef("pref_email_contact", register.get("profile_email"));
        writeValueToSharePef("pref_profile_dob", register.get("profile_DOB"));
        writeValueToSharePef("pref_gender", register.get("profile_gender"));
        writeValueToSharePef("pref_more_about_me", register.get("profile_about"));
        writeValueToSharePef("pref_profile_picture", register.get("PROFILE_PICTURE"));
        writeValueToSharePef("pref_registration_type", register
                .get("registrationType"));
        writeValueToSharePef("FirstName", register.get("firstName"));

        if (!LicenseUtils.isUseTestAccount(mActivity) || beforePurchase) {
            beforePurchase = false;
        }
        // Clearing this flag makes its test-account condition in doInBackground true again on
        // later runs.
        StorageUtils.writeBoolenToSharedPref(mActivity, "connecToMyAccount", false);
        writeValueToSharePef("pref_user_id", register.get("userID"));
        writeValueToSharePef("pref_employee_id", register.get("employeeID"));
        writeValueToSharePef("LastName", register.get("lastName"));

        writeValueToSharePef("pref_liked_fb", register.get("likedFB"));
        writeValueToSharePef("pref_api_key", register.get("apiKey"));
    }

    /**
     * Stores the element's string form, or an empty string for an absent or JSON-null field; an
     * object or array value makes getAsString throw, which doInBackground's inner catch turns into
     * a null result.
     */
    private void writeValueToSharePef(String key, JsonElement value) {
        if (value != null && !value.isJsonNull()) {
            StorageUtils.writeStringToSharedPref(mActivity, key, value.getAsString());
        } else {
            StorageUtils.writeStringToSharedPref(mActivity, key, STR_EMPTY);
        }
    }
}
