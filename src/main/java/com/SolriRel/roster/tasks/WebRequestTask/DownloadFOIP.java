/*
 * Logs into a crew portal in a WebView using a stored RSA prefix code and captures two monthly
 * roster reports as HTML. doDownloadBackground resets the run state and stops with
 * ERROR_EMPTY_PREFIX_CODE when no prefix is stored. Otherwise it clears cookies and cache, loads
 * the login URL, registers LoadListener as HTMLOUT and installs a client whose onPageFinished
 * hands each URL to a dispatcher. The dispatcher uses the URL, isLoginPost and currentSchedule to
 * inject the login script, check the login, open roster details, run the report script, or send
 * report HTML back. getSchedule stores each report and moves currentSchedule from 1 to 2, and
 * saveHtml writes them out.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.SolriRel.roster.widgets.SSLTolerentWebViewClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DownloadFOIP extends DownloadPortal {

    public DownloadFOIP(Activity activity, WebView web) {
        super(activity);
        mActivity = activity;
        mStartLoginLog = mActivity.getResources().getString(R.string.fragment_download_log_login_start_crew);
        mWeb = web;
    }

    public boolean isDirectLogin() {
        return isDirectLogin;
    }

    public void setIsDirectLogin(boolean isDirectLogin) {
        this.isDirectLogin = isDirectLogin;
    }

    @Override
    protected void doDownloadBackground() {

        // Reset on every run, so a repeated download starts at the login step and the getters
        // return null until new reports are captured.
        isLoginPost = false;
        currentSchedule = 1;
        htmlSchedule = htmlSchedule2 = null;
        mCodeAirline = StorageUtils.getStringFromSharedPref(mActivity, "pref_company");
        // The prefix is trimmed, so a value made only of spaces counts as empty and nothing is
        // loaded.
        prefixCode = StorageUtils.getStringFromSharedPref(mActivity, "pref_prefix_rsa", "").trim();
        if (TextUtils.isEmpty(prefixCode)) {
            endDownload(ERROR_EMPTY_PREFIX_CODE);
        } else {
            statusDownload = AsyncTask.Status.RUNNING;
            Log.d("download", "do login...");
            publishProgress(PROGRESS_LOGIN_NORMAL);
            mWeb.clearHistory();
            CookieSyncManager.createInstance(mActivity);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            mWeb.clearCache(true);
            mWeb.loadUrl(mAirline.getLoginURL());

            mWeb.addJavascriptInterface(new LoadListener(), "HTMLOUT");
            mWeb.setWebViewClient(new SSLTolerentWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // checkvalidate when login completed
                    if ("UAE".equals(mAirline.getCompanyID()))
                        downloadEmirate(url);

                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling stops loading any page whose certificate check fails, so the flow
                    // does not advance past it.
                    handler.cancel();
                }
            });

            mWeb.setWebChromeClient(new WebChromeClient());
        }
    }

    /**
     * Runs on the UI thread from onPageFinished. Branches are tested in order with the first match
     * winning, and nothing happens once isCancel is set.
     */
    private void downloadEmirate(String url) {
        if (!isCancel) {
            String strRsaKey = StorageUtils.getStringFromSharedPref(mActivity, "pref_rsa_key", "");
            // isLoginPost is set before the script is injected, so the next my.policy load goes to
            // the checkLogin branch instead of posting the credentials again.
            if (url.contains("my.policy") && !isLoginPost) {
                try {
                    isLoginPost = true;
                    String content = readAsset("javascrip/Emirate.js");
                    // The account, the stored RSA key and the password replace param1 to param3 in
                    // the login script, each escaped by escapeJs.
                    content = content.replace("param1", DownloadAIMS.escapeJs(account)).replace("param2", DownloadAIMS.escapeJs(strRsaKey)).replace("param3", DownloadAIMS.escapeJs(password));

                    loadUrl("javascript:" + content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("my.policy") && isLoginPost) {
                // A second my.policy load after posting is handed to checkLogin, which reads the
                // error text on the page.
                mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].outerHTML+'</html>');");
            } else if (url.equals("https://groupworld.emirates.com/foip/Pages/default.aspx") && isLoginPost
                    && !isDirectLogin) {
                publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_1);

                String link = "https://groupworld.emirates.com/foip/pages/RosterDetails_new.aspx";
                loadUrl(link);
            } else if (url.contains("RosterDetails_new.aspx") && currentSchedule == 1) {
                try {
                    String content = readAsset("javascrip/Emirate_DetailReport.js");

                    loadUrl("javascript:" + content);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (url.contains("RosterDetailReport.aspx") && currentSchedule == 1) {

                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].outerHTML+'</html>','1');");

            } else if (url.equals("https://groupworld.emirates.com/foip/pages/RosterDetails_new.aspx") && currentSchedule == 2) {
                Calendar currentCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // The month and year come from one UTC calendar moved one month ahead, so in
                // December the script gets January and the following year.
                currentCal.add(Calendar.MONTH, 1);

                SimpleDateFormat monthFormat = (SimpleDateFormat) DateFormat.MONTH_JS.clone();
                SimpleDateFormat yearFormat = (SimpleDateFormat) DateFormat.YEAR_FORMAT.clone();
                monthFormat.setTimeZone(currentCal.getTimeZone());
                yearFormat.setTimeZone(currentCal.getTimeZone());
                String nextMonth = monthFormat.format(currentCal.getTime());
                String year = yearFormat.format(currentCal.getTime());
                try {
                    String content = readAsset("javascrip/EmiratesNextMonth.js");
                    // replaceAll treats "param1" and "param2" as regular expressions, which here
                    // match only the literal text.
                    content = content.replaceAll("param1", nextMonth).replaceAll("param2", year);

                    loadUrl("javascript:" + content);
                } catch (IOException e) {
                    e.printStackTrace();
                }


            } else if (url.contains("RosterDetailReport.aspx") && currentSchedule == 2) {

                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].outerHTML+'</html>','2');");

            }
        }
    }

    /**
     * currentSchedule is set to 2 before the reload, so the details page takes the next-month
     * branch rather than the schedule 1 report script.
     */
    private void downloadSchedule2() {

        publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_2);

        currentSchedule = 2;

        String captureUrl = "https://groupworld.emirates.com/foip/pages/RosterDetails_new.aspx";
        loadUrl(captureUrl);
    }

    // Called from the page's JavaScript as window.HTMLOUT
    class LoadListener {

        /**
         * Acts only when the credential error text is present. If the page also asks to wait for
         * the tokencode, the user is asked for a new RSA code; otherwise the download ends with
         * ERROR_LOGIN_FAIL. Without the error text nothing is done here, and the page loads carry
         * the flow on.
         */
        @JavascriptInterface
        public void checkLogin(String html) {

            Document doc = Jsoup.parse(html);
            String textDoc = doc.text();

            if (textDoc.contains("The username, password, or other logon credential is not correct.")) {
                if (textDoc.contains("Wait for the tokencode to change,")) {
                    // the bridge runs off the UI thread; the dialog is shown on it
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialogInputRSA();
                        }
                    });

                } else {
                    endDownload(ERROR_LOGIN_FAIL);
                }
            }
        }

        /**
         * Index 1 stores the first report, starts the next-month step and records the UTC date
         * used for file names; index 2 stores the second report and reports success. Any other
         * index is ignored.
         */
        @JavascriptInterface
        public void getSchedule(String html, String index) {
            Document docPortal = Jsoup.parse(html);
            if (docPortal == null) {
                publishProgress(ERROR_DOWNLOAD_HTML);
            } else {
                switch (Integer.parseInt(index)) {
                    case 1:
                        htmlSchedule = html;
                        downloadSchedule2();
                        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        // The shared format is cloned so that setting UTC does not change the time
                        // zone of the DateFormat constant.
                        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        labDateNow = mCurrentDate = simpleDateFormat.format(c.getTime());

                        baseUrl = mAirline.getLoginURL();
                        break;
                    case 2:
                        htmlSchedule2 = html;
                        publishProgress(PROGRESS_DOWNLOAD_SUCCESS);
                        baseUrl2 = mAirline.getLoginURL();

                        break;
                }
            }
        }
    }


    private void loadUrl(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWeb.loadUrl(url);
            }
        });
    }

    @Override
    public void onInterruptedDownload() {
        super.onInterruptedDownload();
    }

    /**
     * Leaves statusDownload unchanged; only onPostExecuteDownload marks it FINISHED.
     */
    @Override
    public void onStopDownload() {

    }

    @Override
    public AsyncTask.Status getStatusDownload() {
        return statusDownload;
    }

    /**
     * The input is prefilled with the stored prefix so the user only adds the current token
     * digits. The positive button writes the value into the _F5_challenge field and clicks the
     * submit button, after which the page load goes back through the dispatcher.
     */
    private void showDialogInputRSA() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        final View layout = inflater.inflate(R.layout.dialog_input_memory, null);
        final EditText edtInputRsa = (EditText) layout.findViewById(R.id.edt_input_rsa);
        edtInputRsa.setText(prefixCode);
        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.dialog_input_rsa_foip, this)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        EditText edtInputRsa = (EditText) layout.findViewById(R.id.edt_input_rsa);
                        String strRsa = edtInputRsa.getText().toString();
                        // escape for use inside a single-quoted JavaScript string
                        strRsa = strRsa.replace("\\", "\\\\").replace("'", "\\'");

                        String javaScrip = "javascript:document.getElementsByName('_F5_challenge')[0].value ='" + strRsa
                                + "';document.getElementById('button').click();";
                        mWeb.loadUrl(javaScrip);
                    }
                }).setView(layout).show();

    }

    private WebView mWeb;
    private Activity mActivity;

    private String mCurrentDate = "";
    private String prefixCode;
    private String htmlSchedule, htmlSchedule2;
    /**
     * 1 while the current month's report is fetched and 2 for the next month's.
     */
    private int currentSchedule = 1;
    /**
     * True once the login script has been injected during this run.
     */
    private boolean isLoginPost;

    /**
     * Returns the HTML it wrote, or "" for a direct login, an index other than 1 or 2, a report
     * not yet captured, or a failed write. Files are named like "<date> - <companyID> -
     * <companyName><index>.html" under the app's external html folder.
     */
    private String saveHtml(int index) {
        String filePath;
        String htmlContent = "";
        if (isDirectLogin) {
            return htmlContent;
        }
        try {
            switch (index) {
                case 1:
                    if (htmlSchedule != null) {
                        filePath = mActivity.getExternalFilesDir(null) + "/html/" + mCurrentDate + " - " + mAirline.getCompanyID() + " - "
                                + mAirline.getCompanyName() + String.valueOf(index) + ".html";
                        htmlContent = htmlSchedule;
                        FileUtils.writeStringToFile(new File(filePath), htmlContent);
                    }
                    break;
                case 2:
                    if (htmlSchedule2 != null) {
                        filePath = mActivity.getExternalFilesDir(null) + "/html/" + mCurrentDate + " - " + mAirline.getCompanyID() + " - "
                                + mAirline.getCompanyName() + String.valueOf(index) + ".html";
                        htmlContent = htmlSchedule2;
                        FileUtils.writeStringToFile(new File(filePath), htmlContent);
                    }
                    break;
                default:
                    break;
            }

            // Reset whenever the write step finishes without an exception, even if no file was
            // written.
            HtmlViewFragment.mLastViewHtml = -1;
        } catch (IOException e) {
            e.printStackTrace();
            htmlContent = "";
        }
        return htmlContent;
    }

    @Override
    protected String saveHtmlToExteralStorage() {
        return saveHtml(1);
    }

    @Override
    protected String saveHtml2ToExteralStorage() {
        return saveHtml(2);
    }

    /**
     * This flow captures only two months, so there is no third report to save or return.
     */
    @Override
    protected String saveHtml3ToExteralStorage() {
        return null;
    }

    @Override
    protected String getHtml1Blog1() {
        return htmlSchedule;
    }

    @Override
    protected String getHtml1Blog2() {
        return htmlSchedule2;
    }

    @Override
    protected String getHtml1Blog3() {
        return null;
    }

    @Override
    public void onPostExecuteDownload() {
        statusDownload = AsyncTask.Status.FINISHED;
    }
}
