/*
 * Signs the saved account in and then copies its profile into shared preferences, reporting each
 * outcome as an integer code. executeTask reads the stored email and decrypted password and asks
 * the server whether that user exists. On a match it stores the user id, calls
 * onFinish(RESULT_SUCCESS) and starts getUserInfo. getUserInfo requests the subscription data; on
 * success, writeUserSettingToSharePef copies the user object's fields into preferences, and
 * saveDateOfBirth splits the birth date into parts. The failures handled here are reported through
 * onSuccessGetInfo with one of the RESULT_ constants, and a completed profile load is reported
 * there with RESULT_SUCCESS.
 */
package com.SolriRel.roster.tasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.SolriRel.roster.R;
import com.SolriRel.roster.app.APIManager;
import com.SolriRel.roster.app.MccNetWorkingService;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.interfaces.OnFinishListener;
import com.SolriRel.roster.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Subclasses supply onSuccessGetInfo and the OnFinishListener callback. A successful existence
 * check calls both: onFinish first, then onSuccessGetInfo once the profile request settles.
 */
public abstract class GetUserInfoTask implements OnFinishListener {

	/**
	 * Outcome codes passed to onSuccessGetInfo, with RESULT_SUCCESS also passed to onFinish.
	 * Negative codes name a specific failure, and 0 is an unclassified one.
	 */
	public final static int RESULT_SUCCESS = 100;
	public final static int RESULT_ERROR_UNKNOW = 0;
	public final static int RESULT_ERROR_USER_EMAIL_EMPTY = -1;
	public final static int RESULT_ERROR_USER_PASSWORD_EMPTY = -2;
	public final static int RESULT_ERROR_USER_NOT_REGISTER = -3;
	public final static int RESULT_ERROR_USER_PASSWORD_INCORRECT = -4;
	public final static int RESULT_ERROR_NO_NET_WORK = -5;

	/**
	 * Status values are compared against JsonElement.toString(), which keeps JSON form. An
	 * unquoted number 100 therefore matches, but the string "100" with its quotes does not.
	 */
	private static final String SUCCESS = "100";

	private Context mContext;

	public GetUserInfoTask(Context context) {
		mContext = context;
	}

	/**
	 * Runs on the caller's thread up to the network call, and results arrive later through
	 * Retrofit callbacks. The password is checked before the email, so with both empty the code is
	 * RESULT_ERROR_USER_PASSWORD_EMPTY.
	 */
	public void executeTask() {
		if (NetworkUtils.isHavingNetwork(mContext)) {
			String username = StorageUtils.getStringFromSharedPref(mContext,
					"AccountEmail");
			// The password is kept encrypted in preferences and is decrypted here before it is
			// sent.
			String password = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(mContext,
					"AccountPassword"));
			if (TextUtils.isEmpty(password)) {
				onSuccessGetInfo(RESULT_ERROR_USER_PASSWORD_EMPTY);
			} else {
				// Step: 1 check the input if it is an existing user
				if (TextUtils.isEmpty(username)) {
					onSuccessGetInfo(RESULT_ERROR_USER_EMAIL_EMPTY);
					return;
				}

				MccNetWorkingService mccNetWorkingService = APIManager
						.getNetworkingServiceInstance();

				mccNetWorkingService.checkUserExist("getExistingUser",
						username, password, new Callback<JsonElement>() {

							@Override
							public void success(JsonElement result,
									Response response) {
								// A top-level status "0" means there is no such user. Any other
								// value falls through to the nested existing-user object, whose
								// own status decides the outcome.
								String status = result.getAsJsonObject()
										.get(mContext
												.getString(R.string.json_element_status))
										.toString();

								if ("0".equals(status)) {
									onSuccessGetInfo(RESULT_ERROR_USER_NOT_REGISTER);
								} else {
									// When the existing-user object is absent, or its status is
									// neither "100" nor "1", RESULT_ERROR_UNKNOW is reported.
									if (result.getAsJsonObject().has(
											mContext.getString(R.string.json_element_existing_user))) {

										// save user id to shared preference
										saveUserIdToSharePreference(mContext,
												result);

										String status1 = result
												.getAsJsonObject()
												.get(mContext
														.getString(R.string.json_element_existing_user))
												.getAsJsonObject()
												.get(mContext
														.getString(R.string.json_element_status))
												.toString();

										// Status 100 means sign-in succeeded: onFinish fires at
										// once and the profile fetch follows, so onSuccessGetInfo
										// is called later as well. Status 1 means a wrong
										// password.
										if (SUCCESS.equals(status1)) {

											onFinish(RESULT_SUCCESS);

											getUserInfo(username, password);
										} else if ("1"
												.equals(status1)) {
											onSuccessGetInfo(RESULT_ERROR_USER_PASSWORD_INCORRECT);
										} else {
											onSuccessGetInfo(RESULT_ERROR_UNKNOW);
										}
									} else {
										onSuccessGetInfo(RESULT_ERROR_UNKNOW);
									}
								}
							}

							@Override
							public void failure(RetrofitError error) {
								// Network and HTTP errors are reported as RESULT_ERROR_UNKNOW, not
								// RESULT_ERROR_NO_NET_WORK.
								onSuccessGetInfo(RESULT_ERROR_UNKNOW);
							}
						});

			}
		} else {
			onSuccessGetInfo(RESULT_ERROR_NO_NET_WORK);
		}

	}

	/**
	 * Reads the user id from the existing-user object as a string and stores it under
	 * pref_user_id, which getUserInfo reads back. This runs before the nested status is checked,
	 * so the id is stored even when the password is reported wrong.
	 */
	private void saveUserIdToSharePreference(Context context,
			JsonElement result) {
		String userId = result
				.getAsJsonObject()
				.get(context
						.getString(R.string.json_element_existing_user))
				.getAsJsonObject()
				.get(context.getString(R.string.json_element_user_id))
				.getAsString();

		StorageUtils.writeStringToSharedPref(context,
				"pref_user_id", userId);
	}

	/**
	 * Fetches the profile with the same credentials, plus the device id, app version, platform,
	 * stored company and user id. The network is checked again because this runs from a callback,
	 * later than the check in executeTask.
	 */
	private void getUserInfo(final String email, final String password) {
		MccNetWorkingService mccNetWorkingService = APIManager
				.getNetworkingServiceInstance();

		String deviceID = Utils.getDeviceid(mContext);
		String platform = Constants.PLATFORM;

		// all update fields are sent empty; only the subscription is requested
		String updateSubscription = "";
		String updateEvents = updateSubscription;
		String updateCurrency = updateSubscription;
		String updateMessages = updateSubscription;
		String updateCrew = updateSubscription;
		String updateAirports = updateSubscription;
		String updateCompanies = updateSubscription;
		String events = "";
		String pref_getUserInfo = "subscription";
		String pref_company = StorageUtils.getStringFromSharedPref(mContext,
				"pref_company");
		String pref_userId = StorageUtils.getStringFromSharedPref(
				mContext, "pref_user_id", "");
		// Double quotes around the saved id are stripped before sending; for example, "42" wrapped
		// in quotes becomes 42.
		pref_userId = pref_userId.replace("\"", "");

		// If the package lookup fails, the version is sent as an empty string.
		String versionName = "";
		try {
			 versionName = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// Call netwoking services to get the user info
		if (NetworkUtils.isHavingNetwork(mContext)) {
			mccNetWorkingService.getInfoUser("update", email, pref_userId,
					password, versionName, 
					platform, updateCompanies, updateAirports, updateMessages,
					updateCrew, updateCurrency, updateEvents, updateSubscription,
					pref_getUserInfo, pref_company, deviceID, events, new Callback<JsonElement>() {

						@Override
						public void success(JsonElement result, Response response) {

							try {
								Log.d("get user info", "true");
								String status = result.getAsJsonObject()
										.get("status").toString();

								// Only status 100 together with a "user" object counts as success.
								// The user's fields are written before RESULT_SUCCESS is reported,
								// so the listener sees the stored values.
								if (SUCCESS.equals(status)) {
									if(result.getAsJsonObject().has("user")) {
										writeUserSettingToSharePef(result
												.getAsJsonObject()
												.get("user")
												.getAsJsonObject());
										onSuccessGetInfo(RESULT_SUCCESS);
									} else {
										onSuccessGetInfo(RESULT_ERROR_UNKNOW);
									}
									
								} else {
									onSuccessGetInfo(RESULT_ERROR_UNKNOW);
								}
							} catch (JSONException e) {
								// writeUserSettingToSharePef declares JSONException. It is
								// reported as RESULT_ERROR_UNKNOW, and any preferences written
								// before the exception stay written.
								onSuccessGetInfo(RESULT_ERROR_UNKNOW);
								e.printStackTrace();
								return;
							}
						}

						@Override
						public void failure(RetrofitError error) {
							Log.d("get user info", "false");
							onSuccessGetInfo(RESULT_ERROR_UNKNOW);
						}
					});
		} else {
			onSuccessGetInfo(RESULT_ERROR_NO_NET_WORK);
		}
	}

	/** Handle response * */

	private void writeUserSettingToSharePef(JsonObject user)
			throws JSONException, NullPointerException {
		// Each user field is copied into a named preference through Utils.writeValueToSharePef,
		// with keys renamed on the way; for example, employeeRank goes to pref_function and likes
		// to pref_interests. A key missing from the object reaches the writer as the null that
		// JsonObject.get returns.
		Utils.writeValueToSharePef(mContext,
				"pref_function",
				user.get("employeeRank"));
		Utils.writeValueToSharePef(mContext,
				"verified",
				user.get("verified"));
		Utils.writeValueToSharePef(mContext,
				"pref_more_about_me",
				user.get("profile_about"));
		Utils.writeValueToSharePef(mContext,
				"pref_interests",
				user.get("likes"));
		Utils.writeValueToSharePef(mContext,
				"pref_gender",
				user.get("profile_gender"));

		// The birth date is split into parts rather than copied as is.
		saveDateOfBirth(user);

		Utils.writeValueToSharePef(mContext,
				"pref_facebook",
				user.get("facebook"));
		Utils.writeValueToSharePef(mContext,
				"pref_linked_in",
				user.get("linkedin"));
		Utils.writeValueToSharePef(mContext,
				"pref_phone",
				user.get("profile_phone"));
		Utils.writeValueToSharePef(mContext,
				"pref_email_contact",
				user.get("profile_email"));
		Utils.writeValueToSharePef(mContext,
				"pref_country_of_residence",
				user.get("country"));
		Utils.writeValueToSharePef(mContext,
				"pref_city_of_residence",
				user.get("city"));
		Utils.writeValueToSharePef(mContext,
				"FirstName",
				user.get("firstName"));
		Utils.writeValueToSharePef(mContext,
				"LastName",
				user.get("lastName"));

		// privacy settings
		Utils.writeValueToSharePef(
				mContext,
				"pref_privacy_linked_in",
				user.get("privacy_linkedin"));
		Utils.writeValueToSharePef(
				mContext,
				"pref_privacy_birthday",
				user.get("privacy_DOB"));
		Utils.writeValueToSharePef(
				mContext,
				"pref_privacy_country_city",
				user.get("privacy_country"));
		Utils.writeValueToSharePef(
				mContext,
				"pref_privacy_cell_phone",
				user.get("privacy_phone"));
		Utils.writeValueToSharePef(
				mContext,
				"pref_privacy_contact_email",
				user.get("privacy_email"));
		Utils.writeValueToSharePef(
				mContext,
				"pref_privacy_profile_picture",
				user.get("privacy_picture"));
		Utils.writeValueToSharePef(
				mContext,
				"pref_privacy_facebook",
				user.get("privacy_facebook"));
		Utils.writeValueToSharePef(
				mContext,
				"pref_privacy_profile",
				user.get("privacy_profile"));
		Utils.writeValueToSharePef(
				mContext,
				"pref_privacy_share_age",
				user.get("shareAge"));
	}

	/**
	 * Parses profile_DOB by fixed character positions, so the value must begin yyyy-MM-dd. For
	 * "1234-05-06" it stores day 6, month 4 (one lower), year 1234 and pref_birthday "06/05/1234".
	 * A year of 0 gives 1980 in the text but 0 in BirthdayYear. All parsing happens before any
	 * write, so a value too short or non-numeric stores nothing; the exception is only printed.
	 */
	private void saveDateOfBirth(JsonObject user) {
		try {
			if (user != null && !user.isJsonNull()) {
				if (user.has("profile_DOB")) {
					// expected as yyyy-MM-dd...
					String birthday = user.get("profile_DOB")
							.getAsString();

					int day = Integer.parseInt(birthday.substring(8, 10));
					int month = Integer.parseInt(birthday.substring(5, 7));
					int year = Integer.parseInt(birthday.substring(0, 4));

					String birthdayFormated = String.format(Locale.US, "%02d", day) + "/"
							+ String.format(Locale.US, "%02d", month) + "/";

					StorageUtils.writeIntToSharedPref(mContext,
							"BirthdayDay", day);
					StorageUtils.writeIntToSharedPref(mContext,
							"BirthdayMonth", month - 1);
					StorageUtils.writeIntToSharedPref(mContext,
							"BirthdayYear", year);

					if (year == 0) {
						birthdayFormated += "1980";
					} else {
						birthdayFormated += year;
					}

					StorageUtils.writeStringToSharedPref(mContext,
							"pref_birthday", birthdayFormated);
				}
			} else {
				// Only a null or JSON-null user clears pref_birthday. An object without
				// profile_DOB leaves the stored value unchanged.
				StorageUtils.writeStringToSharedPref(mContext,
						"pref_birthday", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the RESULT_ codes, both from the Retrofit callbacks and directly from executeTask.
	 */
	public abstract void onSuccessGetInfo(int result);
}
