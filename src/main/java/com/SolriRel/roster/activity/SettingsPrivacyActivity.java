/*
 * Shows the privacy settings screen as a column of privacy rows plus a disabled name row, and lets
 * the user refresh them from the server. The options menu's reload item runs GetUserInfoTask
 * behind a progress dialog. Its callback dismisses the dialog and then either shows an alert for
 * an error status or, on success, makes every privacy row re-read its description and clears a
 * sync flag in shared preferences. mProgressDialog and alertDialog are shared between
 * reloadProfile and that callback.
 */
package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.tasks.GetUserInfoTask;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.item.ItemPrivacy;
import com.SolriRel.roster.widgets.item.ItemSettingList;
import com.SolriRel.roster.widgets.item.ItemSettingPrivacyBirthday;

import org.holoeverywhere.app.ProgressDialog;

/**
 * The Class SettingsPrivacyActivity.
 */
public class SettingsPrivacyActivity extends BaseActivity {
	
	/** The m item setttingprivacyname. */
	private ItemSettingList mItemSetttingPrivacyName;
	
	/** The action bar. */
	private ActionBar mActionBar;
	
	/** The item cell phone. */
	private ItemPrivacy mItemCellPhone;
	
	/** The item contact email. */
	private ItemPrivacy mItemContactEmail;
	
	/** The item country city. */
	private ItemPrivacy mItemCountryCity;
	
	/** The item facebook. */
	private ItemPrivacy mItemFacebook;
	 
	/** The item linkin. */
	private ItemPrivacy mItemLinkin;
	 
	/** The item profile picture. */
	private ItemPrivacy mItemProfilePicture;
	
	/** The item more about. */
	private ItemPrivacy mItemMoreAbount;
	
	/** The item birthday. */
	private ItemSettingPrivacyBirthday mItemBirthday;
	
	/** The progress dialog. */
	private ProgressDialog mProgressDialog;
	
	/** The alert dialog. */
	private AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_privacy);
		
		// The lock depends on a boolean resource, so only configurations that set portrait_only to
		// true are forced to portrait.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The Up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home, which
		// calls onBackPressed and so finishes the activity.
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(getString(R.string.setting_privacy_title));
		
		alertDialog = new AlertDialog(this);
		
		// The name row is looked up apart from the privacy rows and disabled, and reloadValueItem
		// does not refresh it.
		mItemSetttingPrivacyName = (ItemSettingList)findViewById(R.id.isp_name);
		mItemSetttingPrivacyName.setEnabledItem(false);
		
		// This must come after setContentView, because findViewById only searches the layout
		// inflated there.
		initComponent();
	}
	
	/**
	 * Inits the component.
	 */
	private void initComponent() {
		
		// Each cast needs the matching view in activity_setting_privacy to be of that widget type;
		// otherwise a ClassCastException is thrown here.
		mItemProfilePicture = (ItemPrivacy)findViewById(R.id.isp_profile_picture);
		mItemContactEmail = (ItemPrivacy)findViewById(R.id.isp_contact_email);
		mItemCellPhone = (ItemPrivacy)findViewById(R.id.isp_cell_phone);
		mItemCountryCity = (ItemPrivacy)findViewById(R.id.isp_country_city);
		mItemBirthday = (ItemSettingPrivacyBirthday)findViewById(R.id.isp_birthday);
		mItemFacebook = (ItemPrivacy)findViewById(R.id.isp_facebook);
		mItemLinkin = (ItemPrivacy)findViewById(R.id.isp_linked_in);
		mItemMoreAbount = (ItemPrivacy)findViewById(R.id.isp_more_about);
		
		// All eight rows get the same flag, so a row added to the layout needs a line here and a
		// reloadDescription call in reloadValueItem.
		mItemProfilePicture.setIsUpdateApi(true);
		mItemContactEmail.setIsUpdateApi(true);
		mItemCellPhone.setIsUpdateApi(true);
		mItemCountryCity.setIsUpdateApi(true);
		mItemBirthday.setIsUpdateApi(true);
		mItemFacebook.setIsUpdateApi(true);
		mItemLinkin.setIsUpdateApi(true);
		mItemMoreAbount.setIsUpdateApi(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The profile menu is reused. When LicenseUtils reports a test account its reload item is
		// hidden, so reloadProfile cannot be started from the menu.
		getMenuInflater().inflate(R.menu.my_profile_menu, menu);
		MenuItem mItemReload = menu.findItem(R.id.action_reload);
		
		if (LicenseUtils.isUseTestAccount(this)) {
			mItemReload.setVisible(false);
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes this activity directly without going through the superclass's back
		// handling.
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True is returned for every item, including unknown ones, so no selection is passed on to
		// the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_reload:
			reloadProfile();
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Reload profile.
	 */
	private void reloadProfile() {
		// The anonymous subclass's callback uses mProgressDialog, which is assigned below before
		// executeTask is called.
		GetUserInfoTask getUserInfoTask = new GetUserInfoTask(SettingsPrivacyActivity.this) {
			@Override
			public void onSuccessGetInfo(int statusCode) {
				// The dismiss runs first, so the dialog closes for every status code, including
				// codes that fall through to default.
				mProgressDialog.dismiss();
				
				switch (statusCode) {
				case RESULT_ERROR_NO_NET_WORK:
					alertDialog.createDialog(R.string.title_warning, R.string.network_not_available).show();
					break;
				case RESULT_ERROR_USER_PASSWORD_INCORRECT: // Mail exist but wrong password
					alertDialog.createDialog(R.string.error, R.string.setting_user_password_incorrect).show();
					break;
				case RESULT_ERROR_USER_NOT_REGISTER: // Email not exist in server
					alertDialog.createDialog(R.string.error, R.string.setting_user_email_not_reigster_before).show();
					break;
				// Both empty-credential codes fall through to one shared message.
				case RESULT_ERROR_USER_PASSWORD_EMPTY:
				case RESULT_ERROR_USER_EMAIL_EMPTY:
					alertDialog.createDialog(R.string.title_warning,
							R.string.connect_my_account_error_empty_infor).show();
					break;
				case RESULT_ERROR_UNKNOW: // Connect to server fail
					alertDialog.createDialog(R.string.title_warning,
							R.string.setting_user_account_connect_fail_reload_profile).show();
					break;
				// Only success refreshes the rows; every error path leaves the current
				// descriptions as they were.
				case RESULT_SUCCESS:
					reloadValueItem();
					break;
					
				default:
					break;
				}
			}
			
			@Override
			public void onFinish(int status) {
				
			}
		};
		
		// One dialog is created on the first reload and reused afterwards, while its message and
		// touch setting are set again on each call.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(getString(R.string.processing_refresh_dialog_message));
		// This only stops taps outside the dialog from closing it; the callback's dismiss is what
		// closes it.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		// The task starts after the dialog is shown, so the dialog is visible for the whole
		// request.
		getUserInfoTask.executeTask();
	}
	
	/**
	 * Reload value item.
	 */
	private void reloadValueItem() {
		
		mItemProfilePicture.reloadDescription();
		mItemContactEmail.reloadDescription();
		mItemCellPhone.reloadDescription();
		mItemCountryCity.reloadDescription();
		mItemBirthday.reloadDescription();
		mItemFacebook.reloadDescription();
		mItemLinkin.reloadDescription();
		mItemMoreAbount.reloadDescription();
		
		// The sync flag is cleared only here, which runs only after a RESULT_SUCCESS reload.
		StorageUtils.writeBoolenToSharedPref(this, "pref_flag_sync_data", false);
	}
}
