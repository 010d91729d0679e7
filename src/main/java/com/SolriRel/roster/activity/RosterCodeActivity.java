/*
 * Shows the roster codes of the company stored in preferences as a searchable list with fast
 * scrolling, and lets the user reload them from the cloud or email the helpdesk. onCreate builds
 * the list only when the CompanyList file exists in internal storage; otherwise it opens
 * MyProfileActivity and finishes. getRosterCodeFromFile takes the codes from the company's
 * translate JSON. Each keystroke in the search box makes the adapter rebuild its rows from that
 * source. The reload item registers the account first when no user id is stored, then downloads
 * the companies, writes the response to CompanyList and rebuilds the list through
 * reloadListFromFile.
 */
package com.SolriRel.roster.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.CompanyDataAccess;
import com.SolriRel.roster.models.jsonmodel.Company;
import com.SolriRel.roster.models.jsonmodel.RosterCode;
import com.SolriRel.roster.tasks.RegisterCloudTask;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.indexablelistview.IndexableListView;
import com.SolriRel.roster.widgets.indexablelistview.StringMatcher;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.RelativeLayout;
import org.holoeverywhere.widget.Toast;

import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("deprecation")
public class RosterCodeActivity extends BaseActivity {

	/**
	 * Holds this activity for the anonymous callbacks and the data access helpers.
	 */
	private Context context;

	private List<RosterCode> rcList;
	private IndexableListView mListView;
	private EditText searchField;
	private IndexableListviewCustomAdapter adapter;
	/**
	 * File named CompanyList in internal storage. onCreate and reloadListFromFile look only at
	 * whether it exists, not at what it holds, to decide whether to build the list.
	 */
	private File fileRosterCode;
	/**
	 * Literal text that getView treats like a missing definition. A JSON null translation reaches
	 * the list as this text, because getRosterCodeFromFile keeps non-string values as their JSON
	 * text.
	 */
	private static String NULL = "null";

	/**
	 * Shared by registerAccount and reloadRosterCode, so a dialog opened for registration stays up
	 * through the download and is dismissed by whichever callback ends the flow.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roster_code);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.roster_code));

		context = this;
		fileRosterCode = new File(getFilesDir(), "CompanyList");
		searchField = (EditText) findViewById(R.id.searchbox);
		ImageView deleteSearchBox = (ImageView) findViewById(R.id.deleteSearchbox);
		mListView = (IndexableListView) findViewById(R.id.listview);
		deleteSearchBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchField.getText().clear();
			}
		});
		// The search watcher is attached before the file check, so it exists even when the
		// activity is about to finish. Any exception in this block is only printed.
		try {
			searchFieldListener();
			rcList = new ArrayList<>();
			// Without the CompanyList file there is nothing to show, so the profile screen opens
			// and this activity finishes.
			if (fileRosterCode.exists()) {
				rcList = getRosterCodeFromFile();
				adapter = new IndexableListviewCustomAdapter(context, R.layout.item_roster_code, rcList);
				mListView.setAdapter(adapter);
				mListView.setFastScrollEnabled(true);

				RelativeLayout no_data_layout = (RelativeLayout) findViewById(R.id.no_roster_code_layout);
				// An empty translate map hides the list and shows the no-data layout instead.
				if (rcList != null && rcList.size() != 0) {
					mListView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
				} else {
					mListView.setVisibility(View.GONE);
					no_data_layout.setVisibility(View.VISIBLE);
				}
			} else {
				Intent i = new Intent(this, MyProfileActivity.class);
				startActivity(i);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method to enable the search (filter listview)
	 * 
	 * @throws IOException
	 */
	private void searchFieldListener() throws IOException {
		rcList = getRosterCodeFromFile();
		searchField.addTextChangedListener(new TextWatcher() {
			// The EditText Listener
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole field lower-cased rather than only the changed part, so each
				// keystroke filters from the full query. For example, typing le keeps code A with
				// definition Leave. If no adapter was created, the call throws and the exception
				// is only printed.
				String text = searchField.getText().toString().toLowerCase();
				try {
					adapter.searchFilter(text);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Build the roster code list from the translations of the selected company
	 * 
	 * @throws IOException
	 */
	private List<RosterCode> getRosterCodeFromFile() throws IOException {
		List<RosterCode> rosterCodeList = new ArrayList<>();
		CompanyDataAccess companyDA = new CompanyDataAccess(context);
		// The company id comes from the pref_company preference, with an empty default when it is
		// unset.
		Company company = companyDA.getCompanyByID(StorageUtils.getStringFromSharedPref(context, "pref_company", ""));
		// Translations are read only for a company that has a name; otherwise the returned list
		// stays empty.
		if (company.getCompanyName() != null) {
			String translate = company.getTranslate();
			if (translate != null && translate.length() != 0) {
				// The translations are parsed as a flat JSON map of code to definition. For
				// example, {"A":"Leave","B":"Off"} gives A:Leave and B:Off.
				JsonObject translateObject = new JsonParser().parse(translate).getAsJsonObject();
				for (Map.Entry<String, JsonElement> entry : translateObject.entrySet()) {
					// A string value is taken as is. Any other JSON value, such as a nested object
					// or null, is kept as its JSON text.
					JsonElement value = entry.getValue();
					// Code and definition
					rosterCodeList.add(new RosterCode(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString()));
				}
				// Sorted by RosterCode's natural ordering before it reaches the adapter.
				Collections.sort(rosterCodeList);
			}
		}
		return rosterCodeList;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.roster_code, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_contact_helpdesk:
			// The helpdesk mail is prepared only when a network is available; otherwise a toast is
			// shown.
			if (NetworkUtils.isHavingNetwork(context)) {
				String[] receivers = new String[] { "support@helpdesk.example" };
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				StringBuilder emailBody = new StringBuilder();
				CompanyDataAccess airlineDataAccess = new CompanyDataAccess(this);
				String airlineName = null;
				// If the company lookup throws, the body carries the text null as the company
				// name, because null is concatenated as is.
				try {
					airlineName = airlineDataAccess.getCompanyByID(StorageUtils.getStringFromSharedPref(this, "pref_company"))
							.getCompanyName();
				} catch (IOException e) {
					e.printStackTrace();
				}
				emailBody.append(getString(R.string.airline_company) + airlineName + "\n\n");
				emailBody.append(getString(R.string.roster_code_mess) + "\n\n");
				emailBody.append(getString(R.string.sort_code_label) + "\n\n");
				emailBody.append(getString(R.string.description_label) + "\n\n");
				email.putExtra(Intent.EXTRA_TEXT, emailBody.toString() + "\n\n");
				// The message/rfc822 type limits the chooser to apps that handle email.
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_EMAIL, receivers);
				email.putExtra(Intent.EXTRA_SUBJECT, "mccRoster - Roster Codes");
				startActivity(email);
			} else {
				Toast.makeText(context, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.action_reload:
			try {
				reloadRosterFile();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		// Every branch falls through to the superclass, so even handled items return
		// BaseActivity's answer.
		return super.onOptionsItemSelected(item);
	}

	private void registerAccount() {
		// A fresh dialog replaces any earlier one. Touching outside it does not close it while
		// registration runs.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getString(R.string.processing_dialog_message));
		progressDialog.show();

		RegisterCloudTask registerCloudTask = new RegisterCloudTask(this) {
			@Override
			public void onRegisterFinish(int status) throws PackageManager.NameNotFoundException {
				// 1: Success
				if (status == 1) {
					// After a successful registration the download starts only when a network is
					// present. reloadRosterCode then reuses this dialog, which is already showing,
					// instead of opening a second one.
					if (NetworkUtils.isHavingNetwork(RosterCodeActivity.this)) {
						reloadRosterCode();
					} else {
						showErrorNetwork();
						progressDialog.dismiss();
					}
				} else if (status == 0)// 0: Fail
				{
					progressDialog.dismiss();
					showErrorAlertDialog(R.string.error, R.string.toast_error_register_cloud_fail);
				} else if (status == 2) {
					progressDialog.dismiss();
					showErrorAlertDialog(R.string.error, R.string.toast_error_register_cloud_password_fail);
				} else if (status == 3) {
					progressDialog.dismiss();
					showErrorAlertDialog(R.string.error, R.string.toast_error_input_myprofile);
				}
			}

			@Override
			protected void onPostExecute(Integer res) {
				super.onPostExecute(res);
				// No code is reported when the profile could not be stored; the dialog closes then too.
				if (res == null) {
					progressDialog.dismiss();
				}
			}
		};
		registerCloudTask.execute();
	}

	/**
	 * Show the error when the network is not available.
	 */
	private void showErrorNetwork() {
		AlertDialog alertDialog = new AlertDialog(context);
		alertDialog.createDialog(R.string.error, R.string.network_not_available).show();
	}

	/**
	 * Display an error alert dialog with the given title and message.
	 * 
	 */
	private void showErrorAlertDialog(int titleRes, int messageRes) {
		AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.createDialog(titleRes, messageRes).show();
	}

	/**
	 * Register the account first when there is no user id, otherwise reload the
	 * roster codes from the cloud.
	 * 
	 * @throws NameNotFoundException
	 */
	private void reloadRosterFile() throws PackageManager.NameNotFoundException {
		// An empty or missing user id means no cloud account has been registered yet.
		String userId = StorageUtils.getStringFromSharedPref(context, "pref_user_id", "");
		if (TextUtils.isEmpty(userId)) {
			registerAccount();
		} else {
			reloadRosterCode();
		}
	}

	/**
	 * Download the company list from the cloud and save it to file
	 * 
	 * @throws NameNotFoundException
	 * 
	 */
	private void reloadRosterCode() throws android.content.pm.PackageManager.NameNotFoundException {
		// The dialog is created only when no earlier flow made one, and shown only when it is not
		// visible, so a call coming from registerAccount keeps the same dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setMessage(getString(R.string.updating_roster_code));
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		// Version name of this installed package. Looking up its own package is why the method
		// declares NameNotFoundException.
		String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		String platform = Constants.PLATFORM;
		String userID = StorageUtils.getStringFromSharedPref(context, "pref_user_id", "");
		String password = "";
		if (LicenseUtils.isUseTestAccount(this)) {
			// Use default trial account
			password = "TEST_ACCOUNT_PASSWORD";
		} else {
			// The stored account password is decrypted before it is sent. An empty result leads to
			// the profile screen in the else branch below.
			password = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(context, "AccountPassword", ""));
		}
		Calendar calendar = Calendar.getInstance();
		// The current device time, formatted with the app's version date format, goes along with
		// the request.
		String versionDate = DateFormat.VERSION_DATE_FORMAT.format(calendar.getTime());
		if (!"".equals(password)) {
			getNetworkService().getCompaniesFromCloud("getCompanies", "0", userID, appVersion, platform, password, versionDate,
					new retrofit.Callback<JsonElement>() {
						@Override
						public void success(JsonElement jsonElement, Response response) {
							try {
								// The status is compared through its JSON text, so a numeric 100
								// matches but a quoted string would not. Any other status shows
								// the invalid password toast.
								if (!jsonElement.getAsJsonObject().get(getString(R.string.json_element_status)).toString()
										.equals("100")) {
									android.widget.Toast.makeText(context, getString(R.string.invalid_account_password),
											android.widget.Toast.LENGTH_SHORT).show();
								} else {
									Gson gson = new Gson();
									// The whole response, not only the companies array, is
									// serialized and later written to the file.
									String rCodeList = gson.toJson(jsonElement);

									// When there is no companies element nothing is written, but
									// the success toast still shows.
									if (jsonElement.getAsJsonObject().has(getString(R.string.json_element_companies))) {
										JsonElement listCompany = jsonElement.getAsJsonObject()
												.get(getString(R.string.json_element_companies)).getAsJsonArray();
										Company[] list = gson.fromJson(listCompany, Company[].class);
										ArrayList<Company> companyList = new ArrayList<Company>(Arrays.asList(list));
										ArrayList<String> listCompanyName = new ArrayList<String>();
										if (companyList.size() > 0) {
											for (Company c : companyList) {
												listCompanyName.add(c.getCompanyName());
											}
										}
										Collections.sort(listCompanyName);
										// Save list translate to file
										File f = new File(context.getFilesDir(), "CompanyList");
										// Overwrites CompanyList, which also makes it exist for
										// reloadListFromFile.
										FileUtils.writeStringToFile(f, rCodeList);
									}
									Toast.makeText(context, getString(R.string.reload_rostercode_success), Toast.LENGTH_SHORT).show();
								}
								// The list is rebuilt even when the status was not 100. An
								// exception before this point is handled in the catch below.
								reloadListFromFile();
								progressDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								progressDialog.dismiss();
								Toast.makeText(context, getString(R.string.error_get_companies), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							// A network or HTTP failure closes the dialog and shows the same toast
							// as a parsing failure.
							progressDialog.dismiss();
							Log.d("Get companies", "ERROR: " + error.toString());
							Toast.makeText(context, getString(R.string.error_get_companies), Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			// With no password the request is never sent: the dialog closes and the profile screen
			// opens so one can be entered.
			progressDialog.dismiss();
			Toast.makeText(context, getString(R.string.toast_error_input_myprofile), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MyProfileActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * After loading from the API, call this method to reload list view
	 * 
	 * @throws IOException
	 */
	private void reloadListFromFile() throws IOException {
		// Nothing is rebuilt while the file is still absent, for example on first use after a
		// response without companies.
		if (fileRosterCode.exists()) {
			// rcList is emptied and refilled in place rather than replaced.
			if (rcList != null) {
				rcList.clear();
			} else {
				rcList = new ArrayList<>();
			}
			rcList.addAll(getRosterCodeFromFile());
			// A new adapter is bound each time, so later searches filter the refreshed list.
			adapter = new IndexableListviewCustomAdapter(RosterCodeActivity.this, R.layout.item_roster_code, rcList);
			mListView.setAdapter(adapter);
			mListView.setFastScrollEnabled(true);
			RelativeLayout no_data_layout = (RelativeLayout) findViewById(R.id.no_roster_code_layout);
			if (rcList != null && rcList.size() != 0) {
				mListView.setVisibility(View.VISIBLE);
				no_data_layout.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.GONE);
				no_data_layout.setVisibility(View.VISIBLE);
			}
			BaseAdapter baseAdapter = ((BaseAdapter) mListView.getAdapter());
			baseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adapter for the roster rows that also supplies the index used for fast scrolling. It draws
	 * the list passed in, which at first is the same object as the activity's rcList.
	 */
	private class IndexableListviewCustomAdapter extends ArrayAdapter<RosterCode> implements SectionIndexer {
		Context context;
		int resource;
		List<RosterCode> arr = new ArrayList<RosterCode>();
		/**
		 * Section labels: index 0 stands for the whole digit group, 1 to 9 are the single digits
		 * and 10 to 35 are the letters A to Z.
		 */
		private String mSections = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		/**
		 * Company name shown on every row. It stays null if the lookup throws.
		 */
		String companyName;

		@SuppressWarnings("unused")
		public IndexableListviewCustomAdapter(Context context, int textViewResourceId, List<RosterCode> objects) {
			super(context, textViewResourceId, objects);
			this.arr = objects;
			this.context = context;
			resource = textViewResourceId;

			try {
				CompanyDataAccess companyDA = new CompanyDataAccess(context);
				Company company = companyDA.getCompanyByID(StorageUtils.getStringFromSharedPref(RosterCodeActivity.this,
						"pref_company", ""));
				companyName = company.getCompanyName();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new row is inflated only when no recycled view is offered; recycled rows reuse the
			// Holder stored in their tag.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(resource, null);

				holder = new Holder();

				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.definition = (TextView) convertView.findViewById(R.id.code_definition);
				holder.company = (TextView) convertView.findViewById(R.id.company);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();

			}
			holder.code.setText(arr.get(position).getCode());

			// A missing definition and the literal text null both show as blank.
			if (arr.get(position).getDefinition() != null && !NULL.equals(arr.get(position).getDefinition())) {
				holder.definition.setText(arr.get(position).getDefinition());
			} else {
				holder.definition.setText("");
			}
			holder.company.setText(companyName);
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			// Walks back from the chosen section until some row's first code character matches by
			// StringMatcher.match; section 0 accepts any digit. If that matcher pairs equal
			// letters, the sorted codes A, B, D with section C (index 12) find no C, so B (index
			// 11) returns position 1. When nothing matches, position 0 is returned.
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(String.valueOf(getItem(j).getCode().charAt(0)), String.valueOf(k)))
								return j;
						}
					} else {
						if (StringMatcher.match(String.valueOf(getItem(j).getCode().charAt(0)), String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}

		@Override
		public Object[] getSections() {
			// Each character of mSections becomes its own one-character label, 36 in all.
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		private void searchFilter(String search) throws android.content.pm.PackageManager.NameNotFoundException, IOException {
			// On every call arr is emptied and refilled from a fresh read of the company
			// translations, so an earlier narrower result never limits a wider search. rcList is
			// pointed at that fresh list, not at arr.
			arr.clear();
			rcList = getRosterCodeFromFile();

			if (search.length() == 0) {
				arr.addAll(rcList);
			} else {
				for (RosterCode rc : rcList) {
					// A row is kept when the search text is a substring of its lower-cased code or
					// definition. The caller has already lower-cased the search text.
					if (rc.getCode().toLowerCase().contains(search) || rc.getDefinition().toLowerCase().contains(search)) {
						arr.add(rc);
					}
				}
			}
			// Redraws the list from the refilled arr.
			notifyDataSetChanged();
		}

		class Holder {
			TextView code, definition, company;
		}
	}

}
