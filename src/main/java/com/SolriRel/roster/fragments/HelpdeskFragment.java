/*
 * Help desk screen that shows a notification text and lets the user email support with device and
 * account details. If the view is built with no network, the copy in internal storage is shown at
 * once. Otherwise a progress dialog opens, a DownloadTask is queued, and the annotated handlers in
 * mCallback update progress and then show the stored file. Cancelling the dialog cancels the task,
 * and onDestroyView detaches the handlers and cancels the task. The menu action builds the support
 * email in sendMail.
 */
package com.SolriRel.roster.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.HelpDeskActivity;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.CompanyDataAccess;
import com.SolriRel.roster.tasks.DownloadTask;
import com.SolriRel.roster.util.Utils;
import com.telly.groundy.Groundy;
import com.telly.groundy.GroundyManager;
import com.telly.groundy.TaskHandler;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnProgress;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.TextView;

public class HelpdeskFragment extends BaseFragment {

    public static final String TAG = "HelpdeskFragment";
    private static final int BUFFER = 2048;
    private HelpDeskActivity mActivity;
    private TextView mTvContent;

    private TaskHandler mTaskHandler;
    /**
     * Groundy finds these handlers by their annotations and calls them for DownloadTask events.
     * They use mProgressDialog, which is created only on the network path, the only path that
     * queues the task.
     */
    private final Object mCallback = new Object() {
        @OnProgress(DownloadTask.class)
        public void onProgress(@Param(Groundy.PROGRESS) int progress) {
            mProgressDialog.setProgress(progress);
        }

        // Success and failure both show the copy stored in internal storage, so the text shown
        // does not depend on which event arrives.
        @OnSuccess(DownloadTask.class)
        public void onSuccess() {
            mTvContent.setText(StorageUtils.readInternalFile(getSupportActivity(), "mccRosterNotification.txt"));
            mProgressDialog.dismiss();
        }

        @OnFailure(DownloadTask.class)
        public void onFailure() {
            mTvContent.setText(StorageUtils.readInternalFile(getSupportActivity(), "mccRosterNotification.txt"));
            mProgressDialog.dismiss();
        }
    };
    private ProgressDialog mProgressDialog;
    private ActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_helpdesk, container, false);
        // This cast requires that the fragment is hosted by HelpDeskActivity.
        mActivity = (HelpDeskActivity) getSupportActivity();

        // Init actionbar
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(R.string.title_fragment_helpdesk);

        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        // Lets links in the displayed text be tapped.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());


        // Download file from server
        if (!NetworkUtils.isHavingNetwork(mActivity)) {
            String content = StorageUtils.readInternalFile(getSupportActivity(), "mccRosterNotification.txt");

            mTvContent.setText(content);
        } else {

            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Touches outside do not close the dialog, so cancelling it (for example with Back) is
            // the way to stop the download.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // On cancel the task is stopped. Once the cancellation is reported, the stored
                    // copy is shown along with a toast.
                    if (mTaskHandler != null) {
                        mTaskHandler.cancel(mActivity, 0, new GroundyManager.SingleCancelListener() {
                            @Override
                            public void onCancelResult(long id, int result) {
                                mTvContent.setText(StorageUtils.readInternalFile(mActivity, "mccRosterNotification.txt"));
                                Toast.makeText(mActivity, R.string.download_cancelled, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            mProgressDialog.show();
            // The handler is kept so the task can be cancelled from the dialog or in
            // onDestroyView.
            mTaskHandler = Groundy.create(DownloadTask.class)
                    .callback(mCallback)
                    .arg("ParamUrl", "https://www.roster-notices.example/docpdf/mccRosterNotification.txt")
                    .queueUsing(mActivity);

        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Callbacks are cleared first, so a late progress or result event cannot reach the text
        // view or dialog after the view is destroyed. The field is then nulled so the dialog's
        // cancel listener skips it.
        if (mTaskHandler != null) {
            mTaskHandler.clearCallbacks();
            mTaskHandler.cancel(mActivity.getApplicationContext(), 0, new GroundyManager.SingleCancelListener() {
                @Override
                public void onCancelResult(long id, int result) {
                }
            });
            mTaskHandler = null;
        }
        // Dismissing here keeps the dialog from outliving the view.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getMenuInflater().inflate(R.menu.helpdesk, menu);
    }

    /**
     * Builds a send-multiple email to the help desk. The body lists app version, Android release
     * and model, account, license, airline, time zone and network type. It then puts the
     * user-message prompt between two separator lines, with blank lines for typing. The zip from
     * Utils.getHtmlZip is attached when it exists; otherwise the attachment list is sent empty.
     */
    private void sendMail() {
        String[] mContactMail = new String[]{"support@helpdesk.example"};

        //Composer config
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, mContactMail);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "mccROSTER \u2013 Sync Log");

        StringBuilder bodyMail = new StringBuilder();

        try {
            PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            bodyMail.append("App version: " + pInfo.versionName + " (b" + pInfo.versionCode + ")\n");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }


        bodyMail.append("Platform: Android " + android.os.Build.VERSION.RELEASE + " on " + android.os.Build.MODEL + "\n");
        String ccId = StorageUtils.getStringFromSharedPref(mActivity, "AccountEmail", "");
        StorageUtils.getStringFromSharedPref(mActivity, "pref_email_contact");
        bodyMail.append("CC account: " + ccId + "\n");
        bodyMail.append("License: " + LicenseUtils.getLicenseText(mActivity) + "\n");

        // Airline name
        String airlineId = StorageUtils.getStringFromSharedPref(mActivity, "pref_company");
        CompanyDataAccess airlineDataAccess = new CompanyDataAccess(mActivity);
        String airlineName = null;
        // If the lookup throws IOException, airlineName stays null and the string concatenation
        // writes "Airline: null".
        try {
            airlineName = airlineDataAccess.getCompanyByID(airlineId).getCompanyName();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bodyMail.append("Airline: " + airlineName + "\n");

        // Timezone
        TimeZone tz = TimeZone.getDefault();
        // The short zone name follows whether daylight time applies at this moment, so the same
        // zone can show a different abbreviation in summer and winter.
        bodyMail.append("Time Zone: " + tz.getID() + " (" + tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT) + ")\n");

        bodyMail.append("Network: " + NetworkUtils.getNetworkType(mActivity) + "\n");
        bodyMail.append(getString(R.string.under_text) + "\n");
        bodyMail.append(getString(R.string.user_message) + "\n\n\n\n\n\n");
        bodyMail.append(getString(R.string.under_text) + "\n");

        ArrayList<Uri> listRepairFile = new ArrayList<>();

        File zipFiles = Utils.getHtmlZip(mActivity);

        if (zipFiles != null) {
            Uri uri = Uri.fromFile(zipFiles);
            listRepairFile.add(uri);
        }

        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyMail.toString() + "\n\n");

        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listRepairFile);

        // The intent is started only when some app can handle it, so a device with no email client
        // gets a toast instead of an exception.
        if (emailIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            startActivity(emailIntent);
        } else {
            org.holoeverywhere.widget.Toast.makeText(mActivity, getResources().getString(R.string.chooser_email_client), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only the contact action is handled here; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getSupportActivity();
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_contact_helpdesk:
                sendMail();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
