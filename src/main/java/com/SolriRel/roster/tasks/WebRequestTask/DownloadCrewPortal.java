/*
 * Drives a WebView through a crew portal login with a captcha step and captures three consecutive
 * monthly roster pages as HTML. doDownloadBackground clears cookies and cache, loads the airline
 * login URL, registers LoadListener as the JavaScript bridge HTMLOUT and installs a client whose
 * onPageFinished hands each finished URL to a dispatcher. The dispatcher picks the next step from
 * the URL and currentSchedule: show the captcha dialog, check the login, open the roster list,
 * click the report, or send the report HTML back. onEditorAction injects the login script once the
 * captcha is entered. getSchedule then advances currentSchedule from 1 to 3 while calendar moves
 * one month per step, and the stored HTML is returned by the getters or written to external
 * storage by saveHtml.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.component.AuthImageDownloader;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.SolriRel.roster.widgets.SSLTolerentWebViewClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.holoeverywhere.app.Activity;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Acts as the click listener for the captcha refresh link and the editor action listener for the
 * captcha field, both wired up in showDialogCapcha.
 */
public class DownloadCrewPortal extends DownloadPortal implements View.OnClickListener, TextView.OnEditorActionListener {


    public DownloadCrewPortal(Activity activity, WebView web) {
        super(activity);
        mActivity = activity;
        mStartLoginLog = mActivity.getResources().getString(R.string.fragment_download_log_login_start_crew);
        mWeb = web;
    }

    /**
     * When true the flow stops at the dashboard page and saveHtml returns "" without writing
     * anything.
     */
    public void setIsDirectLogin(boolean isDirectLogin) {
        this.isDirectLogin = isDirectLogin;
    }

    @Override
    protected void doDownloadBackground() {
        // mAirline must already be set, since companyId and airlineBaseUrl are read from it here.
        mCodeAirline = StorageUtils.getStringFromSharedPref(mActivity, "pref_company");
        statusDownload = AsyncTask.Status.RUNNING;
        companyId = mAirline.getCompanyID();
        airlineBaseUrl = mAirline.getLoginURL();

        Log.d("download", "do login...");
        publishProgress(PROGRESS_LOGIN_NORMAL);
        // Clearing history, cookies and cache discards any earlier portal session, so every run
        // starts from a fresh login page.
        mWeb.clearHistory();
        CookieSyncManager.createInstance(mActivity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        mWeb.clearCache(true);
        mWeb.loadUrl(mAirline.getLoginURL());

        // The bridge name HTMLOUT must match the window.HTMLOUT calls injected by the dispatcher
        // below.
        mWeb.addJavascriptInterface(new LoadListener(), "HTMLOUT");
        mWeb.setWebViewClient(new SSLTolerentWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // checkvalidate when login completed

                if ("VIR".equals(companyId))
                    downloadVirginAtlantic(url);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops loading any page whose certificate check fails, so the flow
                // does not advance past that page.
                handler.cancel();
            }
        });
    }

    private void showDialogCapcha() {
        dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.capcha_dialog_layout);
        // Not cancelable, so the back key does not close it; only onEditorAction dismisses it.
        dialog.setCancelable(false);
        tvChangeImageCaptcha = (TextView) dialog.findViewById(R.id.tv_change_capcha);
        tvChangeImageCaptcha.setOnClickListener(this);
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mActivity);
        // ImageLoader is a singleton, and this configuration sets AuthImageDownloader as its image
        // downloader.
        config.imageDownloader(new AuthImageDownloader(mActivity, 1000, 1000));
        config.defaultDisplayImageOptions(defaultOptions);
        ImageLoaderConfiguration configUil = config.build();
        imageLoader.init(configUil);
        imgCapcha = (ImageView) dialog.findViewById(R.id.img_capcha);
        edtCaptcha = (EditText) dialog.findViewById(R.id.edt_captcha);
        edtCaptcha.setOnEditorActionListener(this);
        // The random number makes each request URL distinct so a fresh captcha image is fetched;
        // for example, Math.random() = 0.5 gives (int)(0.5 * 99999999) = 49999999.
        imageLoader.displayImage(CAPCHA_IMAGE_LINK + (int) (Math.random() * 99999999) + "&username=" + account, imgCapcha);
        dialog.show();
    }

    /**
     * Runs on the UI thread from onPageFinished, so it calls mWeb.loadUrl directly. The branches
     * are tested in order and the first URL match wins, and nothing happens once isCancel is set.
     */
    private void downloadVirginAtlantic(String url) {

        if (!isCancel) {
            // Reaching this page means the credentials were accepted and the portal wants a
            // captcha.
            if (url.contains("customupdate/SwivelLogin.asp")) {//login success, input capcha

                showDialogCapcha();
            } else if (url.contains("Validate.asp")) {//login after input capcha

                // Sends the whole page markup to LoadListener.checkLogin, which decides success or
                // failure from its text.
                mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

            } else if (url.contains("dashBoardBcastMsg.htm") && !isDirectLogin) {//when login sucess after checkLogin
                // With isDirectLogin the flow ends at the dashboard; otherwise it moves on to the
                // roster list.
                mWeb.loadUrl("https://cwp.virgin-atlantic.com/cwp/listDailyRoster.htm");
            } else if (url.contains("listDailyRoster.htm")) {
                // Clicking the report button loads individualDutyRoster.htm, which the branches
                // below capture.
                mWeb.loadUrl("javascript:document.getElementById('viewRosterReport').click();");
            }

            else if (url.contains("individualDutyRoster.htm") && currentSchedule == 1) {

                // currentSchedule is 0 until checkLogin succeeds, so a report page loaded before
                // then matches none of these three branches. The index is passed as the string '1'
                // and parsed back in getSchedule.
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','1');");
            } else if (url.contains("individualDutyRoster.htm") && currentSchedule == 2) {

                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','2');");
            } else if (url.contains("individualDutyRoster.htm") && currentSchedule == 3) {

                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','3');");

            }


        }

    }


    // Called from the page's JavaScript as window.HTMLOUT
    class LoadListener {
        /**
         * Called on the bridge thread with the page markup. On the failure text the download ends
         * with ERROR_LOGIN_FAIL; otherwise currentSchedule becomes 1 so the next report page
         * counts as the first month.
         */
        @JavascriptInterface
        public void checkLogin(String html) {
            Document doc = Jsoup.parse(html);
            if ("VIR".equals(companyId)) {
                if (doc.text().contains("Authentication failed.")) {
                    endDownload(ERROR_LOGIN_FAIL);
                } else {
                    publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_1);
                    currentSchedule = 1;
                }
            }
        }

        /**
         * Index 1 sets the UTC calendar to now and records the date, index 2 stores the next
         * month, and index 3 reports success; any other index is ignored.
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
                        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        // The shared format is cloned so that setting UTC here does not change the
                        // time zone of the DateFormat constant.
                        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // mCurrentDate becomes the file name prefix used by saveHtml.
                        labDateNow = mCurrentDate = simpleDateFormat.format(calendar.getTime());
                        downloadSchedule2();
                        break;
                    case 2:
                        htmlSchedule2 = html;
                        downloadSchedule3();
                        break;
                    case 3:
                        htmlSchedule3 = html;
                        publishProgress(PROGRESS_DOWNLOAD_SUCCESS);
                        break;
                }
            }
        }
    }



    /**
     * Bridge callbacks run off the UI thread, so WebView loads from them are posted to the UI
     * thread through this helper.
     */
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
        statusDownload = AsyncTask.Status.FINISHED;
    }

    @Override
    public void onStopDownload() {
        statusDownload = AsyncTask.Status.FINISHED;
    }

    @Override
    public AsyncTask.Status getStatusDownload() {
        return statusDownload;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_capcha:
                // The placeholder shows until the new image arrives; the new random number forces
                // a different captcha.
                imgCapcha.setImageResource(R.drawable.no_image);
                imageLoader.displayImage(CAPCHA_IMAGE_LINK + (int) (Math.random() * 99999999) + "&username=" + account, imgCapcha);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Accepts the Done action, IME_NULL or an Enter key event; any other action returns false
        // so the default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            try {
                String content = readAsset("javascrip/VirginAtlantic.js");
                // String.replace substitutes every occurrence of each placeholder, and escapeJs
                // prepares the values for use inside the script text.
                content = content.replace("param1", DownloadAIMS.escapeJs(account)).replace("param2", DownloadAIMS.escapeJs(password)).replace("param3", DownloadAIMS.escapeJs(edtCaptcha.getText().toString()));
                loadUrl("javascript:" + content);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The dialog is dismissed even when reading the script asset throws, in which case no
            // login script is injected.
            dialog.dismiss();
            handled = true;
        }
        return handled;
    }

    private WebView mWeb;
    private Activity mActivity;

    private final static String CAPCHA_IMAGE_LINK = "https://cwp.virgin-atlantic.com/uniquesig4e721ac9867affba56ccc71cccd57cb5/uniquesig0/InternalSite/customupdate/FetchTuring.asp?r=";
    /**
     * Holds 0 before login, then 1 to 3 for the month the next report page belongs to.
     */
    private int currentSchedule;
    private Dialog dialog;
    private TextView tvChangeImageCaptcha;
    private ImageLoader imageLoader;
    private ImageView imgCapcha;
    private EditText edtCaptcha;
    private String companyId;
    /**
     * Starts at the current UTC time when month 1 is captured and is moved forward one month by
     * each later schedule step.
     */
    private Calendar calendar;
    private String mCurrentDate = "";
    private String airlineBaseUrl;
    private String htmlSchedule, htmlSchedule2, htmlSchedule3;

    /**
     * Returns the HTML it wrote, or "" for a direct login, an unknown index, a schedule not yet
     * captured, or a failed write. The file is named "<date> - <companyId> -
     * <companyName><index>.html" under the app's external html folder; for example, index 2 with
     * companyId VIR ends in " - VIR - <name>2.html".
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
                        filePath = mActivity.getExternalFilesDir(null) + "/html/" + mCurrentDate + " - " + companyId + " - "
                                + mAirline.getCompanyName() + String.valueOf(index) + ".html";
                        htmlContent = htmlSchedule;
                        FileUtils.writeStringToFile(new File(filePath), htmlContent);
                    }
                    break;
                case 2:
                    if (htmlSchedule2 != null) {
                        filePath = mActivity.getExternalFilesDir(null) + "/html/" + mCurrentDate + " - " + companyId + " - "
                                + mAirline.getCompanyName() + String.valueOf(index) + ".html";
                        htmlContent = htmlSchedule2;
                        FileUtils.writeStringToFile(new File(filePath), htmlContent);
                    }
                    break;
                case 3:
                    if (htmlSchedule3 != null) {
                        filePath = mActivity.getExternalFilesDir(null) + "/html/" + mCurrentDate + " - " + companyId + " - "
                                + mAirline.getCompanyName() + String.valueOf(index) + ".html";
                        htmlContent = htmlSchedule3;
                        FileUtils.writeStringToFile(new File(filePath), htmlContent);
                    }
                    break;
                default:
                    break;
            }

            // Reset whenever the write step finishes without an exception, including when no file
            // was written because the HTML was null.
            HtmlViewFragment.mLastViewHtml = -1;
        } catch (IOException e) {
            e.printStackTrace();
            htmlContent = "";
        }
        return htmlContent;
    }

    /**
     * Calendar.MONTH is zero-based and is passed into the URL as is; for example, a calendar in
     * January (0) becomes 1 here, and one in December (11) rolls over to month 0 of the next year.
     */
    private void downloadSchedule2() {
        publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_2);
        currentSchedule = 2;
        calendar.add(Calendar.MONTH, 1);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        String captureUrl = String
                .format("https://cwp.virgin-atlantic.com/cwp/listDailyRoster.htm?month=%s&year=%s&timeZone=1&rosterType=N&previousMonth=Data&popupView=true",
                        month, year);
        loadUrl(captureUrl);

    }

    /**
     * This is a second one-month step on the same calendar, so it gives two months after the
     * capture date; starting in November, schedule 2 sends 11 and schedule 3 sends 0 with the year
     * plus one.
     */
    private void downloadSchedule3() {
        calendar.add(Calendar.MONTH, 1);
        publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_3);
        currentSchedule = 3;
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        String captureUrl = String
                .format("https://cwp.virgin-atlantic.com/cwp/listDailyRoster.htm?month=%s&year=%s&timeZone=1&rosterType=N&previousMonth=Data&popupView=true",
                        month, year);
        loadUrl(captureUrl);

    }

    @Override
    protected String saveHtmlToExteralStorage() {
        return saveHtml(1);
    }

    @Override
    protected String saveHtml2ToExteralStorage() {
        return saveHtml(2);
    }

    @Override
    protected String saveHtml3ToExteralStorage() {
        return saveHtml(3);
    }

    /**
     * These return the raw captured HTML, or null for a month not yet reached in this run.
     */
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
        return htmlSchedule3;
    }

    @Override
    public void onPostExecuteDownload() {
        statusDownload = AsyncTask.Status.FINISHED;
    }
}
