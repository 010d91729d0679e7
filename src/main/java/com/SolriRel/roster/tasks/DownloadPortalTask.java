package com.SolriRel.roster.tasks;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.SolriRel.roster.R;
import com.SolriRel.roster.interfaces.OnInterruptedDownloadImpl;
import com.SolriRel.roster.interfaces.OnPostExecuteDownload;
import com.SolriRel.roster.models.jsonmodel.Company;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadPortal;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

/**
 * The jsoup twin of DownloadPortal. Subclasses fetch the portal pages in doDownloadBackground, on
 * the task's thread, and return DownloadPortal's codes: 100 success, 1 no network, 3 login
 * failed, 5 cancelled, 7 parse error, 8 schedule not loaded, and the others DownloadPortal shows.
 * Everything around the fetch is DownloadPortal's own code, run by the Portal made here: the
 * checks and settings of downloadRoster, the progress and end messages in the Download tab, and
 * after a fetch that returned 100 the cloud parse of each block, the saving of the blocks, the
 * calendar export and the storing of the events.
 */
public abstract class DownloadPortalTask extends AsyncTask<String, Integer, Integer> implements OnInterruptedDownloadImpl {

    protected Activity mActivity;
    protected Company mAirline;
    protected String account;
    protected String password;
    protected String extraAccount;
    protected String extraPassword;
    protected String mCodeAirline;
    protected String downloadMode;
    protected String baseUrl;
    protected String baseUrl2;
    protected String baseUrl3;
    protected String labDateNow;
    protected String mStartWeek1 = "";
    protected String mStartLoginLog;
    protected String mDocPerformedActivities;
    protected boolean downloadRosterFail;

    private OnPostExecuteDownload mOnPostExecuteDownload;
    private Portal mPortal;

    /**
     * Must be built on the UI thread, with the Download tab's views in the activity's layout: the
     * Portal made here binds its handlers to this thread and looks those views up.
     */
    public DownloadPortalTask(Activity activity, OnPostExecuteDownload onPostExecuteDownload) {
        mActivity = activity;
        mOnPostExecuteDownload = onPostExecuteDownload;
        mPortal = new Portal(activity);
        downloadRosterFail = false;
    }

    /**
     * Runs downloadRoster, which calls doDownloadBackground after its checks. Returns the first end
     * code posted so far, or 100 when the fetch succeeded and the parse was started.
     */
    @Override
    protected Integer doInBackground(String... params) {
        mPortal.downloadRoster();
        return mPortal.mResult;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        for (Integer value : values) {
            mPortal.showProgress(value);
        }
    }

    @Override
    public void onInterruptedDownload() {
        cancel(true);
        mPortal.onInterruptedDownload();
    }

    @Override
    public void onStopDownload() {
        cancel(true);
        mPortal.onStopDownload();
    }

    /**
     * RUNNING from construction until an end code is shown or the download is stopped, so it
     * covers the parse that goes on after doInBackground has returned.
     */
    @Override
    public AsyncTask.Status getStatusDownload() {
        return mPortal.getStatusDownload();
    }

    protected abstract int doDownloadBackground();

    protected abstract String getHtml1Blog1();

    protected abstract String getHtml1Blog2();

    protected abstract String getHtml1Blog3();

    protected abstract String saveHtmlToExteralStorage();

    protected abstract String saveHtml2ToExteralStorage();

    protected abstract String saveHtml3ToExteralStorage();

    /**
     * DownloadPortal over this task's fetch. The settings that downloadRoster reads are handed to
     * the task before the fetch, and what the fetch sets for the parse (labDateNow, the base URLs,
     * downloadRosterFail) is handed back before the parse starts.
     */
    private class Portal extends DownloadPortal {
        private TextView mTvSyncLog;
        private TextView mTvSyncStatus;
        /**
         * The fetch's result, or the first end code when one came before it.
         */
        private volatile int mResult = ERROR_DOWNLOAD_HTML;
        /**
         * Set by the first end code. Later progress and end codes of the same download are dropped.
         */
        private volatile boolean mEnded;

        Portal(Activity activity) {
            super(activity);
            mTvSyncLog = (TextView) activity.findViewById(R.id.tv_sync_log);
            mTvSyncStatus = (TextView) activity.findViewById(R.id.tv_sync_status);
            // The task is executed as soon as it is made.
            statusDownload = AsyncTask.Status.RUNNING;
        }

        /**
         * Called by downloadRoster on the task's thread. downloadRoster posts some end codes and
         * goes on (no network, expired licence, no credentials, no company), so nothing is fetched
         * once an end code is out.
         */
        @Override
        protected void doDownloadBackground() {
            if (mEnded) {
                return;
            }
            if (isCancelled()) {
                mResult = ERROR_CANCELLED;
                return;
            }
            DownloadPortalTask.this.mAirline = mAirline;
            DownloadPortalTask.this.account = account;
            DownloadPortalTask.this.password = password;
            DownloadPortalTask.this.extraAccount = extraAccount;
            DownloadPortalTask.this.extraPassword = extraPassword;
            DownloadPortalTask.this.mCodeAirline = mCodeAirline;
            DownloadPortalTask.this.downloadMode = downloadMode;

            int result;
            try {
                result = DownloadPortalTask.this.doDownloadBackground();
            } catch (Exception e) {
                e.printStackTrace();
                result = ERROR_DOWNLOAD_HTML;
            }
            mResult = result;

            labDateNow = DownloadPortalTask.this.labDateNow;
            baseUrl = DownloadPortalTask.this.baseUrl;
            baseUrl2 = DownloadPortalTask.this.baseUrl2;
            baseUrl3 = DownloadPortalTask.this.baseUrl3;
            downloadRosterFail = DownloadPortalTask.this.downloadRosterFail;

            if (result != SUCCESS) {
                endDownload(result);
                return;
            }
            String html = DownloadPortalTask.this.getHtml1Blog1();
            if (html == null) {
                // No block for the cloud (NetLine keeps the roster as a PDF). The blocks are only
                // saved, here on the task's thread because saving may download, and the download
                // ends with no events received.
                publishProgress(PROGRESS_WRITE_FILE_1);
                DownloadPortalTask.this.saveHtmlToExteralStorage();
                DownloadPortalTask.this.saveHtml2ToExteralStorage();
                DownloadPortalTask.this.saveHtml3ToExteralStorage();
                publishProgress(PROGRESS_DOWNLOAD_END);
                endDownload(SUCCESS);
            } else if (TextUtils.isEmpty(html)) {
                endDownload(HTML_EMPTY);
            } else {
                // The handler starts the parse chain on the UI thread.
                publishProgress(PROGRESS_DOWNLOAD_SUCCESS);
            }
        }

        /**
         * Shows a progress code that the fetch published. ERROR_DOWNLOAD_HTML from the fetch means
         * that a later block could not be loaded while the fetch goes on, so it is only logged;
         * DownloadPortal's handler would start the parse at once. The log line is posted, so it
         * follows the messages already queued for the handler.
         */
        private void showProgress(int code) {
            if (code != ERROR_DOWNLOAD_HTML) {
                publishProgress(code);
                return;
            }
            mTvSyncLog.post(new Runnable() {
                @Override
                public void run() {
                    if (!mEnded && !isCancel) {
                        mTvSyncStatus.setText(R.string.fragment_download_error);
                        mTvSyncStatus.setTextColor(Color.RED);
                        mTvSyncLog.append(mActivity.getResources().getString(R.string.fragment_download_log_error) + "\n\n"
                                + mActivity.getResources().getString(R.string.dialog_error_load_schedule) + "\n");
                    }
                }
            });
        }

        /**
         * ERROR_DOWNLOAD_HTML comes here only from downloadRoster's catch. It ends the download,
         * since the parse starts only after a fetch that returned 100.
         */
        @Override
        protected void publishProgress(int propressCode) {
            if (propressCode == ERROR_DOWNLOAD_HTML) {
                endDownload(ERROR_DOWNLOAD_HTML);
            } else if (!mEnded) {
                super.publishProgress(propressCode);
            }
        }

        @Override
        protected void endDownload(int errorCode) {
            if (!mEnded) {
                mEnded = true;
                mResult = errorCode;
                super.endDownload(errorCode);
            }
        }

        @Override
        public void onPostExecuteDownload() {
            statusDownload = AsyncTask.Status.FINISHED;
            if (mOnPostExecuteDownload != null) {
                mOnPostExecuteDownload.onPostExecuteDownload();
            }
        }

        @Override
        protected String getHtml1Blog1() {
            return DownloadPortalTask.this.getHtml1Blog1();
        }

        @Override
        protected String getHtml1Blog2() {
            return DownloadPortalTask.this.getHtml1Blog2();
        }

        @Override
        protected String getHtml1Blog3() {
            return DownloadPortalTask.this.getHtml1Blog3();
        }

        @Override
        protected String saveHtmlToExteralStorage() {
            return DownloadPortalTask.this.saveHtmlToExteralStorage();
        }

        @Override
        protected String saveHtml2ToExteralStorage() {
            return DownloadPortalTask.this.saveHtml2ToExteralStorage();
        }

        @Override
        protected String saveHtml3ToExteralStorage() {
            return DownloadPortalTask.this.saveHtml3ToExteralStorage();
        }
    }
}
