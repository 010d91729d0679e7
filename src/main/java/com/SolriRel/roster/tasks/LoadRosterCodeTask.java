/*
 * Refreshes the company list from the server after confirming the stored account. executeTask runs
 * CheckUserExistTask with the saved password and email and maps its status to an onLoadFinish
 * code. On success or status -1, reloadRosterCode requests the companies, and a valid reply is
 * written whole to the CompanyList file in app storage before onLoadFinish(100). The listener
 * sees: 100 loaded; 1 for a bad password or a non-100 server status; 2 for no network; 4 for no
 * password; 5 and -2 passed through; -1 for other failures.
 */
package com.SolriRel.roster.tasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.SolriRel.roster.R;
import com.SolriRel.roster.app.APIManager;
import com.SolriRel.roster.app.MccNetWorkingService;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.interfaces.OnLoadRosterCodeFinish;
import com.SolriRel.roster.models.jsonmodel.Company;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.holoeverywhere.app.Activity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class LoadRosterCodeTask implements OnLoadRosterCodeFinish {

	private Context mContext;
	private Activity mActivity;

	public LoadRosterCodeTask(Activity context) {
		// The application context serves preferences, package info and files. The activity itself
		// is handed to CheckUserExistTask and used for the credential reads.
		mContext = context.getApplicationContext();
		mActivity = context;
	}

	public void executeTask() {
		if (NetworkUtils.isHavingNetwork(mContext)) {
			CheckUserExistTask checkUserExistTask = new CheckUserExistTask(
					mActivity) {

				@Override
				public void onFinish(int status) {
					// Both SUCCESS and -1 lead to a reload if the network is still up. A version
					// lookup failure there is only printed, and no code reaches onLoadFinish.
					switch (status) {
					case SUCCESS:
						//call again to update information of companylist
						if (NetworkUtils.isHavingNetwork(mContext)) {
							try {
								reloadRosterCode();
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						} else {
							onLoadFinish(2);
						}
						break;
					case -2:
						onLoadFinish(-2);
						break;
					case ERROR_PASSWORD:
						onLoadFinish(1);
						break;
					case -1:
						if (NetworkUtils.isHavingNetwork(mContext)) {
							try {
								reloadRosterCode();
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						} else {
							onLoadFinish(2);
						}
						break;
					case 5:
						onLoadFinish(5);
						break;
					default:
						onLoadFinish(-1);
						break;
					}
				}
			};

			// Credentials are read only after the anonymous task is built. The password is stored
			// encrypted and is decrypted before the check.
			String password = StorageUtils.getStringFromSharedPref(mActivity,
					"AccountPassword");
			password = SecurityUtils.decrypt(password);

			String email = StorageUtils.getStringFromSharedPref(mActivity,
					"AccountEmail");
			checkUserExistTask.executeCheckTask(password, email);

		} else {
			onLoadFinish(2);
		}

	}

	/**
	 * Throws if the app's own package info cannot be read; both callers in executeTask catch it.
	 */
	private void reloadRosterCode() throws PackageManager.NameNotFoundException {
		String versionName = mContext.getPackageManager().getPackageInfo(
				mContext.getPackageName(), 0).versionName;
		String platform = Constants.PLATFORM;
		
		String pref_userId = StorageUtils.getStringFromSharedPref(
				mContext, "pref_user_id", "");
		String userPassword = null;
		// A test account swaps in a fixed password and user id; otherwise the saved password is
		// decrypted. An empty password skips the request and reports 4.
		if(LicenseUtils.isUseTestAccount(mContext)) {
			userPassword = "<test-account-password>";
			pref_userId = "1000007";
		} else {
			userPassword = StorageUtils.getStringFromSharedPref(
					mContext, "AccountPassword", "");
			userPassword = SecurityUtils.decrypt(userPassword);
		}
		
		Calendar calendar = Calendar.getInstance();
		// The current time, formatted with VERSION_DATE_FORMAT, is sent with the request.
		String versionDate = DateFormat.VERSION_DATE_FORMAT.format(calendar.getTime());
		
		if(!"".equals(userPassword)) {
			MccNetWorkingService mccNetWorkingService = APIManager.getNetworkingServiceInstance();
			mccNetWorkingService.getCompaniesFromCloud("getCompanies", "0", pref_userId, versionName, platform, userPassword, versionDate, new Callback<JsonElement>() {
				
				@SuppressWarnings("unused")
				@Override
				public void success(JsonElement result, Response response) {
					try {
						String status = result.getAsJsonObject()
								.get(mContext
										.getString(R.string.json_element_status))
								.toString();

						// The status is compared in its JSON text form, so anything other than an
						// unquoted 100 is reported as 1.
						if (!status.equals("100")) {
							onLoadFinish(1);
							return;
						}
						
						// handle successfull response
						Gson gson = new Gson();
						// The whole response is serialized back to JSON text, and that text, not
						// the parsed companies, is what gets stored.
						String rosterCodeList = gson.toJson(result);
						
						//check list company
						if (result.getAsJsonObject().has(
								mContext
										.getString(R.string.json_element_companies))) {
				
							// access the JsonArray
							JsonElement listCompany = result.getAsJsonObject()
									.get("companies")
									.getAsJsonArray();

							// Each array entry maps onto Company. The names are collected and
							// sorted in natural string order, while the file holds the raw
							// response.
							Company[] companies = gson.fromJson(listCompany,
									Company[].class);

							// list of object Company
							ArrayList<Company> mCompanyList = new ArrayList<Company>(
									Arrays.asList(companies));

							ArrayList<String> listCompanyName = new ArrayList<String>();
							if (mCompanyList.size() > 0) {
								for (Company company : mCompanyList) {
									listCompanyName.add(company
											.getCompanyName());
								}
							}
							
							Collections.sort(listCompanyName);
							
							// store the whole response
							File companyListFile = new File(
									mContext.getFilesDir(),
									"CompanyList");
							
							// commons-io replaces any earlier contents of the file. An IO failure
							// lands in the catch below and reports -1.
							FileUtils.writeStringToFile(companyListFile,
									rosterCodeList);
							
							onLoadFinish(100);
						} else {
							onLoadFinish(-1);
							return;
						}
							
					} catch (Exception e) {
						e.printStackTrace();
						onLoadFinish(-1);
						return;
					}
				}
				
				@Override
				public void failure(RetrofitError error) {
					// Transport failures report -1 before the error is logged.
					onLoadFinish(-1);
					Log.d("Get companies", "ERROR: " + error.toString());
				}
			});
	    } else {
	    	onLoadFinish(4);
	    }
	}
}
