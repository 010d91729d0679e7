/*
 * Uploads the stored profile picture to the server and reports the outcome as an integer code
 * through the abstract onFinish, which subclasses supply. executeTask gathers credentials (a fixed
 * test account or the stored email with its decrypted password), the user id, app version, device
 * id and platform. It then reads the image from the path saved under "ProfileImage", scales it,
 * JPEG-encodes and Base64-encodes it, and sends everything in one request. The asynchronous
 * callback maps the reply to 100 (status 100 and setProfilePicture true), 6 (status 100 but flag
 * false) or -1 (any other status or a request failure).
 */
package com.SolriRel.roster.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.SolriRel.roster.app.APIManager;
import com.SolriRel.roster.app.MccNetWorkingService;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.interfaces.OnFinishListener;
import com.SolriRel.roster.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class UploadProfilePictureTask implements OnFinishListener {
	private Context mContext;
	public static String SET_STATUS = "true";
	/**
	 * Serves both as the server status meaning success and as the code passed to onFinish on full
	 * success.
	 */
	private static final int SUCCESS = 100;

	public UploadProfilePictureTask(Context context) {
		mContext = context;
	}

	public void executeTask() {
		try {
			String mail = "";
			String password = "";

			if (LicenseUtils.isUseTestAccount(mContext)) {
				mail = "test.user@mail.example";
				password = "TEST_ACCOUNT_PASSWORD";
			} else {
				mail = StorageUtils.getStringFromSharedPref(mContext, "AccountEmail");
				password = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(mContext, "AccountPassword"));
			}

			// Defaults to an empty string; the request later strips any double quotes from the
			// stored id.
			String userID = StorageUtils.getStringFromSharedPref(mContext, "pref_user_id", "");
			String appVersion = "";
			PackageInfo pinfo;
			try {
				pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				appVersion = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String uniqueID = Utils.getDeviceid(mContext);
			String platform = Constants.PLATFORM;

			MccNetWorkingService mccNetWorkingService = APIManager.getNetworkingServiceInstance();
			String picturePath = StorageUtils.getStringFromSharedPref(mContext, "ProfileImage");
			InputStream inputStream = new FileInputStream(picturePath);
			Bitmap yourSelectedImage = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			// The image is stretched to exactly 1000 by 1000 pixels whatever its aspect ratio; a
			// file that fails to decode gives a null bitmap, and the resulting exception is
			// reported as -1 by the outer catch.
			Bitmap resized = Bitmap.createScaledBitmap(yourSelectedImage, 1000, 1000, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			resized.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

			mccNetWorkingService.uploadPofilePicture("setProfilePicture", mail, uniqueID, userID.replace("\"", ""),
					password, appVersion, platform, imageEncoded, new Callback<JsonElement>() {

						@Override
						public void success(JsonElement jsonElement, Response response) {
							Log.d("Upload...", "Success");
							JsonObject jsonObject = jsonElement.getAsJsonObject();
							int status = Integer.parseInt(jsonObject.get("status").getAsString());
							if (status == SUCCESS) {
								boolean isSettingSucceeded = Boolean.valueOf(jsonObject.get("setProfilePicture").getAsString());
								if (isSettingSucceeded) {
									onFinish(SUCCESS);
								} else {
									onFinish(6);
								}
							} else {
								onFinish(-1);
							}
						}

						@Override
						public void failure(RetrofitError error) {
							Log.d("Upload...", "Fail");
							onFinish(-1);
						}

					});

		} catch (Exception e) {
			onFinish(-1);
		}

	}

}
