/*
 * Asks the server to delete the user's profile picture, using the stored account email, the
 * decrypted password, the user id, the app version and the platform. The outcome goes to the
 * subclass's onFinish: 100 when the server status is 100 and setProfilePicture is true, 6 when the
 * status is 100 but that flag is not true. It reports -1 for no network, a missing password, any
 * other status, or a failed call.
 */
package com.SolriRel.roster.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.SolriRel.roster.app.APIManager;
import com.SolriRel.roster.app.MccNetWorkingService;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.interfaces.OnFinishListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class DeleteProfilePictureTask implements OnFinishListener {

    private static final int SUCCESS = 100;
    private Context mContext;

    public DeleteProfilePictureTask(Context context) {
        this.mContext = context;
    }

    public void executeTask() {
        if (NetworkUtils.isHavingNetwork(mContext)) {
            MccNetWorkingService service = APIManager.getNetworkingServiceInstance();
            String platform = Constants.PLATFORM;
            String email = StorageUtils.getStringFromSharedPref(mContext, "AccountEmail");
            // The stored password is encrypted and is decrypted before sending; an empty result
            // stops the task here with -1 and no request is made.
            String password = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(mContext, "AccountPassword"));
            // A missing user id is sent as an empty string.
            String idUser = StorageUtils.getStringFromSharedPref(mContext, "pref_user_id", "");
            if (TextUtils.isEmpty(password)) {
                onFinish(-1);
                return;
            }
            String appVersion = "";
            // The version name comes from the package manager; if the lookup fails, an empty
            // version is sent.
            try {
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            service.deleteProfilePicture("deleteProfilePicture", email, idUser, password, appVersion, platform, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement netWorkingData, Response response) {
                    Log.d("Upload...", "Success");
                    JsonObject jsObj = netWorkingData.getAsJsonObject();
                    // Reading the status as a string before parsing accepts both a JSON number and
                    // a numeric string.
                    int status = Integer.parseInt(jsObj.get("status").getAsString());
                    if (status == 100) {
                        // Boolean.valueOf is true only for "true", ignoring case, so any other
                        // text leads to code 6.
                        Boolean setImage = Boolean.valueOf(jsObj.get("setProfilePicture").getAsString());
                        if (setImage)
                            onFinish(SUCCESS);
                        else
                            onFinish(6);
                    } else
                        onFinish(-1);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Any network or HTTP failure gives -1, the same code as a rejected request.
                    Log.d("upload change setting", "check exits fail");
                    onFinish(-1);
                }
            });
        } else {
            onFinish(-1);
        }
    }
}
