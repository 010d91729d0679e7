/*
 * Asks the server whether an account with the given email and password exists, copies the returned
 * licence and user fields into shared preferences, and reports the outcome as an integer through
 * onFinish, which the subclass implements. Codes: 2 when there is no network (no request is sent),
 * 5 for an unknown user, 100 for success, 1 for a wrong password, -2 for any other status in the
 * user data, and -1 for other server errors or a failed call. The result arrives in the Retrofit
 * callback, not as a return value.
 */
package com.SolriRel.roster.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.SolriRel.roster.app.APIManager;
import com.SolriRel.roster.app.MccNetWorkingService;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.interfaces.OnFinishListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class CheckUserExistTask implements OnFinishListener {

    public static final int ERROR = 0;
    public static final int ERROR_PASSWORD = 1;
    private Context mContext;
    /**
     * Names the server action in the request and is also the key of the user object in a
     * successful response.
     */
    private static String PARA_USER_EXIST = "getExistingUser";
    public static final int SUCCESS = 100;

    public CheckUserExistTask(Context context) {
        mContext = context;
    }

    public void executeCheckTask(String password, String email) {
        if (NetworkUtils.isHavingNetwork(mContext)) {
            // An empty password is replaced by a fixed text so the request always carries a value.
            if (TextUtils.isEmpty(password))
                password = "DEFAULT_PASSWORD_PLACEHOLDER";
            MccNetWorkingService networkingService = APIManager.getNetworkingServiceInstance();
            networkingService.checkUserExist(
                    PARA_USER_EXIST,
                    email,
                    password,

                    new Callback<JsonElement>() {
                        @Override
                        public void success(JsonElement netWorkingData, Response response) {
                            // toString gives the JSON form, so a numeric status 100 becomes "100",
                            // while a quoted string would keep its quotes and not match.
                            String statusString = netWorkingData.getAsJsonObject()
                                    .get("status").toString();
                            // Any top-level status other than 100 is an error; only status 0 with
                            // the error text "User unknown" maps to 5, everything else to -1.
                            if (!"100".equals(statusString)) {
                                int status = Integer.parseInt(statusString);
                                if (status == 0) {
                                    JsonElement jsonElement = netWorkingData
                                            .getAsJsonObject().get("error");
                                    if (jsonElement.getAsString().equals(
                                            "User unknown")) {
                                        onFinish(5);
                                    } else
                                        onFinish(-1);
                                } else
                                    onFinish(-1);
                            } else {
                                JsonObject dataUser = netWorkingData
                                        .getAsJsonObject().get(PARA_USER_EXIST)
                                        .getAsJsonObject();
                                // The registeredUser flag is set for every email except this one
                                // fixed test address.
                                if (!"test.user@roster.example".equals(email))
                                    StorageUtils.writeBoolenToSharedPref(mContext, "registeredUser", true);

                                // Each of the four fields is stored as a string, and a missing or
                                // JSON-null field is stored as "", so earlier values are
                                // overwritten either way.
                                writeValueToSharePef("licenseHash",
                                        dataUser.get("licenseHash"));
                                writeValueToSharePef("pref_user_id",
                                        dataUser.get("userID"));
                                writeValueToSharePef("expired",
                                        dataUser.get("expired"));
                                writeValueToSharePef("pref_expired_date_cc",
                                        dataUser.get("expireDate"));

                                // The status inside the user object decides the outcome, and the
                                // preferences above are already written whatever it is: 100 is
                                // success, 1 is a wrong password, anything else is -2.
                                int status = Integer.parseInt(dataUser.get(
                                        "status").toString());
                                if (status == SUCCESS) {
                                    onFinish(SUCCESS);
                                } else if (status == 1) {
                                    onFinish(ERROR_PASSWORD);
                                } else
                                    onFinish(-2);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Network or HTTP failures all map to -1, the same code as an
                            // unrecognised server error.
                            onFinish(-1);
                        }
                    });
        } else
            onFinish(2);
    }

    /**
     * Stores a missing or JSON-null element as an empty string; otherwise getAsString gives the
     * primitive's text.
     */
    private void writeValueToSharePef(String key, JsonElement jsonElement) {
        if (jsonElement == null || jsonElement.isJsonNull()) {
            StorageUtils.writeStringToSharedPref(mContext, key, "");
        } else
            StorageUtils.writeStringToSharedPref(mContext, key, jsonElement.getAsString());
    }
}
