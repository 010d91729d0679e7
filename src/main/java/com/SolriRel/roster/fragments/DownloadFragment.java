/*
 * Drives a roster sync screen: a menu choice starts a chain of asynchronous steps that log
 * progress into a scrolling text view and end by launching a downloader chosen by the company's
 * controller string. When profile changes are flagged, the chain first verifies the account and
 * uploads the flagged picture and settings. It then checks the export calendar, verifies the
 * account again and dispatches the download. Each step's callback either starts the next step or
 * writes an error, stops the indeterminate bar and sets mIsEnableDownload back to true.
 * isProcessRunning and the static mInterruptedDownloadController let back presses and onDestroy
 * stop the work, and static timeout state survives fragment recreation.
 */
package com.SolriRel.roster.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.SettingsExportActivity;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.controller.InterruptedDownloadController;
import com.SolriRel.roster.db.CalendarDataAccess;
import com.SolriRel.roster.db.CompanyDataAccess;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.interfaces.OnPostExecuteDownload;
import com.SolriRel.roster.models.AccountCalendar;
import com.SolriRel.roster.models.jsonmodel.Company;
import com.SolriRel.roster.tasks.CheckInternetTask;
import com.SolriRel.roster.tasks.CheckUserExistTask;
import com.SolriRel.roster.tasks.DeleteProfilePictureTask;
import com.SolriRel.roster.tasks.DownloadAIMSTask;
import com.SolriRel.roster.tasks.DownloadCrewDockTask;
import com.SolriRel.roster.tasks.DownloadNetLineTask;
import com.SolriRel.roster.tasks.DownloadOpsManTask;
import com.SolriRel.roster.tasks.DownloadSabreTask;
import com.SolriRel.roster.tasks.UploadChangeSettingInfoUser;
import com.SolriRel.roster.tasks.UploadProfilePictureTask;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadAIMS;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadCrewConnex;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadCrewLinkEmasesTro;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadCrewPortal;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadFOIP;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadMerlot;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadSabre;
import com.SolriRel.roster.util.Utils;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.SSLTolerentWebViewClient;
import com.SolriRel.roster.widgets.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.Switch;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

/**
 * Implements OnPostExecuteDownload so downloaders built with this fragment can re-enable the
 * download menu items when they finish. Most state lives in instance fields assigned in
 * onCreateView, so the other methods assume the view has been created.
 */
public class DownloadFragment extends BaseFragment implements OnPostExecuteDownload {
	public static final String TAG = "DownloadFragment";
	/**
	 * Preference key that syncData writes before any upload or download starts, holding
	 * DOWNLOAD_ALL or DOWNLOAD_7_DAY according to the menu item picked.
	 */
	public static final String PREF_DOWNLOAD_MODE = "download_mode";
	public static final String DOWNLOAD_ALL = "0";
	public static final String DOWNLOAD_7_DAY = "1";
	/**
	 * Calendar access level that verifyCalendarAccount treats as ownership; any other level found
	 * for the selected calendar yields ACCESS_PERMISSION.
	 */
	public static final int OWNER_PERMISSION = 700;
	/**
	 * Result codes of verifyCalendarAccount, which downloadRoster branches on; NOT_FOUND_ID also
	 * matches the status value that method starts from.
	 */
	public class CalendarStatusCheck {
		public static final int NOT_FOUND_ID = 0;
		public static final int ACCESS_PERMISSION = 1;
		public static final int OWNER = 2;
	}
	private static final String S_ZERO_PERCENT = "0%";
	/**
	 * Used as the progress bar value and percent label when the profile upload chain begins, shown
	 * as "5%".
	 */
	private final static int UPLOAD_PROFILE = 5;
	private final static int UPLOAD_PROFILE_SUCCESS = 8;
	/**
	 * Static, so it outlives the fragment: once updateTimeout(true) sets it, later onCreateView
	 * calls restore the switch from notSave instead of from the saved preference.
	 */
	public static int saveState = 0;
	/**
	 * Static flag that makes the switch listener skip writing the preference for the next change
	 * only; the listener clears it after each change.
	 */
	private static boolean notSave = false;
	private DownloadSabreTask mDownloadSabreTask;
	private DownloadCrewDockTask mDownloadCrewDockTask;
	/**
	 * Set by invalidate; checkNetwork does nothing until this is true.
	 */
	private boolean trigger = false;


	private TextView mTvNetwork;
	private TextView mTvSyncLog, mTvSyncStatus, mTvSyncPercent;
	/**
	 * Gate for the two download items of the popup menu; cleared when a sync starts and set again
	 * on error, on a confirmed stop, after calendar dialogs, through onPostExecuteDownload and by
	 * checkNetwork.
	 */
	private boolean mIsEnableDownload;
	private ProgressBar mProgressBar;
	private Activity mActivity;
	private EventsDataAccess mEventDataAccess;
	private Company mAirline;
	private SmoothProgressBar mSmoothProgressBar;
	private WebView mWebview;
	/**
	 * Replaced by a new controller on each onCreateView; each downloader started here is
	 * registered with it so onBackPressed, the stop dialog and onDestroy can query its status and
	 * interrupt it.
	 */
	public static  InterruptedDownloadController mInterruptedDownloadController;
	private SharedPreferences sharedPref;
	private AlertDialog alertDialog;
	/**
	 * True from the start of the profile upload chain until an error or a confirmed stop; each
	 * asynchronous callback in that chain checks it before starting the next step, so clearing it
	 * halts the chain at its next step.
	 */
	private boolean isProcessRunning;
	private Switch swSlowConnectivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_download);
		mSmoothProgressBar = (SmoothProgressBar) view.findViewById(R.id.smooth_progress_bar);
		mTvSyncPercent = (TextView) view.findViewById(R.id.tv_sync_percent);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		mWebview = (WebView) view.findViewById(R.id.webView);
		mWebview.setWebViewClient(new SSLTolerentWebViewClient());
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mActivity = getSupportActivity();
		sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
		mTvSyncStatus = (TextView) view.findViewById(R.id.tv_sync_status);
		mTvSyncLog = (TextView) view.findViewById(R.id.tv_sync_log);
		mTvNetwork = (TextView) view.findViewById(R.id.tv_network);
		// Downloads start enabled; checkNetwork may disable them before the menu is shown.
		mIsEnableDownload = true;
		mEventDataAccess = new EventsDataAccess(mActivity);
		mTvSyncLog.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Scrolls the log so its last line stays visible: for example 20 lines of 30
				// pixels give 600, and with a 400-pixel view the log scrolls to y = 200; shorter
				// text needs no scroll.
				final int scroll_amount = mTvSyncLog.getLineCount() * mTvSyncLog.getLineHeight();
				if (scroll_amount > mTvSyncLog.getHeight())
					mTvSyncLog.scrollTo(0, scroll_amount - mTvSyncLog.getHeight());
			}
		});
		ImageButton ibCancel = (ImageButton) view.findViewById(R.id.ib_cancel);
		swSlowConnectivity = (Switch) view.findViewById(R.id.sw_slow_connectivity);
		mTvSyncLog.setMovementMethod(new ScrollingMovementMethod());
		// The listener is attached before the initial setChecked below, so a restored state that
		// changes the switch also sets Constants.TIME_OUT through it.
		swSlowConnectivity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Slow connectivity doubles Constants.TIME_OUT, a shared static value, from 30000
				// to 60000.
				if (isChecked) {
					Constants.TIME_OUT = 60000;
				} else {
					Constants.TIME_OUT = 30000;
				}
				// A change caused by updateTimeout is applied to TIME_OUT but not saved; the flag
				// is then reset so later user toggles are saved again.
				if (!notSave) {
					saveToSharePreference(isChecked);
				}
				notSave = false;
			}
		});
		// saveState is only non-zero after updateTimeout(true), in which case the in-memory
		// notSave flag decides the switch instead of the stored preference, which defaults to off.
		if (saveState != 0) {
			swSlowConnectivity.setChecked(notSave);
		} else {
			boolean isCheck = sharedPref.getBoolean("slow_connectivity", false);
			swSlowConnectivity.setChecked(isCheck);
		}
		ibCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Arms checkNetwork and asks the activity to rebuild the options menu, which runs
		// onPrepareOptionsMenu and so refreshes the network label.
		invalidate(true);
		mInterruptedDownloadController = new InterruptedDownloadController();
		return view;
	}

	/**
	 * Stored under slow_connectivity, the key onCreateView reads when saveState is zero.
	 */
	private void saveToSharePreference(boolean isChecked) {
		sharedPref.edit().putBoolean("slow_connectivity", isChecked).commit();
	}

	@Override
	public void onResume() {
		super.onResume();

	
		// Reloads the company so the log header reflects the current company preference.
		getAirline();
		// Text is only written when the log is empty, so an existing sync log is kept when the
		// fragment resumes.
		if (TextUtils.isEmpty(mTvSyncLog.getText().toString())) {
			// With no stored events the log also shows a hint about where the download button is;
			// otherwise only the company name, when it has one, is shown.
			if(mEventDataAccess.countOldEvent() == 0){
				if (!TextUtils.isEmpty(mAirline.getCompanyName())) {
					mTvSyncLog.setText(mAirline.getCompanyName() + "\n\n");
					mTvSyncLog.append(Html.fromHtml(getString(R.string.open) + "<b> " + getString(R.string.page_menu) +
							" </b>" + getString(R.string.at_the_top) + " <b>" + getString(R.string.download_button) + " </b> " + getString(R.string.button)) + "\n\n");
				}else{
					mTvSyncLog.setText(Html.fromHtml(getString(R.string.open) + "<b> " + getString(R.string.page_menu) +
							" </b>" + getString(R.string.at_the_top) + " <b>" + getString(R.string.download_button) + " </b> " + getString(R.string.button)) + "\n\n");
				}
			}else{
				if (!TextUtils.isEmpty(mAirline.getCompanyName())) {
					mTvSyncLog.setText(mAirline.getCompanyName() + "\n\n");
				}
			}

		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items left by other fragments before inflating this screen's menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.download, menu);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean val;
		// Refreshes the network state and the company before handling the item, so showPopupMenu
		// sees current values of mIsEnableDownload and the controller.
		checkNetwork();
		getAirline();
		switch (item.getItemId()) {
			case R.id.action_menu:
				showPopupMenu(R.id.action_menu);
				val = true;
				break;
			// This case has no break, so after showing the overflow popup it falls through to the
			// default branch and its result comes from the superclass.
			case R.id.action_overflow:
				showPopupOverflow(R.id.action_overflow);
			default:
				val = super.onOptionsItemSelected(item);
				break;
		}
		return val;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Menu preparation is where the network label is refreshed after invalidate.
		checkNetwork();
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called back by downloaders that were given this fragment; re-enables the download items.
	 */
	@Override
	public void onPostExecuteDownload() {
		mIsEnableDownload = true;
	}

	/**
	 * Picks the downloader by exact, case-sensitive match on the company's controller string; a
	 * value matching no branch starts nothing. Two controller strings share one downloader, and
	 * one goes through a key dialog that starts its download only on confirm.
	 */
	private void downloadAll() {
		if (mAirline.getController().equals("AIMS")) {
			downloadAIMS();
		} else if (mAirline.getController().equals("CREWDOCK")) {
			downloadCrewdock();
		} else if (mAirline.getController().equals("CWP")) {
			downloadSabre();
		} else if (mAirline.getController().equals("IDPS")) {
			downloadOpsman();
		} else if (mAirline.getController().equals("NET")) {
			downloadNetLine();
		} else if (mAirline.getController().equals("FOIP")) {
			showDialogInputRSA();
		} else if (mAirline.getController().equals("EMAESTRO") || mAirline.getController().equals("CREWLINK")) {
			downloadCrewLinkEmaestro();
		} else if (mAirline.getController().equals("CREWPORTAL")) {
			downloadCrewportal();
		} else if (mAirline.getController().equals("CREWCONNEX")) {
			downloadCrewConnex();
		} else if (mAirline.getController().equals("MERLOT")) {
			downloadMerlot();
		}
	}

	/**
	 * WebView-based downloaders like this start with downloadRoster and are not given the
	 * fragment, so they cannot call onPostExecuteDownload. Registration happens right after the
	 * start so an interrupt can reach it.
	 */
	private void downloadCrewLinkEmaestro(){
		DownloadCrewLinkEmasesTro mDownload = new DownloadCrewLinkEmasesTro(mActivity, mWebview);
		mDownload.downloadRoster();
		mInterruptedDownloadController.setObCallBack(mDownload);
	}
	/**
	 * Tasks constructed with this fragment run through execute and report back through
	 * onPostExecuteDownload.
	 */
	private void downloadNetLine(){
		DownloadNetLineTask mDownload = new DownloadNetLineTask(mActivity, this);
		mDownload.execute();
		mInterruptedDownloadController.setObCallBack(mDownload);
	}
	private void downloadOpsman() {
		if (mAirline.getCompanyID().equals("TOM")) {
			DownloadOpsManTask mDownload = new DownloadOpsManTask(mActivity, this, mWebview);
			mDownload.execute();
			mInterruptedDownloadController.setObCallBack(mDownload);
		} else {
			DownloadOpsManTask mDownload = new DownloadOpsManTask(mActivity, this, mWebview);
			mDownload.execute();
			mInterruptedDownloadController.setObCallBack(mDownload);
		}
	}

	/**
	 * For one company code stored in pref_company, bundled asset folders are first copied under
	 * the app's external files directory; copyAssetFolder skips files that already exist, so
	 * repeated syncs keep the copies made earlier.
	 */
	private void downloadSabre() {
		if (StorageUtils.getStringFromSharedPref(mActivity, "pref_company").equals("TNT")) {
			//copy TNT html resources
			copyAssetFolder("TNTResource/css", mActivity.getExternalFilesDir(null) + "/html/css");
			copyAssetFolder("TNTResource/img", mActivity.getExternalFilesDir(null) + "/html/img");
			copyAssetFolder("TNTResource/custom", mActivity.getExternalFilesDir(null) + "/html/custom");
			//open dialog get RSA key
			showDialogInputRsa();
		} else {
			// A fixed set of company IDs uses the WebView downloader and all others use
			// DownloadSabreTask; that task is kept in mDownloadSabreTask as well as registered.
			if ("HFY".equals(mAirline.getCompanyID())||"AZU".equals(mAirline.getCompanyID())||"JST".equals(mAirline.getCompanyID())) {
				DownloadSabre downloadSabre = new DownloadSabre(mActivity, mWebview);
				downloadSabre.downloadRoster();
				mInterruptedDownloadController.setObCallBack(downloadSabre);
			}else {
				mDownloadSabreTask = new DownloadSabreTask(mActivity, this, mWebview);
				mDownloadSabreTask.execute();
				mInterruptedDownloadController.setObCallBack(mDownloadSabreTask);
			}
		}
	}

	private void downloadCrewdock() {
		mDownloadCrewDockTask = new DownloadCrewDockTask(mActivity, this);
		mDownloadCrewDockTask.execute();
		mInterruptedDownloadController.setObCallBack(mDownloadCrewDockTask);
	}

	private void downloadAIMS() {
		// Four company IDs use the WebView-based DownloadAIMS; any other company ID runs
		// DownloadAIMSTask, which receives this fragment.
		if ("PTI".equals(mAirline.getCompanyID()) || "BEE".equals(mAirline.getCompanyID()) || "BMR".equals(mAirline.getCompanyID()) || "FCM".equals(mAirline.getCompanyID())) {
			DownloadAIMS mDownloadAIMSTask = new DownloadAIMS(mActivity, mWebview);
			mDownloadAIMSTask.downloadRoster();
			mInterruptedDownloadController.setObCallBack(mDownloadAIMSTask);
		} else {
			DownloadAIMSTask mDownloadAIMSTask = new DownloadAIMSTask(mActivity, this);
			mDownloadAIMSTask.execute();
			mInterruptedDownloadController.setObCallBack(mDownloadAIMSTask);
		}
	}
	private void downloadCrewportal(){
		DownloadCrewPortal mDownload = new DownloadCrewPortal(mActivity,mWebview);
		mDownload.downloadRoster();
		mInterruptedDownloadController.setObCallBack(mDownload);
	}
	private void downloadCrewConnex(){
		DownloadCrewConnex mDownload = new DownloadCrewConnex(mActivity,mWebview);
		mDownload.downloadRoster();
		mInterruptedDownloadController.setObCallBack(mDownload);
	}
	private void downloadMerlot(){
		DownloadMerlot mDownload = new DownloadMerlot(mActivity,mWebview);
		mDownload.downloadRoster();
		mInterruptedDownloadController.setObCallBack(mDownload);
	}
	/**
	 * Asks for a key before downloading; the field is prefilled with the trimmed value of
	 * pref_prefix_rsa, or left empty when none is stored.
	 */
	private void showDialogInputRSA() {
		final View layout = LayoutInflater.from(mActivity).inflate(R.layout.dialog_input_memory, null);

		String prefixCode = StorageUtils.getStringFromSharedPref(mActivity, "pref_prefix_rsa", "").trim();

		final EditText edtInputRsa = (EditText) layout.findViewById(R.id.edt_input_rsa);
		edtInputRsa.setText(prefixCode);
		new org.holoeverywhere.app.AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getString(R.string.dialog_input_rsa_foip, this))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String strRsa = edtInputRsa.getText().toString();
						// The entered text is stored without a check and the downloader starts
						// only from this button; the dialog offers no negative button, so
						// dismissing it starts nothing.
						StorageUtils.writeStringToSharedPref(mActivity, "pref_rsa_key", strRsa);
						DownloadFOIP mDownload = new DownloadFOIP(mActivity, mWebview);
						mDownload.downloadRoster();
						mInterruptedDownloadController.setObCallBack(mDownload);
					}
				})
				.setView(layout).show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A downloader still reported as RUNNING is interrupted when the fragment is destroyed, so
		// it does not keep working without its screen.
		if (mInterruptedDownloadController.getObCallBack() != null && mInterruptedDownloadController.getStatus() == AsyncTask.Status.RUNNING) {
			mInterruptedDownloadController.interruptedDownload();
			Log.e("Interrupt Download", "Interreupted");
		}
	}

	/**
	 * Called from outside to force the slow-connectivity mode: true marks saveState and checks the
	 * switch without saving the preference, while false only clears notSave and leaves the switch
	 * as it is.
	 */
	public void updateTimeout(boolean isUpdate) {
		notSave = isUpdate;
		if (isUpdate) {
			saveState = 1;
			swSlowConnectivity.setChecked(isUpdate);
		}
	}

	/**
	 * First step of the upload chain started by syncData; it needs a network, a stored email and a
	 * non-empty decrypted password, and logs an error for whichever is missing. The picture upload
	 * runs first when flagged, since its success path goes on to uploadUserInfo; otherwise only
	 * the settings upload runs.
	 */
	private void uploadProfile() {
		mSmoothProgressBar.setIndeterminate(true);
		mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_upload_profile));
		mTvSyncLog.append("\n");
		mProgressBar.setProgress(UPLOAD_PROFILE);
		mTvSyncPercent.setText(UPLOAD_PROFILE + "%");
		isProcessRunning = true;
		mIsEnableDownload = false;
		if (!NetworkUtils.isHavingNetwork(mActivity)) {
			mTvSyncStatus.setText(R.string.fragment_download_error);
			mTvSyncStatus.setTextColor(Color.RED);
			mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
					+ mActivity.getResources().getString(R.string.fragment_download_log_error_login_connection));
			mTvSyncLog.append("\n\n");
			mSmoothProgressBar.setIndeterminate(false);
		} else {
			String email = StorageUtils.getStringFromSharedPref(mActivity, "AccountEmail");
			// The stored password is encrypted and must be decrypted before it can be checked or
			// sent.
			String password = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(mActivity, "AccountPassword"));
			if (TextUtils.isEmpty(email)) {
				mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error)
						+ "\n\n" + mActivity.getResources().getString(R.string.connect_my_account_error_empty_email)
						+ "\n\n");
				mSmoothProgressBar.setIndeterminate(false);
			} else if (TextUtils.isEmpty(password)) {
				mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error)
						+ "\n\n" + mActivity.getResources().getString(R.string.account_error_empty_password_infor) + "\n\n");
				mSmoothProgressBar.setIndeterminate(false);
			} else {
				// An IOException from the picture step is only printed, and no further step
				// starts.
				if (StorageUtils.getBooleanFromSharedPref(mActivity, "pref_flag_sync_profile_picture", false)) {
					try {
						upLoadProfilePicture();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					if (StorageUtils.getBooleanFromSharedPref(mActivity, "pref_flag_sync_data", false)) {
						uploadUserInfo();
					}
				}


			}
		}
	}

	/**
	 * Verifies the account before touching the picture; on SUCCESS while the chain is still
	 * running it deletes the remote picture when no local image path is stored, or uploads the
	 * stored one, and both report to onMessageFinish. Other handled statuses log an error and end
	 * the chain.
	 */
	public void upLoadProfilePicture() throws IOException {
		if (NetworkUtils.isHavingNetwork(mActivity)) {
			// Read once before the check task starts; the callback uses this captured value, so a
			// change to the preference during the check is not seen.
			final String pathFile = StorageUtils.getStringFromSharedPref(mActivity, "ProfileImage", "");
			CheckUserExistTask userExistTask = new CheckUserExistTask(mActivity) {
				@Override
				public void onFinish(int status) {
					switch (status) {
						case ERROR_PASSWORD:
							mSmoothProgressBar.setIndeterminate(false);
							mIsEnableDownload = true;
							mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
									+ mActivity.getResources().getString(R.string.download_error_register_cloud_password_fail) + "\n\n");
							isProcessRunning = false;
							break;
						// This case and the -1, 2 and -2 case below each log their message, stop
						// the bar, re-enable downloads and end the chain.
						case 5:
							mSmoothProgressBar.setIndeterminate(false);
							mIsEnableDownload = true;
							mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
									+ mActivity.getResources().getString(R.string.setting_user_account_user_unknow) + "\n\n");
							isProcessRunning = false;
							break;
						case -1:
						case 2:
						case -2:
							mSmoothProgressBar.setIndeterminate(false);
							mIsEnableDownload = true;
							mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
									+ mActivity.getResources().getString(R.string.error_message) + "\n\n");
							isProcessRunning = false;
							break;
						case SUCCESS:
							// If the user confirmed a stop while the check ran, SUCCESS does
							// nothing more.
							if (isProcessRunning) {
								if (pathFile.equals("")) {
									DeleteProfilePictureTask deleteProfilePictureTask = new DeleteProfilePictureTask(mActivity) {
										@Override
										public void onFinish(int status) {
											onMessageFinish(status);
										}
									};
									deleteProfilePictureTask.executeTask();
								} else {
									UploadProfilePictureTask uploadProfilePictureTask = new UploadProfilePictureTask(mActivity) {
										@Override
										public void onFinish(int status) {
											onMessageFinish(status);
										}
									};
									uploadProfilePictureTask.executeTask();
								}
							}

							break;
					}
				}
			};
			String pass = SecurityUtils.decrypt(
					StorageUtils.getStringFromSharedPref(mActivity, "AccountPassword"));
			String email = StorageUtils.getStringFromSharedPref(mActivity, "AccountEmail");
			userExistTask.executeCheckTask(pass, email);
		} else {
			mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error_login_connection));
			mTvSyncLog.append("\n\n");
		}
	}

	/**
	 * Receives the result of the picture delete or upload: 100 clears the picture sync flag so the
	 * picture is not sent again and, if the chain is still running, continues with the settings
	 * upload; -1 and 6 log the same error and end the chain; any other value is ignored.
	 */
	private void onMessageFinish(int status) {
		switch (status) {
			case -1:
				mSmoothProgressBar.setIndeterminate(false);
				mIsEnableDownload = true;
				isProcessRunning = false;
				mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
						+ mActivity.getResources().getString(R.string.error_message_update_profile_picture) + "\n\n");
				break;
			case 6:
				mSmoothProgressBar.setIndeterminate(false);
				mIsEnableDownload = true;
				mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
						+ mActivity.getResources().getString(R.string.error_message_update_profile_picture) + "\n\n");
				isProcessRunning = false;
				break;
			case 100:
				StorageUtils.writeBoolenToSharedPref(mActivity, "pref_flag_sync_profile_picture", false);
				if (isProcessRunning) {
					uploadUserInfo();
				}
				break;
		}
	}

	/**
	 * When settings changes are flagged they are uploaded, and UPLOAD_SUCCESS clears the flag and,
	 * unless the user stopped the chain, goes on to downloadRoster; any failure result logs its
	 * message and ends the chain. With nothing flagged it logs success and downloads straight
	 * away.
	 */
	private void uploadUserInfo() {
		if (StorageUtils.getBooleanFromSharedPref(mActivity, "pref_flag_sync_data", false)) {

			UploadChangeSettingInfoUser uploadChangeSettingInfoUser = new UploadChangeSettingInfoUser(mActivity) {
				@Override
				public void onFinish(int status) {
				}

				@Override
				public void onUploadSuccess(int result) {
					switch (result) {
						case UPLOAD_FAIL_UNKNOW_USER:
							mSmoothProgressBar.setIndeterminate(false);
							mIsEnableDownload = true;
							mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
									+ mActivity.getResources().getString(R.string.setting_user_account_user_unknow) + "\n\n");
							isProcessRunning = false;
							break;
						case UPLOAD_FAIL:
						// Any result without its own case, including UPLOAD_FAIL, gets the generic
						// error message.
						default:
							mSmoothProgressBar.setIndeterminate(false);
							mIsEnableDownload = true;
							mTvSyncLog.append("\n" + mActivity.getResources().getString(R.string.fragment_download_log_error) +
									"\n\n" + mActivity.getResources().getString(R.string.error_message) + "\n\n");
							isProcessRunning = false;
							break;
						case UPLOAD_FAIL_PASSWORD_WRONG:
							mSmoothProgressBar.setIndeterminate(false);
							mIsEnableDownload = true;
							mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
									+ mActivity.getResources().getString(R.string.download_error_register_cloud_password_fail) + "\n\n");
							isProcessRunning = false;
							break;
						case UPLOAD_SUCCESS:
							StorageUtils.writeBoolenToSharedPref(mActivity, "pref_flag_sync_data", false);
							mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n");
							if (isProcessRunning) {
								downloadRoster();
							} else {
								mSmoothProgressBar.setIndeterminate(false);
							}
							break;
					}
				}
			};
			uploadChangeSettingInfoUser.executeTask();
		} else {
			mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_success) + "\n\n");
			downloadRoster();
		}
	}

	/**
	 * Builds a diagnostic email with app version and build number, platform and device model,
	 * account email, license text, company name, time zone, network type and the whole sync log,
	 * followed by resource text for the user's message. The intent is only started when some app
	 * can handle it; otherwise a toast asks for an email client.
	 */
	private void sendMail() {
		String[] receivers = {"support@crew.example"};

		// ACTION_SEND_MULTIPLE is used so EXTRA_STREAM can carry a list; the list stays empty when
		// no HTML zip exists.
		Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, receivers);
		email.putExtra(Intent.EXTRA_SUBJECT, "mccROSTER – Sync Log");

		StringBuilder emailBody = new StringBuilder();
		try {
			// A missing package entry only skips the version line; the rest of the body is still
			// built.
			PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			emailBody.append("App version: " + packageInfo.versionName + " (b" + packageInfo.versionCode + ")\n");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}

		emailBody.append("Platform: Android " + Build.VERSION.RELEASE + " on " + Build.MODEL + "\n");
		String accountEmail = StorageUtils.getStringFromSharedPref(mActivity, "AccountEmail", "");
		StorageUtils.getStringFromSharedPref(mActivity, "pref_email_contact");
		emailBody.append("CC account: " + accountEmail + "\n");
		emailBody.append("License: " + LicenseUtils.getLicenseText(mActivity) + "\n");

		CompanyDataAccess airlineDataAccess = new CompanyDataAccess(mActivity);
		String airlineName = null;
		try {
			// On IOException the name stays null and the line reads "Airline: null".
			airlineName = airlineDataAccess.getCompanyByID(StorageUtils.getStringFromSharedPref(mActivity, "pref_company")).getCompanyName();
		} catch (IOException e) {
			e.printStackTrace();
		}
		emailBody.append("Airline: " + airlineName + "\n");
		TimeZone tz = TimeZone.getDefault();
		// The short zone name depends on whether daylight time is in effect now, so the same zone
		// may show different short names across the year.
		emailBody.append("Time Zone: " + tz.getID() + " (" + tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT) + ")\n");
		emailBody.append("Network: " + NetworkUtils.getNetworkType(mActivity) + "\n\n");

		emailBody.append(mTvSyncLog.getText() + "\n\n");
		emailBody.append(getString(R.string.under_text) + "\n");
		emailBody.append(getString(R.string.user_message) + "\n\n\n\n\n\n");
		emailBody.append(getString(R.string.under_text));

		ArrayList<Uri> uris = new ArrayList<Uri>();
		File htmlZip = Utils.getHtmlZip(mActivity);
		if (htmlZip != null) {
			uris.add(Uri.fromFile(htmlZip));
		}

		// The body and attachments are added last; resolveActivity then checks that an app can
		// handle the intent before it is started.
		email.putExtra(Intent.EXTRA_TEXT, emailBody.toString());
		email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// need this to prompts email client only
		if (email.resolveActivity(mActivity.getPackageManager()) != null) {
			startActivity(email);
		} else {
			Toast.makeText(mActivity, getResources().getString(R.string.chooser_email_client), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Loads the company whose ID is stored in pref_company; on IOException the previous mAirline
	 * is kept.
	 */
	private void getAirline() {
		CompanyDataAccess companyDataAccess = new CompanyDataAccess(mActivity);
		try {
			mAirline = companyDataAccess.getCompanyByID(StorageUtils.getStringFromSharedPref(mActivity, "pref_company"));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passing true enables checkNetwork; passing false leaves the network label untouched on later
	 * menu preparations.
	 */
	public void invalidate(boolean isTrigger) {
		trigger = isTrigger;
		mActivity.supportInvalidateOptionsMenu();
	}

	/**
	 * An empty network type means no connection: the label turns red, downloads are disabled and
	 * CheckInternetTask is run with the label. Any non-empty type is shown and re-enables the
	 * download items.
	 */
	private void checkNetwork() {
		if (trigger) {
			String networkType = NetworkUtils.getNetworkType(mActivity);
			if (TextUtils.isEmpty(networkType)) {
				mTvNetwork.setText(R.string.no_network);
				mTvNetwork.setTextColor(Color.RED);
				mIsEnableDownload = false;

				new CheckInternetTask(mActivity, mTvNetwork).execute();
			} else {
				mTvNetwork.setText(networkType);
				mIsEnableDownload = true;
			}
		}
	}

	/**
	 * Shows the download popup anchored to the toolbar item with the given ID; both download items
	 * share one handler that may first show a confirmation, and the email item sends the sync log.
	 */
	protected void showPopupMenu(int id) {
		final Activity activity = getSupportActivity();
		PopupMenu popupMenu = new PopupMenu(activity, activity.findViewById(id));
		popupMenu.getMenuInflater().inflate(R.menu.download_phone_menu, popupMenu.getMenu());

		Menu menu = popupMenu.getMenu();
		MenuItem downloadAll = menu.findItem(R.id.action_download_all);
		MenuItem download7Day = menu.findItem(R.id.action_download_7day);
		if (mIsEnableDownload) {
			downloadAll.setEnabled(true);
			download7Day.setEnabled(true);
		} else {
			downloadAll.setEnabled(false);
			download7Day.setEnabled(false);
		}
		// The 7-day option appears only for one controller string; all other controllers see only
		// the full download.
		if (!"AIMS".equals(mAirline.getController())) {
			download7Day.setVisible(false);
		}

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			public boolean onMenuItemClick(final MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_download_all:
					case R.id.action_download_7day:
						try {
							String accountEmail = StorageUtils.getStringFromSharedPref(mActivity, "AccountEmail", "");
							// From a fixed cutoff date onward a warning with the account email is
							// shown first and the sync runs only when its positive button is
							// pressed; before that date the sync starts at once. A ParseException
							// is logged and starts nothing.
							Date dateValidUtil = DateFormat.LICENSE_PAGE_FORMAT.parse("1/3/2016");
							Date now = new Date();
							if(now.equals(dateValidUtil) || now.after(dateValidUtil)) {
								AlertDialog alertDialog = new AlertDialog(mActivity);
								alertDialog.createDialog(String.format(getResources().getString(R.string.change_app_warning), accountEmail),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												syncData(item);
											}

										}).show();
							}else{
								syncData(item);
							}
						}catch (ParseException ex){
							Log.e(getClass().getName(), "Parse date exception", ex);
						}
						break;
					case R.id.action_email_synclog:
						//send email here
						sendMail();
						break;
					default:
						android.widget.Toast.makeText(activity, item.toString(), android.widget.Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
		popupMenu.show();
	}

	/**
	 * Stores the chosen mode, then runs the upload chain only when a picture or settings sync is
	 * flagged and the license is not a test account; in every other case it goes straight to
	 * downloadRoster.
	 */
	private void syncData(MenuItem item) {
		if (item.getItemId() == R.id.action_download_all) {
			StorageUtils.writeStringToSharedPref(mActivity, PREF_DOWNLOAD_MODE, DOWNLOAD_ALL);
		} else {
			StorageUtils.writeStringToSharedPref(mActivity, PREF_DOWNLOAD_MODE, DOWNLOAD_7_DAY);
		}
		boolean isSyncProfilePicture = StorageUtils.getBooleanFromSharedPref(mActivity, "pref_flag_sync_profile_picture", false);
		boolean isSyncData = StorageUtils.getBooleanFromSharedPref(mActivity, "pref_flag_sync_data", false);
		if (isSyncProfilePicture || isSyncData) {
			if (!LicenseUtils.isUseTestAccount(mActivity))
				uploadProfile();
			else
				downloadRoster();
		} else {
			downloadRoster();
		}
	}

	/**
	 * Marks progress at 8%, disables downloads and, when export to the system calendar is on,
	 * checks the selected calendar first. Ownership proceeds; partial access asks whether to
	 * continue or reselect; a calendar not found either offers to turn export off when the device
	 * has no calendars, or reports the stored name and offers reselection.
	 */
	private void downloadRoster() {
		boolean isExport = sharedPref.getBoolean("pref_system_calendar", false);
		mIsEnableDownload = false;
		mProgressBar.setProgress(8);
		mTvSyncPercent.setText(8 + "%");
		String calendarName = StorageUtils.getStringFromSharedPref(mActivity, "pref_name_calendar", "");
		// The stored calendar ID must parse as a decimal integer; without a stored value it
		// defaults to 1.
		int calendarId = Integer.parseInt(sharedPref.getString("pref_default_calendar", "1"));
		int statusCheck = verifyCalendarAccount(calendarName, calendarId);
		alertDialog = new AlertDialog(mActivity);
		if (isExport) {
			if (statusCheck == CalendarStatusCheck.OWNER) {
				mSmoothProgressBar.setIndeterminate(true);
				startCheckDownload();
			} else if (statusCheck == CalendarStatusCheck.ACCESS_PERMISSION) {
				alertDialog
						.createDialog(R.string.title_warning, R.string.permission_warning_access_calendar)
						.setPositiveButton(R.string.contine, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int which) {
								mSmoothProgressBar.setIndeterminate(true);
								startCheckDownload();
							}
						})
						.setNegativeButton(R.string.reselect, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int which) {
								Intent intent = new Intent(mActivity, SettingsExportActivity.class);
								startActivity(intent);
								dialog.dismiss();
								mSmoothProgressBar.setIndeterminate(false);
							}
						}).show();
				// The dialog does not block, so downloads are re-enabled as soon as it is shown,
				// before the user chooses.
				mIsEnableDownload = true;
			} else if (statusCheck == CalendarStatusCheck.NOT_FOUND_ID) {
				CalendarDataAccess calendarDataAccess = new CalendarDataAccess(mActivity);
				Cursor cur = calendarDataAccess.getCursorCalendars();
				// moveToNext on a fresh cursor is true only if at least one calendar row exists;
				// the cursor is closed right after.
				boolean hasCalendars = cur.moveToNext();
				cur.close();
				if (!hasCalendars) {
					alertDialog
							.createDialog(R.string.title_warning, mActivity.getResources().getString(R.string.calendar_name_empty_access))
							.setNegativeButton(R.string.select_calendar, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, int which) {
									Intent intent = new Intent(mActivity, SettingsExportActivity.class);
									startActivity(intent);
								}
							})
							.setPositiveButton(R.string.turn_off_exxport, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, int which) {
									// Turning export off writes the preference and then starts the
									// download without the calendar.
									StorageUtils.writeBoolenToSharedPref(mActivity, "pref_system_calendar", false);
									mSmoothProgressBar.setIndeterminate(true);
									startCheckDownload();
								}
							})
							.show();
				} else {
					alertDialog
							.createDialog(R.string.title_warning, mActivity.getResources().getString(R.string.calendar_error_access) + "(" + calendarName + ").")
							.setPositiveButton(R.string.reselect, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, int which) {
									Intent intent = new Intent(mActivity, SettingsExportActivity.class);
									startActivity(intent);
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.show();
				}
				// Both not-found dialogs end this attempt right away; the download starts again
				// only if the user picks the turn-off button.
				mSmoothProgressBar.setIndeterminate(false);
				mIsEnableDownload = true;
			}
		} else {
			mSmoothProgressBar.setIndeterminate(true);
			startCheckDownload();
		}
	}

	/**
	 * Returns true only when neither the upload chain nor a registered downloader is running;
	 * otherwise it asks for confirmation and returns false. The cancel button calls it and ignores
	 * the result.
	 */
	public boolean onBackPressed() {
		boolean canBack = true;
		if (isProcessRunning) {
			showConfirmStopDownload();
			canBack = false;
		} else {
			if (mInterruptedDownloadController.getObCallBack() != null && mInterruptedDownloadController.getStatus() == AsyncTask.Status.RUNNING) {
				showConfirmStopDownload();
				canBack = false;
			}
		}
		return canBack;
	}

	private void showConfirmStopDownload() {
		new org.holoeverywhere.app.AlertDialog.Builder(mActivity)
				.setTitle(R.string.dialog_sync_in_progress_title)
				.setMessage(R.string.dialog_sync_in_progress_content)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a downloader still reported as RUNNING is interrupted;
						// isProcessRunning is cleared either way, so pending upload callbacks stop
						// at their next check.
						if (mInterruptedDownloadController.getObCallBack() != null && mInterruptedDownloadController.getStatus() == AsyncTask.Status.RUNNING) {
							mInterruptedDownloadController.interruptedDownload();
							mIsEnableDownload = true;
						}
						isProcessRunning = false;
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Logs the start at 10% and fails early when the company has no controller. Otherwise it
	 * checks the account with stored credentials, or built-in ones for a test license, and only
	 * status 100 goes on to downloadAll; every other status logs an error and re-enables
	 * downloads.
	 */
	private void startCheckDownload() {
        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_login_start_crew) + "\n");
        mProgressBar.setProgress(10);
        mTvSyncPercent.setText(10 + "%");
        if (mAirline.getController() == null) {
            mTvSyncStatus.setText(R.string.fragment_download_error);
            mTvSyncStatus.setTextColor(Color.RED);
            mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                    + mActivity.getResources().getString(R.string.dialog_no_input_airline_company) + "\n\n");
            mSmoothProgressBar.setIndeterminate(false);
            mIsEnableDownload = true;
        } else {
            //register for user
            CheckUserExistTask userExistTask = new CheckUserExistTask(mActivity) {
                @Override
                public void onFinish(int status) {
                    switch (status) {
                        case 1:
                            mSmoothProgressBar.setIndeterminate(false);
                            mIsEnableDownload = true;
                            mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                    + mActivity.getResources().getString(R.string.download_error_register_cloud_password_fail) + "\n");
                            break;
                        case 5:
                            mSmoothProgressBar.setIndeterminate(false);
                            mIsEnableDownload = true;
                            mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                    + mActivity.getResources().getString(R.string.setting_user_account_need_register_first) + "\n");
                            break;
                        case -2:
                            mSmoothProgressBar.setIndeterminate(false);
                            mIsEnableDownload = true;
                            mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                    + mActivity.getResources().getString(R.string.error_message) + "\n");
                            break;
                        case 100:
                            downloadAll();
                            break;
                        default:
                            mSmoothProgressBar.setIndeterminate(false);
                            mIsEnableDownload = true;
                            mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                    + mActivity.getResources().getString(R.string.error_message) + "\n");
                            break;
                    }
                }
            };
            String pass = "";
            String email = "";
            if (!LicenseUtils.isUseTestAccount(mActivity)) {
                pass = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(mActivity, "AccountPassword"));
                email = StorageUtils.getStringFromSharedPref(mActivity, "AccountEmail");
            } else {
                pass = "TEST_ACCOUNT_PASSWORD";
                email = "test.user@roster.example";
            }
            // With an empty password no check is sent and the attempt ends with an error.
            if (!TextUtils.isEmpty(pass)) {
                userExistTask.executeCheckTask(pass, email);
            } else {
                mSmoothProgressBar.setIndeterminate(false);
                mIsEnableDownload = true;
                mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                        + mActivity.getResources().getString(R.string.account_error_empty_password_infor) + "\n");
            }

        }
    }
    /**
     * Key dialog used for one company: a key of exactly six characters, such as "123456", is
     * stored and DownloadSabreTask starts, while "12345" only logs an invalid-key message.
     * Declining, for that company, clears the stored key and starts the download anyway.
     */
    private void showDialogInputRsa() {
		final View layout = LayoutInflater.from(mActivity).inflate(R.layout.dialog_input_rsa, null);
		new org.holoeverywhere.app.AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getString(R.string.dialog_input_sra_key, mActivity))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText edtInputRsa = (EditText) layout.findViewById(R.id.edt_input_rsa);
						String strRsa = edtInputRsa.getText().toString();
						if (strRsa.length() == 6) {
							StorageUtils.writeStringToSharedPref(mActivity, "pref_rsa_key", strRsa);
							mDownloadSabreTask = new DownloadSabreTask(mActivity, DownloadFragment.this, mWebview);
							mDownloadSabreTask.execute();
							mInterruptedDownloadController.setObCallBack(mDownloadSabreTask);
						} else {
							// The log is rebuilt from its plain text with the message added on a
							// new line.
							mTvSyncLog.setText(mTvSyncLog.getText().toString() + "\n" + mActivity.getString(R.string.fragment_download_invalid_fka));
						}
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// not download
						dialog.dismiss();
						if (StorageUtils.getStringFromSharedPref(mActivity, "pref_company").equals("TNT")) {
							StorageUtils.writeStringToSharedPref(mActivity, "pref_rsa_key", "");
							mDownloadSabreTask = new DownloadSabreTask(mActivity, DownloadFragment.this, mWebview);
							mDownloadSabreTask.execute();
							mInterruptedDownloadController.setObCallBack(mDownloadSabreTask);
						}
					}
				})
				.setView(layout).show();
	}

	/**
	 * Copies each entry listed under the asset path into outPath, creating the target folders
	 * first; files that already exist are left as they are, and a failure on one file is logged
	 * before moving on to the next.
	 */
	private void copyAssetFolder(String inPath, String outPath) {
		AssetManager assetManager = mActivity.getAssets();
		String[] files = null;
		try {
			files = assetManager.list(inPath);
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		for (String filename : files) {
			try {
				InputStream in = assetManager.open(inPath + "/" + filename);
				try {
					File outFile = new File(outPath, filename);
					outFile.getParentFile().mkdirs();
					// Streams are closed in finally blocks, so an error during copying still
					// releases both.
					if (!outFile.exists()) {
						OutputStream out = new FileOutputStream(outFile);
						try {
							copyFile(in, out);
							out.flush();
						} finally {
							out.close();
						}
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.e("tag", "Failed to copy asset file: " + filename, e);
			}
		}
	}

	/**
	 * Copies until end of stream in 1024-byte chunks: for 2500 bytes it writes 1024, 1024 and then
	 * 452. Neither stream is closed here; the caller owns them.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Looks the calendar up by ID and name; no match gives NOT_FOUND_ID, an access level of
	 * exactly OWNER_PERMISSION gives OWNER, and any other level gives ACCESS_PERMISSION.
	 */
	public int verifyCalendarAccount(String calendarName, int calendarId) {
		CalendarDataAccess calendarDataAccess = new CalendarDataAccess(mActivity);
		AccountCalendar accountCalendar = calendarDataAccess.getAccountById(String.valueOf(calendarId), calendarName);
		int status = 0;
		if (accountCalendar != null) {
			if (accountCalendar.getCalendarAccess() != OWNER_PERMISSION) {
				status = CalendarStatusCheck.ACCESS_PERMISSION;
			} else {
				status = CalendarStatusCheck.OWNER;
			}
		} else {
			status = CalendarStatusCheck.NOT_FOUND_ID;
		}
		return status;
	}
}
