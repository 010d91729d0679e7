package com.SolriRel.roster.fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.UserGuideActivity;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.tasks.DownloadStringTask;
import com.telly.groundy.Groundy;
import com.telly.groundy.TaskHandler;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.io.File;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.TextView;

public class UserGuideFragment extends BaseFragment {

	public static final String TAG = UserGuideFragment.class.getSimpleName();
	public static final String DOWNLOAD_ID = "DownloadId";

	// to access after inflate
	private UserGuideActivity mActivity;
	private TextView tvUserGuide;
	private Button btDisplay;

	// Groundy - background task
	private TaskHandler mTaskHandler;
	private TaskHandler mTaskHandler2;
	private ProgressDialog mProgressDialog;

	private boolean isDownloading = false;
	private int mNewVersion;
	private long mDownloadId = -1;

	OnDownloadPdfListener mCallback;

	// Container Activity must implement this interface
	public interface OnDownloadPdfListener {
		public void onDownloadFinish(int pdfVersion);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented the
		// callback interface. If not, the error is only printed
		try {
			mCallback = (OnDownloadPdfListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_guide, container, false);
		mActivity = (UserGuideActivity) getSupportActivity();
		tvUserGuide = (TextView) view.findViewById(R.id.tv_user_guide);
		// Display button
		btDisplay = (Button) view.findViewById(R.id.bt_display);
		btDisplay.setEnabled(false);
		btDisplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				File file = new File(mActivity.getExternalFilesDir(null), "mccRosterUserGuide.pdf");
				Intent target = new Intent(Intent.ACTION_VIEW);
				target.setDataAndType(Uri.fromFile(file), "application/pdf");
				target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				Intent intent = Intent.createChooser(target, getResources().getString(R.string.chooser_pdf_client));
				startActivity(intent);
			}
		});
		// Launch check update only when downloading is not in progress
		// not to disturb a potential download
		if (!this.isDownloading) {
			if (!StorageUtils.isExternalStorageWritable()) {
				tvUserGuide.setText(R.string.fragment_user_guide_no_sdcard);
			} else if (!NetworkUtils.isHavingNetwork(mActivity)) { // no network
				displayPdf(mActivity);
			} else {
				mTaskHandler = Groundy.create(DownloadStringTask.class).callback(mCheckCallback)
						.arg("ParamUrl", "http://docs.example/docpdf/mccRosterUserGuide.txt")
						.queueUsing(mActivity);
			}
		}
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		getMenuInflater().inflate(R.menu.user_guide, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles the version of the PDF User Guide fetched from the Internet.
	 */
	private final Object mCheckCallback = new Object() {
		@SuppressWarnings("unused")
		@OnSuccess(DownloadStringTask.class)
		public void onSuccess(@Param("ReturnedString") String page) {
			Activity activity = getSupportActivity();
			int newVersion = getVersion(page);
			int previousVersion = StorageUtils.getIntFromSharedPref(activity, "pref_user_guide_version");

			// If new version, or no file stored locally, download again the
			// PDF. Otherwise display previous one
			if ((newVersion == 0 || newVersion <= previousVersion)
					&& StorageUtils.isFileExistExternalPrivate(activity, "mccRosterUserGuide.pdf")) {
				mNewVersion = previousVersion;
				displayPdf(activity);
			} else {
				mNewVersion = newVersion;
				downloadAndDisplayPdf(activity);
			}

		}

		@SuppressWarnings("unused")
		@OnFailure(DownloadStringTask.class)
		public void onFailure() {
			displayPdf(getSupportActivity());
		}

	};

	/**
	 * Parses a string received from DownloadStringTask, in order to extract a
	 * version number. The expected input is a name followed by an '=' sign and
	 * the version number. If another format is used, this method must be
	 * modified.
	 * 
	 * @param page
	 *            the string containing potential version to be parsed
	 * @return an integer, the version number. 0 if parsing error
	 */
	private int getVersion(String page) {
		int previousVersion = 0;

		if (!TextUtils.isEmpty(page)) {
			try {
				// take the digits right after the '=' sign
				int newVersion = Integer.parseInt(page
						.substring(page.indexOf('=') + 1));
				previousVersion = newVersion;
			} catch (IndexOutOfBoundsException ex) {
				// could not find the expected pattern
			} catch (NumberFormatException ex) {
				// could not find the expected pattern
			}
		}
		return previousVersion;
	}

	/**
	 * Downloading PDF User Guide
	 */
	private void downloadAndDisplayPdf(Context context) {
		tvUserGuide.setText(R.string.fragment_user_guide_wait_download);
		this.isDownloading = true;
		// check if already a file with same name exists
		if (StorageUtils.isFileExistExternalPrivate(context, "mccRosterUserGuide.pdf")) {
			StorageUtils.deleteFileInExternalPrivate(context, "mccRosterUserGuide.pdf");
		}
		// DownloadManager
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://docs.example/docpdf/"
				+ "mccRosterUserGuide.pdf" + "?" + System.currentTimeMillis()));
		request.setDescription("mccROSTER User Guide");
		request.setTitle("mccRosterUserGuide.pdf");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// let the media scanner index the downloaded file
			request.allowScanningByMediaScanner();
			// show the notification while downloading and after completion
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}

		// the download will be a private file stored in the external public file
		// system
		request.setDestinationInExternalFilesDir(context, null, "mccRosterUserGuide.pdf");

		final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// enqueue puts the download request in the queue.
		final long downloadId = downloadManager.enqueue(request);
		mDownloadId = downloadId;
		StorageUtils.writeLongToSharedPref(context, DOWNLOAD_ID, downloadId);
	}

	/**
	 * Broadcast Receiver to be notified by Android Download Manager
	 */
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadId) {
				return;
			}
			ctxt.unregisterReceiver(this);
			isDownloading = false;
			displayPdf(ctxt);
			mCallback.onDownloadFinish(mNewVersion);
		}
	};

	/**
	 * Enables the display button if the PDF file is stored locally, otherwise
	 * shows a message.
	 * 
	 * @param context
	 */
	private void displayPdf(Context context) {
		if (!StorageUtils.isFileExistExternalPrivate(context, "mccRosterUserGuide.pdf")) {
			tvUserGuide.setText(R.string.fragment_user_guide_no_internet);
		} else {
			tvUserGuide.setText("");
			btDisplay.setEnabled(true);
		}
	}

	/**
	 * A download still running when the screen goes: its receiver goes with it, and the version
	 * check's callbacks hear nothing more.
	 */
	@Override
	public void onDestroy() {
		if (isDownloading) {
			getSupportActivity().unregisterReceiver(onComplete);
		}
		if (mTaskHandler != null) {
			mTaskHandler.clearCallbacks();
		}
		super.onDestroy();
	}

}
