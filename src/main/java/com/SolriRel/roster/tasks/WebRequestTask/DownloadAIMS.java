/*
 * Drives a WebView through an airline crew portal login and then fetches one to three roster pages
 * as HTML, exposing them through the overridden save and getter hooks. doDownloadBackground resets
 * the WebView and installs a client whose onPageFinished hands each finished URL to the routine
 * for the current companyId. Each routine is a URL-matching state machine that injects JavaScript
 * calling back into LoadListener through the HTMLOUT bridge. The bridge methods check login
 * results, follow the schedule frame and store each block's HTML, then request the next block or
 * publish success. The calendar c, currentSchedule and downloadFrom1st are shared by the block
 * methods, so downloadSchedule1 must run before downloadSchedule2 and downloadSchedule3.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.SolriRel.roster.R;
import com.google.android.vending.licensing.util.Base64;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.SolriRel.roster.widgets.SSLTolerentWebViewClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.http.util.EncodingUtils;
import org.holoeverywhere.app.Activity;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DownloadAIMS extends DownloadPortal {

    /**
     * Value of the "pref_download_roster_from" preference that selects month-aligned blocks
     * starting on the 1st, instead of rolling blocks starting today.
     */
    private static final String DOWNLOAD_FROM_FIRST_DAY_OF_MONTH = "1";
    /**
     * Tag and attribute that getScheduleLink uses to find the frame holding the schedule.
     */
    private static final String TAG_FRAME = "frame";
    private static final String TAG_SRC = "src";

    private WebView mWeb;
    private Activity mActivity;

    /**
     * Day of month of the last day of the most recently computed month, which is the month's
     * length, sent as nDays for month-aligned blocks.
     */
    private int end;
    /**
     * Working calendar moved forward block by block. It is null until downloadSchedule1 or
     * download7day sets it, so downloadSchedule2 and downloadSchedule3 depend on one of them
     * having run.
     */
    Calendar c;
    /**
     * Block (1 to 3) that the next schedule page belongs to. The page routines pass it to the
     * bridge as the index argument.
     */
    private int currentSchedule;
    private boolean downloadFrom1st;

    /**
     * Today's date in DB_DATE_FORMAT, set in downloadSchedule1 and used in saved file names.
     */
    private String mCurrentDate = "";

    private String airlineBaseUrl;
    /**
     * HTML of blocks 1, 2 and 3. In 7-day mode only htmlSchedule is filled.
     */
    private String htmlSchedule;
    private String htmlSchedule2;
    private String htmlSchedule3;

    /**
     * The current time in UTC, captured when the instance is created. Blocks are computed from
     * clones, so this value never moves.
     */
    Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    private String companyId;

    /**
     * Keeps the activity for resources and UI-thread posting, and the WebView that every load in
     * this class goes through.
     */
    public DownloadAIMS(Activity activity, WebView webView) {
        super(activity);
        mActivity = activity;
        mStartLoginLog = mActivity.getResources().getString(R.string.fragment_download_log_login_start_crew);
        mWeb = webView;
    }

    /**
     * When direct login is true, reaching the perinfo page does not start the schedule download,
     * and saveHtml writes nothing.
     */
    public boolean isDirectLogin() {
        return isDirectLogin;
    }

    public void setIsDirectLogin(boolean isDirectLogin) {
        this.isDirectLogin = isDirectLogin;
    }

    /**
     * Only prepares the WebView and loads the login page. Everything after that is driven by
     * page-finished callbacks, so the download goes on after this method returns.
     */
    @Override
    protected void doDownloadBackground() {

        mCodeAirline = StorageUtils.getStringFromSharedPref(mActivity, "pref_company");
        statusDownload = AsyncTask.Status.RUNNING;
        Log.d("download", "do login...");
        publishProgress(PROGRESS_LOGIN_EXTRANET);
        // Clears view, cookies, cache and history before login, so that state from an earlier run
        // cannot change which pages the URL checks below see.
        mWeb.clearView();
        loadUrl("");
        CookieSyncManager.createInstance(mActivity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        WebSettings webSetting = mWeb.getSettings();
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWeb.clearCache(true);
        mWeb.clearHistory();
        CookieManager.getInstance().removeAllCookie();
        // if chosen, download from the 1st of the month
        if (StorageUtils.getStringFromSharedPref(mActivity, "pref_download_roster_from").equals(
                DOWNLOAD_FROM_FIRST_DAY_OF_MONTH)) {
            downloadFrom1st = true;
        }

        companyId = mAirline.getCompanyID();
        airlineBaseUrl = mAirline.getLoginURL().split("/")[0] + "//" + mAirline.getLoginURL().split("/")[2];

        // Set before loadUrl so that the first login request already carries this user agent.
        webSetting.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36");
        mWeb.clearCache(true);

        mWeb.loadUrl(mAirline.getLoginURL());

        // Exposes LoadListener to page JavaScript as window.HTMLOUT. The injected javascript: URLs
        // below call its methods with the page HTML.
        mWeb.addJavascriptInterface(new LoadListener(), "HTMLOUT");
        mWeb.setWebViewClient(new SSLTolerentWebViewClient(){
            // Dispatch depends on companyId. Any other ID gets no page handling, so nothing
            // further happens after the login page loads.
            @Override
            public void onPageFinished(WebView view, String url) {
                if ("PTI".equals(companyId)) {
                    downloadPrivatAir(url);
                } else if ("FCM".equals(companyId) || "BEE".equals(companyId)) {
                    downloadFlyBe(url);
                } else if ("BMR".equals(companyId)) {
                    downloadBMIRegional(url);
                }
            }

            // A load error on any page, not only the login page, ends the download as a login
            // failure.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                endDownload(ERROR_LOGIN_FAIL);
            }

            // Certificate errors are never accepted. The load is cancelled and the download ends
            // as a login failure.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
                endDownload(ERROR_LOGIN_FAIL);
            }
        });
    }

    // download mode time value
    private String getTimeModeDownload() {
        // Maps the "pref_download_roster_in" preference to the times_format query value. The first
        // array entry gives "2" and the second gives "3". Anything else gives "1", including a
        // missing preference unless "0" is one of those two entries.
        final String timeMode;
        String downloadRosterIn = StorageUtils.getStringFromSharedPref(mActivity, "pref_download_roster_in", "0");
        String[] arrSaveRosterIn = mActivity.getResources().getStringArray(R.array.pref_download_roster_in_values);
        if (downloadRosterIn.equals(arrSaveRosterIn[0])) {
            timeMode = "2";
        } else if (downloadRosterIn.equals(arrSaveRosterIn[1])) {
            timeMode = "3";
        } else {
            timeMode = "1";
        }
        return timeMode;
    }

    // escapes a value for use inside a single-quoted JavaScript string
    public static String escapeJs(String value) {
        // A null value stays null, and string concatenation then writes the text "null" into the
        // script.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. For example, a'b becomes a\'b and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    class LoadListener {
        /**
         * Handles the result of the HTTP-auth (extra) login, reached when the credential URL
         * finishes. Only PTI and BMR react, by matching fixed phrases in the page text; other IDs
         * do nothing.
         */
        @JavascriptInterface
        public void checkLoginEx(String html) {
            Document doc = Jsoup.parse(html);
            if ("PTI".equals(companyId)) {
                if (doc.text().contains("You are not authorized to view this page") || doc.text().contains("Please enter your username and password to continue")) {
                    endDownload(ERROR_LOGIN_FAIL);
                } else {
                    publishProgress(PROGRESS_LOGIN_NORMAL);
                }
            } else if ("BMR".equals(companyId)) {
                if (doc.text().contains("The server requires authorization to fulfill the request")) {
                    endDownload(ERROR_LOGIN_FAIL);
                } else {
                    publishProgress(PROGRESS_LOGIN_NORMAL);
                }
            }
        }

        /**
         * Handles the result of the account and password form for every ID except CMP. A failed
         * login with a password longer than 8 characters gets the separate length code; a
         * 9-character password yields PROGRESS_AIMS_ACCOUNT_LENGTH_INCORRECT. On success it only
         * publishes progress, and block 1 starts when the perinfo page finishes.
         */
        @JavascriptInterface
        public void checkLogin(String html) {
            Document doc = Jsoup.parse(html);
            if (!"CMP".equals(companyId)) {
                if (doc.text().contains("Login was unsuccessful")) {
                    if (password.length() > 8) {
                        endDownload(PROGRESS_AIMS_ACCOUNT_LENGTH_INCORRECT);
                    } else {
                        endDownload(ERROR_LOGIN_FAIL);
                    }
                } else {
                    publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_1);
                }

            }
        }

        /**
         * Decides how to send the extra credentials from the login host's root page. If the page
         * shows an "Authentication Required" form, it fills ft_un and ft_pd and submits; otherwise
         * it retries the host with HTTP Basic auth.
         */
        @JavascriptInterface
        public void checkAuthen(String html) {
            Document doc = Jsoup.parse(html);
            if ("PTI".equals(companyId)) {
                if (doc.text().contains("Authentication Required")) {
                    // The values are passed through escapeJs because they sit inside single-quoted
                    // JavaScript strings. loadUrlOnLoginHost drops the script if the WebView has
                    // meanwhile left the login host.
                    loadUrlOnLoginHost("javascript:document.getElementById('ft_un').value='"+escapeJs(extraAccount)+"';document.getElementById('ft_pd').value='"+escapeJs(extraPassword)+"';document.getElementsByTagName('form')[0].submit();");
                } else {
                    loginAuthenticationPopupPrivatAir();
                }
            } else if ("BMR".equals(companyId)) {
                if (doc.text().contains("Authentication Required")) {
                    loadUrlOnLoginHost("javascript:document.getElementById('ft_un').value='"+escapeJs(extraAccount)+"';document.getElementById('ft_pd').value='"+escapeJs(extraPassword)+"';document.getElementsByTagName('form')[0].submit();");
                } else {
                    loginAuthenticationPopupBMIRegional();
                }
            }
        }

        /**
         * Follows the schedule frameset by taking the second frame's src (index 1) and loading it
         * under airlineBaseUrl, so src is expected to be a root-relative path such as
         * "/rep/x.htm". Fewer than two frames marks the roster download as failed.
         */
        @JavascriptInterface
        public void getScheduleLink(String html, String index) {
            Document docPortal = Jsoup.parse(html);
            if (docPortal == null) {
                publishProgress(ERROR_DOWNLOAD_HTML);
                downloadRosterFail = true;
            } else {
                Elements e2 = docPortal.getElementsByTag(TAG_FRAME);
                if (e2.size() <= 1) {
                    publishProgress(ERROR_DOWNLOAD_HTML);
                    downloadRosterFail = true;
                } else {
                    String subfixHtml = e2.get(1).attr(TAG_SRC);
                    loadUrl(airlineBaseUrl + subfixHtml);
                }
            }
        }

        /**
         * Stores one block's HTML and then requests the next block, so blocks are fetched strictly
         * one after another.
         */
        @JavascriptInterface
        public void getSchedule(String html, String index) {
            Document docPortal = null;
            docPortal = Jsoup.parse(html);
            if (docPortal == null) {
                publishProgress(ERROR_DOWNLOAD_HTML);
                downloadRosterFail = true;
            }
            else {
                // any mode other than "0" downloads 7 days in one page
                if (!downloadMode.equals("0")) {
                    htmlSchedule = html;
                    publishProgress(PROGRESS_DOWNLOAD_SUCCESS);
                } else {
                    // In mode "0" the index chooses the slot. Index 1 stores and requests block 2.
                    // Index 2 stores and then either requests block 3 (month-aligned) or finishes
                    // (rolling, two 28-day blocks). Index 3 stores and finishes. Any other index
                    // is ignored.
                    switch (Integer.parseInt(index)) {
                        case 1:
                            htmlSchedule = html;
                            downloadSchedule2();
                            break;
                        case 2:
                            htmlSchedule2 = html;
                            if (downloadFrom1st) {
                                downloadSchedule3();
                            } else {
                                publishProgress(PROGRESS_DOWNLOAD_SUCCESS);
                            }
                            break;
                        case 3:
                            htmlSchedule3 = html;
                            publishProgress(PROGRESS_DOWNLOAD_SUCCESS);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Uses a day-first pattern by default and month-first for QXE and GTI, in UTC so it matches
     * the UTC calendars here. A new instance is made on each call because SimpleDateFormat keeps
     * mutable state.
     */
    private SimpleDateFormat getAirlineDateFormat(String companyId){
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        if ("QXE".equals(companyId) || "GTI".equals(companyId)){
            df = new SimpleDateFormat("MM/dd/yyyy");
        }
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df;
    }

    /**
     * Reads the day field from a string made by getAirlineDateFormat: characters 0-1 for
     * dd/MM/yyyy, or 3-4 for MM/dd/yyyy. Given a month's last day with dd = 30, it returns 30,
     * which is that month's length.
     */
    private int getCurrentDateFromDate(String currentDate){
        String date ;
        if ("QXE".equals(companyId) || "GTI".equals(companyId)){
            date = currentDate.substring(3, 5);
        }else{
            date = currentDate.substring(0, 2);
        }
        return Integer.parseInt(date);
    }

    /**
     * Page-finished state machine for PTI. Each branch recognises one step by its URL, and the
     * branches are tested in order, so the first match wins.
     */
    private void downloadPrivatAir(String url){
        if (!isCancel) {
            if (url.equals(mAirline.getLoginURL() + "/")){
                // On the login host root, checkAuthen inspects the page to choose a form login or
                // a Basic-auth retry.
                mWeb.loadUrl("javascript:window.HTMLOUT.checkAuthen('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
            else if (url.contains("wtouch.exe/index?MAC=")){//Log in with account and password
                String contentJs = null;
                try {
                    // The asset script has param1 and param2 placeholders, which are replaced with
                    // the escaped account and password before injection. An IOException is only
                    // printed, and then no script is injected.
                    contentJs = readAsset("javascrip/PrivatAirLoginAIMS.js");
                    contentJs = contentJs.replace("param1", escapeJs(account)).replace("param2", escapeJs(password));
                    loadUrl("javascript:"+contentJs);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if (url.equals("https://" + Uri.encode(extraAccount) + ":" + Uri.encode(extraPassword) + "@aimwb.ptiworld.net/")){//Check extra password
                // Reached when the Basic-auth URL built by loginAuthenticationPopupPrivatAir
                // finishes with a trailing slash. The credentials are Uri.encoded the same way
                // here so that the strings can match.
                mWeb.loadUrl("javascript:window.HTMLOUT.checkLoginEx('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else if (url.contains("wtouch.exe/verify")) {//Check valid account or password
                // This page holds the form login result.
                mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else if (url.contains("perinfo.exe/index") && !isDirectLogin){
                // Starts block 1 once the personal info page loads after login, unless login is
                // direct.
                downloadSchedule1();
            } else if (url.contains("cal1") && currentSchedule == 1) {
                // Every crwsche request carries "cal1=" in its URL, so its page lands here.
                // currentSchedule tells the bridge which block it is, and getScheduleLink then
                // loads the frame.
                mWeb.loadUrl("javascript:window.HTMLOUT.getScheduleLink('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','1');");
            } else if (url.contains("cal1") && currentSchedule == 2) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getScheduleLink('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','2');");
            }
            else if (url.contains("cal1") && currentSchedule == 3) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getScheduleLink('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','3');");
            }
            else if (url.contains("HCAAWEIEW") && currentSchedule == 1) {
                // This is the frame page holding the roster for the current block, and its HTML
                // goes to getSchedule.
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','1');");
            }
            else if (url.contains("HCAAWEIEW") && currentSchedule == 2) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','2');");
            }
            else if (url.contains("HCAAWEIEW") && currentSchedule == 3) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','3');");
            }
        }
    }

    /**
     * Same state machine as downloadPrivatAir, used for BMR; only the hosts and the report page
     * prefix differ.
     */
    private void downloadBMIRegional(String url){
        if (!isCancel) {
            if (url.equals(mAirline.getLoginURL() + "/")){
                mWeb.loadUrl("javascript:window.HTMLOUT.checkAuthen('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
            else if (url.contains("wtouch.exe/index?MAC=")){//Log in with account and password
                String contentJs = null;
                try {
                    contentJs = readAsset("javascrip/PrivatAirLoginAIMS.js");
                    contentJs = contentJs.replace("param1", escapeJs(account)).replace("param2", escapeJs(password));
                    loadUrl("javascript:"+contentJs);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if (url.equals("https://" + Uri.encode(extraAccount) + ":" + Uri.encode(extraPassword) + "@www.bmiregionalcrew.com/")){//Check extra password
                // Reached when the Basic-auth URL from loginAuthenticationPopupBMIRegional
                // finishes with a trailing slash.
                mWeb.loadUrl("javascript:window.HTMLOUT.checkLoginEx('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else if (url.contains("wtouch.exe/verify")) {//Check valid account or password
                mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else if (url.contains("perinfo.exe/index") && !isDirectLogin){
                downloadSchedule1();
            } else if (url.contains("cal1") && currentSchedule == 1) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getScheduleLink('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','1');");
            } else if (url.contains("cal1") && currentSchedule == 2) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getScheduleLink('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','2');");
            }
            else if (url.contains("cal1") && currentSchedule == 3) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getScheduleLink('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','3');");
            }
            else if (url.contains("https://www.bmiregionalcrew.com/rep/") && currentSchedule == 1) {
                // A report page URL not already caught by the cal1 branches is treated as the
                // schedule frame for the current block.
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','1');");
            }
            else if (url.contains("https://www.bmiregionalcrew.com/rep/") && currentSchedule == 2) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','2');");
            }
            else if (url.contains("https://www.bmiregionalcrew.com/rep/") && currentSchedule == 3) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','3');");
            }
        }
    }

    /**
     * Page-finished state machine for FCM and BEE. They log in through an extranet form and a
     * single sign-on step before reaching the same schedule pages as the other IDs.
     */
    private void downloadFlyBe(String url) {
        if (!isCancel) {
            //open login page
            if (url.equals("https://www.extranet.flybe.com/auth/")) {
                // Once the login page has finished loading, the credentials form is posted.
                sendPostRequest();
            }else if (url.contains("/auth/forbidden.html")) {//login fail
                // The forbidden page means the extranet rejected the credentials.
                endDownload(ERROR_LOGIN_EXTRANET);
            }//login success and open app
            else if (url.equals("https://www.extranet.flybe.com/apps/")) {
                // The single sign-on app id depends on the ID: FCM and BEE each pass their own
                // appid value.
                if ("FCM".equals(companyId)){
                    mWeb.loadUrl("https://www.extranet.flybe.com/apps/sso.php?appid=FIMS");
                }else{
                    mWeb.loadUrl("https://www.extranet.flybe.com/apps/sso.php?appid=AIMS");
                }
                publishProgress(PROGRESS_LOGIN_NORMAL);
            }
            //after login go to schedule page
            else if (url.contains("perinfo.exe/index") && !isDirectLogin) {
                airlineBaseUrl = url.split("/")[0] + "//" + url.split("/")[2];
                publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_1);
                downloadSchedule1();
            } else if (url.contains("cal1") && currentSchedule == 1) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getScheduleLink('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','1');");
            } else if (url.contains("cal1") && currentSchedule == 2) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getScheduleLink('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','2');");
            }
            else if (url.contains("cal1") && currentSchedule == 3) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getScheduleLink('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','3');");
            }
            else if (url.contains("/rep/") && currentSchedule == 1) {
                // Any "/rep/" URL not caught by the cal1 branches is treated as the report frame.
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','1');");
            }
            else if (url.contains("/rep/") && currentSchedule == 2) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','2');");
            }
            else if (url.contains("/rep/") && currentSchedule == 3) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>','3');");
            }
        }
    }

    /**
     * Builds the crwsche request: cal1 is the start date in the airline's format, nDays is the
     * number of days, and times_format comes from getTimeModeDownload. For example, block 1 of a
     * rolling download asks for 28 days from today. The URL is recorded in baseUrl, baseUrl2 or
     * baseUrl3 by block. The parameter shadows the field of the same name.
     */
    private void doCRWSCHE(String currentDate, String totalDays, int currentSchedule){
        String downloadScheduleUrl;
        if ("PTI".equals(companyId)) {
            downloadScheduleUrl = airlineBaseUrl+"/wtouch/perinfo.exe/crwsche?cal1=" + currentDate + "&nDays=" + totalDays + "&times_format=" + getTimeModeDownload();
        } else if ("BEE".equals(companyId) || "FCM".equals(companyId)){
            downloadScheduleUrl = airlineBaseUrl+"/wtouch/perinfo.exe/crwsche?CHK=&CR=&UNO=&EXITBTN=&VER=&Published=0&cal1=" + currentDate + "&nDays=" + totalDays + "&times_format=" + getTimeModeDownload();
        }else {
            downloadScheduleUrl = airlineBaseUrl+"/wtouch/perinfo.exe/crwsche?CHK=&CR=&UNO=&EXITBTN=&VER=&Published=0&cal1=" + currentDate + "&nDays=" + totalDays + "&times_format=" + getTimeModeDownload();
        }
        // The load is posted to the UI thread because this method is also reached from bridge
        // callbacks.
        loadUrl(downloadScheduleUrl);
        switch (currentSchedule){
            case 1:
                baseUrl = downloadScheduleUrl;
                break;
            case 2:
                baseUrl2 = downloadScheduleUrl;
                break;
            case 3:
                baseUrl3 = downloadScheduleUrl;
                break;
        }
    }

    /**
     * Continues from where downloadSchedule1 left c. When month-aligned, c sits on the first
     * month's last day, so +1 day is the 1st of the next month, and +1 month −1 day is that
     * month's last day; from 31 January it requests 1 February for 28 or 29 days. When rolling, c
     * is today and +28 days is the day after block 1 ends.
     */
    private void downloadSchedule2() {
        currentSchedule = 2;
        if (downloadFrom1st) {
            publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_2);
            c.add(Calendar.DATE, 1);
            String startDateblog2 = getAirlineDateFormat(companyId).format(c.getTime());

            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DATE, -1);
            String endDateBlog2 = getAirlineDateFormat(companyId).format(c.getTime());
            end = getCurrentDateFromDate(endDateBlog2);
            String dateOffsetBlog2 = String.valueOf(end);

            doCRWSCHE(startDateblog2, dateOffsetBlog2, 2);
        }else{
            publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_2);
            c.add(Calendar.DATE, 28);
            String startNextBlogDate = getAirlineDateFormat(companyId).format(c.getTime());
            doCRWSCHE(startNextBlogDate, String.valueOf(28), 2);
        }
    }

    /**
     * Only reached in month-aligned mode. It repeats block 2's step from the last day of block 2's
     * month; from the last day of February it requests 1 March for 31 days.
     */
    private void downloadSchedule3() {
        currentSchedule = 3;
        publishProgress(PROGRESS_DOWNLOAD_SCHEDULE_3);
        c.add(Calendar.DATE, 1);
        String startDateBlog3 = getAirlineDateFormat(companyId).format(c.getTime());

        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DATE, -1);
        String endDateBlog3 = getAirlineDateFormat(companyId).format(c.getTime());
        end = getCurrentDateFromDate(endDateBlog3);
        String dateOffsetBlog3 = String.valueOf(end);
        doCRWSCHE(startDateBlog3, dateOffsetBlog3, 3);
    }

    /**
     * In 7-day mode a single 7-day block from today is fetched, and getSchedule finishes after it.
     */
    private void download7day(){
        c = (Calendar) currentCalendar.clone();
        String currentDate = getAirlineDateFormat(companyId).format(c.getTime());
        doCRWSCHE(currentDate, String.valueOf(7), 1);
    }

    /**
     * Starts block 1 and resets c from currentCalendar, which the later blocks depend on. Mode "0"
     * month-aligned asks from the 1st of this month for the month's length (30 for April). Mode
     * "0" rolling asks from today for 28 days. Other modes use download7day.
     */
    @SuppressWarnings("ConstantConditions")
    public void downloadSchedule1() {
        currentSchedule = 1;
        if (downloadMode.equals("0")) {
            if (downloadFrom1st) {
                c = (Calendar) currentCalendar.clone();
                c.set(Calendar.DATE, 1);
                String currentDate = getAirlineDateFormat(companyId).format(c.getTime());

                // Moving to the 1st first keeps the month add from clamping. The 1st plus one
                // month minus one day is always the month's last day: 1 April becomes 1 May, then
                // 30 April.
                c.add(Calendar.MONTH, 1);
                c.add(Calendar.DATE, -1);
                String endDate = getAirlineDateFormat(companyId).format(c.getTime());

                end = getCurrentDateFromDate(endDate);

                String dateOffset = String.valueOf(end);

                doCRWSCHE(currentDate, dateOffset, 1);
            } else {
                c = (Calendar) currentCalendar.clone();
                String currentDate = getAirlineDateFormat(companyId).format(c.getTime());

                doCRWSCHE(currentDate, String.valueOf(28), 1);
            }
        } else {
            download7day();
        }
        // Stamps today's date for file names. The shared DB_DATE_FORMAT is cloned because
        // setTimeZone would otherwise change it for every other user.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mCurrentDate = simpleDateFormat.format(calendar.getTime());
        labDateNow = mCurrentDate;
    }

    /**
     * Retries the BMR host with HTTP Basic credentials, both in the URL authority and in an
     * Authorization header. Uri.encode keeps characters such as '@' or ':' in the credentials from
     * breaking the URL.
     */
    private void loginAuthenticationPopupBMIRegional(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String urlString = "https://" + Uri.encode(extraAccount) + ":" + Uri.encode(extraPassword) + "@www.bmiregionalcrew.com";
                // Create an HTTP Basic Auth Header
                Map<String, String> extraHeaders = new HashMap<String, String>();
                // The header value is "Basic " plus the Base64 of "account:password", with the
                // bytes taken in the platform default charset.
                extraHeaders.put("Authorization", "Basic " + Base64.encode((extraAccount + ":" + extraPassword).getBytes()));
                mWeb.loadUrl(urlString, extraHeaders);
            }
        });
    }

    /**
     * Same Basic-auth retry, for the PTI host.
     */
    private void loginAuthenticationPopupPrivatAir(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String urlString = "https://" + Uri.encode(extraAccount) + ":" + Uri.encode(extraPassword) + "@aimwb.ptiworld.net";
                // Create an HTTP Basic Auth Header
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Authorization", "Basic " + Base64.encode((extraAccount + ":" + extraPassword).getBytes()));
                mWeb.loadUrl(urlString, extraHeaders);
            }
        });
    }

    /**
     * Posts the extranet login form with the URL-encoded staff number, password and matrixA1Code
     * as the grid answer at row 1, column 1. It is called from onPageFinished, so it already runs
     * on the UI thread.
     */
    private void sendPostRequest() {
        String postUrl = "https://www.extranet.flybe.com/auth/login.php";
        String postData = "staffnum=" + Uri.encode(account) + "&password=" + Uri.encode(password) + "&magictxt=" + Uri.encode(matrixA1Code) + "&magicrow=1&magiccol=1";
        mWeb.postUrl(postUrl, EncodingUtils.getBytes(postData, "BASE64"));
    }

    /**
     * Loads the url, which holds the extranet account and password, only into a page of the
     * airline's login host
     */
    private void loadUrlOnLoginHost(final String url) {
        // Posted to the UI thread, so the host check runs at load time. If no page is shown (null
        // URL), the script is dropped.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String shown = mWeb.getUrl();
                if (shown != null && Uri.parse(mAirline.getLoginURL()).getHost().equals(Uri.parse(shown).getHost())) {
                    mWeb.loadUrl(url);
                }
            }
        });
    }

    /**
     * The WebView is driven from the UI thread and bridge callbacks run on another thread, so
     * every load from them goes through here.
     */
    private void loadUrl(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWeb.loadUrl(url);
            }
        });
    }

    /**
     * Interruption and stop both mark the download FINISHED; only the interrupted path also runs
     * the superclass handling.
     */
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

    /**
     * save html to external storage
     * @param index : index of download
     */
    private String saveHtml(int index) {
        // Writes the block's HTML to "<external files dir>/html/<mCurrentDate> - <companyId> -
        // <company name><index>.html" and returns it. Returns "" without writing for a direct
        // login, a block never downloaded, an index outside 1 to 3, or a failed write.
        String filePath;
        String content = "";
        if(isDirectLogin){
            return "";
        }
        try {
            switch (index) {
                case 1:
                    if (htmlSchedule != null) {
                        filePath = mActivity.getExternalFilesDir(null) + "/html/" + mCurrentDate + " - " + companyId + " - "
                                + mAirline.getCompanyName() + String.valueOf(index) + ".html";
                        content = htmlSchedule;
                        FileUtils.writeStringToFile(new File(filePath), content);
                    }
                    break;
                case 2:
                    if (htmlSchedule2 != null) {
                        filePath = mActivity.getExternalFilesDir(null) + "/html/" + mCurrentDate + " - " + companyId + " - "
                                + mAirline.getCompanyName() + String.valueOf(index) + ".html";
                        content = htmlSchedule2;
                        FileUtils.writeStringToFile(new File(filePath), content);
                    }
                    break;
                case 3:
                    if (htmlSchedule3 != null) {
                        filePath = mActivity.getExternalFilesDir(null) + "/html/" + mCurrentDate + " - " + companyId + " - "
                                + mAirline.getCompanyName() + String.valueOf(index) + ".html";
                        content = htmlSchedule3;
                        FileUtils.writeStringToFile(new File(filePath), content);
                    }
                    break;
            }
            // Reset after the switch whether or not a file was written, but skipped when the write
            // throws.
            HtmlViewFragment.mLastViewHtml = -1;
        } catch (IOException e) {
            e.printStackTrace();
            content = "";
        }
        return content;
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
     * These getters return null for a block that was not fetched, such as blocks 2 and 3 in 7-day
     * mode.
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

    /**
     * Completion also marks the download FINISHED.
     */
    @Override
    public void onPostExecuteDownload() {
        statusDownload = AsyncTask.Status.FINISHED;
    }
}
