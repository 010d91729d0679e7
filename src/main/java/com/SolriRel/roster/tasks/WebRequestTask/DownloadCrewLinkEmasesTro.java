/*
 * Logs into a crew web portal inside a WebView and scrapes roster HTML from it, driven by
 * page-load events rather than sequential code. doDownloadBackground resets the per-run flags,
 * clears cookies and cache, loads the login URL and installs a client whose onPageFinished routes
 * each finished URL by substring to one step. A step either injects a login script or runs
 * JavaScript that hands the page HTML back to a LoadListener method. Those methods parse the HTML
 * with Jsoup, collect roster links and choose the next URL. At the end they set htmlSchedule,
 * baseUrl and labDateNow and publish success, with the fields of this object carrying state
 * between steps.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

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
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.SolriRel.roster.widgets.SSLTolerentWebViewClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.holoeverywhere.app.Activity;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DownloadCrewLinkEmasesTro extends DownloadPortal {
    /**
     * Set once roster pages are being fetched one by one; while true, any finished page matching
     * none of the routed URL patterns has its body appended through appendHtml.
     */
    private boolean isStartingCollect;

    /**
     * When true, the portal check on portal.jsp is skipped and saveHtmlToExteralStorage writes
     * nothing and returns an empty string.
     */
    public boolean isDirectLogin() {
        return isDirectLogin;
    }

    public void setIsDirectLogin(boolean isDirectLogin) {
        this.isDirectLogin = isDirectLogin;
    }

    /**
     * Lets displayroster.do be captured once per run; later finishes of that URL fall through to
     * the remaining checks.
     */
    private boolean isGetSchedule;
    /**
     * Set after the login script is injected; seeing the login page again afterwards is treated as
     * a failed login.
     */
    private boolean isLogin;

    /**
     * Compared with the stored pref_function value in doSomeCheck to pick the roster path; a value
     * matching none of the three leaves the portal page as it is.
     */
    private static final String FLIGHT_CREW = "1";
    private static final String CABIN_CREW = "2";
    private static final String OTHER = "0";
    private String function;
    /**
     * Roster hrefs relative to the statements base URL, gathered from the current menu and history
     * submenu pages and fetched in list order.
     */
    private ArrayList<String> rosterCollection;
    /**
     * Number of roster pages appended so far, which is also the index of the next one to load; for
     * three links it goes 0, 1, 2 and reaches 3 when collection ends.
     */
    private int numberURL;
    private String companyId;
    private Activity mActivity;
    private String scheduleLink = "";
    /**
     * History links from the history menu; only entries 0 and 1 are ever opened.
     */
    private ArrayList<String> historicalRosterArray;
    private WebView mWeb;
    private StringBuilder builder;
    /**
     * Ensures the second history entry is opened at most once, so the next submenu visit starts
     * collection instead of opening it again.
     */
    private boolean achievedRosterLoaded;
    /**
     * Result HTML: the whole roster page on the cabin path, or the concatenated bodies of every
     * roster page on the statements path.
     */
    private String htmlSchedule;

    /**
     * Keeps the activity for resources, preferences and UI-thread posting, and the WebView that
     * every step drives.
     */
    public DownloadCrewLinkEmasesTro(Activity mActivity, WebView mWeb) {
        super(mActivity);
        this.mActivity = mActivity;
        mStartLoginLog = mActivity.getResources().getString(R.string.fragment_download_log_login_start_crew);

        this.mWeb = mWeb;
    }

    /**
     * Resets every per-run flag and counter before starting, so a reused instance does not carry
     * links or progress from an earlier run; after the login URL is loaded, the download advances
     * only through page-finish callbacks.
     */
    @Override
    protected void doDownloadBackground() {

        mCodeAirline = StorageUtils.getStringFromSharedPref(mActivity, "pref_company");
        statusDownload = AsyncTask.Status.RUNNING;
        companyId = mAirline.getCompanyID();
        isGetSchedule = false;
        isLogin = false;
        isStartingCollect = false;
        achievedRosterLoaded = false;
        numberURL = 0;
        htmlSchedule = null;

        Log.d("download", "do login...");
        publishProgress(PROGRESS_LOGIN_NORMAL);

        // Cookies and cache are wiped so each run reaches the login page with no earlier session,
        // which the login-page checks below depend on.
        mWeb.clearView();
        CookieSyncManager.createInstance(mActivity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // Clear the cache
        mWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWeb.clearCache(true);
        mWeb.clearHistory();
        mWeb.clearCache(true);
        function = StorageUtils.getStringFromSharedPref(mActivity, "pref_function");
        mWeb.loadUrl(mAirline.getLoginURL());

        // Exposes LoadListener to page JavaScript as window.HTMLOUT, the name used by every
        // injected call below.
        mWeb.addJavascriptInterface(new LoadListener(), "HTMLOUT");
        mWeb.setWebViewClient(new SSLTolerentWebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load instead of proceeding with it.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only these two company IDs are routed; for any other ID, page finishes do
                // nothing.
                if ("BAW".equals(companyId) || "BAWC".equals(companyId)) {
                    downloadBritish(url);
                }
            }
        });
    }

    /**
     * Routes a finished URL by the first matching substring, so the order of checks matters: the
     * login checks come first, and the catch-all append runs only when nothing else matches and
     * collection is on. Once isCancel is set, every page is ignored.
     */
    private void downloadBritish(String url) {
        if (isCancel == false) {
            if (url.contains("baAuthnApp/Login.jsp?") && isLogin == false) {
                try {
                    String content;
                    // Portrait-only devices get one login script and others another; param1 and
                    // param2 are replaced with the JS-escaped account and password before
                    // injection.
                    if (mActivity.getResources().getBoolean(R.bool.portrait_only))
                        content = readAsset("javascrip/BritishAirwaysLogin.js").replace("param1", DownloadAIMS.escapeJs(account)).replace("param2", DownloadAIMS.escapeJs(password));
                    else
                        content = readAsset("javascrip/BritishAirwaysTabLogin.js").replace("param1", DownloadAIMS.escapeJs(account)).replace("param2", DownloadAIMS.escapeJs(password));
                    loadUrl("javascript:" + content);
                    isLogin = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("baAuthnApp/Login.jsp?") && isLogin == true) {
                // Returning to the login page after credentials were submitted means they were
                // rejected.
                endDownload(ERROR_LOGIN_FAIL);
            } else if (url.contains("portal.jsp") && isDirectLogin == false) {
                // Hands the whole portal HTML to doSomeCheck.
                mWeb.loadUrl("javascript:window.HTMLOUT.doSomeCheck('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else if (url.contains("displayroster.do") && isGetSchedule == false) {
                isGetSchedule = true;
                // The flag is set before the callback so a reload of the roster page is not
                // captured twice.
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else if (url.contains("currentmenu.do")) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getCurrentSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else if (url.contains("historymenu.do")) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getHistorySchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else if (url.contains("historysubmenu.do")) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getSubHistorySchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else if (isStartingCollect == true) {
                // Only the body is sent here, not a wrapped html element, because the pieces are
                // concatenated into one result.
                mWeb.loadUrl("javascript:window.HTMLOUT.appendHtml(document.body.innerHTML);");
            }
        }
    }


    /**
     * Methods annotated JavascriptInterface are called by page JavaScript on a WebView background
     * thread, so they navigate through loadUrl, which posts to the UI thread, and they share the
     * outer object's fields with the page-finish router.
     */
    class LoadListener {
        @JavascriptInterface
        public void appendHtml(String html) {
            // Ignores calls once every link is appended, such as from extra page finishes, so
            // nothing is added twice or read past the end of the list.
            if (numberURL < rosterCollection.size()) {
                numberURL++;
                if (htmlSchedule == null)
                    htmlSchedule = "" + html;
                else
                    htmlSchedule = new StringBuilder(htmlSchedule).append(html).toString();
                // With three links, the calls after pages 0 and 1 load pages 1 and 2; the third
                // call makes numberURL 3 and finishes.
                if (numberURL < rosterCollection.size()) {
                    loadUrl("https://crewlink.baplc.com/statements/" + rosterCollection.get(numberURL));
                } else {
                    isStartingCollect = false;
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // The shared format is cloned before its time zone is set, so the constant
                    // itself is left unchanged.
                    SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    baseUrl = "https://crewlink.baplc.com/statements/";
                    labDateNow = simpleDateFormat.format(calendar.getTime());
                    publishProgress(PROGRESS_DOWNLOAD_SUCCESS);
                }
            }
        }

        /**
         * Starts a fresh roster list from every href on the current menu containing ROSTERS in any
         * case, then moves on to the history menu whatever was found.
         */
        @JavascriptInterface
        public void getCurrentSchedule(String html) {
            Document doc = Jsoup.parse(html);
            if ("BAWC".equals(companyId) || "BAW".equals(companyId)) {
                rosterCollection = new ArrayList<>();
                String theRosterLink;
                int currentRosterLength;

                currentRosterLength = doc.getElementsByTag("a").size();
                for (int i = 0; i <= currentRosterLength - 1; i++) {
                    theRosterLink = doc.getElementsByTag("a").get(i).attr("href");
                    if (theRosterLink.toUpperCase().contains("Rosters".toUpperCase())) {
                        rosterCollection.add(theRosterLink);
                    }
                }
                String url = "https://crewlink.baplc.com/statements/historymenu.do";
                loadUrl(url);
            }
        }

        /**
         * Collects history hrefs the same way, then opens the first history entry; with no history
         * it starts collection at once, and with no roster links either it ends the download as
         * empty.
         */
        @JavascriptInterface
        public void getHistorySchedule(String html) {
            historicalRosterArray = new ArrayList<>();
            Document doc = Jsoup.parse(html);
            if ("BAWC".equals(companyId) || "BAW".equals(companyId)) {
                String theRosterLink;
                int currentRosterLength;

                currentRosterLength = doc.getElementsByTag("a").size();
                for (int i = 0; i <= currentRosterLength - 1; i++) {
                    theRosterLink = doc.getElementsByTag("a").get(i).attr("href");
                    if (theRosterLink.toUpperCase().contains("Rosters".toUpperCase()))
                        historicalRosterArray.add(theRosterLink);
                }

                if (historicalRosterArray.size() > 0) {
                    String url = "https://crewlink.baplc.com/statements/" + historicalRosterArray.get(0);
                    loadUrl(url);
                } else if (rosterCollection.size() > 0) {
                    isStartingCollect = true;
                    loadUrl("https://crewlink.baplc.com/statements/" + rosterCollection.get(numberURL));
                } else {
                    endDownload(HTML_EMPTY);
                }

            }
        }

        /**
         * Adds every href containing ROSTER in any case to the list already built from the current
         * menu, so each visit extends it rather than replacing it.
         */
        @JavascriptInterface
        public void getSubHistorySchedule(String html) {
            Document doc = Jsoup.parse(html);
            String theRosterLink;
            int currentRosterLength;

            currentRosterLength = doc.getElementsByTag("a").size();
            for (int i = 0; i <= currentRosterLength - 1; i++) {
                theRosterLink = doc.getElementsByTag("a").get(i).attr("href");
                if (theRosterLink.toUpperCase().contains("Rosters".toUpperCase()) || theRosterLink.toUpperCase().contains("Roster".toUpperCase())) {
                    rosterCollection.add(theRosterLink);
                }
            }
            // On the first submenu visit, history entry 1 is opened when there are at least two
            // entries. Otherwise (one entry, or the next visit), collection of every link gathered
            // so far starts at index numberURL.
            if (!achievedRosterLoaded && historicalRosterArray.size() > 1) {
                String historicalRostersString = "https://crewlink.baplc.com/statements/" + historicalRosterArray.get(1);
                loadUrl(historicalRostersString);
                achievedRosterLoaded = true;
            } else {
                // Start getting the other rosters
                if (rosterCollection.size() > 0) {
                    isStartingCollect = true;
                    loadUrl("https://crewlink.baplc.com/statements/" + rosterCollection.get(numberURL));
                } else {
                    endDownload(HTML_EMPTY);
                }
            }

        }

        /**
         * End point of the cabin path: if the page text contains the message that the staff number
         * is unknown, the run ends as empty; otherwise the page becomes the whole result.
         */
        @JavascriptInterface
        public void getSchedule(String html) {
            Document docPortal = Jsoup.parse(html);
            if (docPortal == null) {
                endDownload(ERROR_DOWNLOAD_HTML);
            } else if (docPortal.text().contains("Staff number doesnot exist in iFlightCrew system")) {
                endDownload(HTML_EMPTY);
            } else {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                baseUrl = "https://crewlink.baplc.com/ccroster/displayroster.do";
                labDateNow = simpleDateFormat.format(calendar.getTime());
                htmlSchedule = html;
                publishProgress(PROGRESS_DOWNLOAD_SUCCESS);
            }

        }

        /**
         * If the text includes the waiting message, nothing happens, and the check runs again only
         * when a portal page next finishes. Otherwise pref_function picks the cabin roster page or
         * the statements page, or ends the run with code -12 for OTHER.
         */
        @JavascriptInterface
        public void doSomeCheck(String html) {
            Document docPortal = Jsoup.parse(html);
            if (docPortal == null || !docPortal.text().contains("this may take a few seconds")) {
                if (CABIN_CREW.equals(function)) {
                    publishProgress(PROGRESS_DOWNLOAD_ROSTER);
                    loadUrl("https://crewlink.baplc.com/ccroster/displayroster.do");
                } else if (FLIGHT_CREW.equals(function)) {
                    publishProgress(PROGRESS_DOWNLOAD_ROSTER);
                    loadUrl("https://crewlink.baplc.com/statements/");
                } else if (OTHER.equals(function)) {
                    endDownload(-12);
                }
            }
        }
    }


    /**
     * Posts the navigation to the UI thread because WebView methods must run there and the
     * JavaScript callbacks do not.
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
    }

    @Override
    public void onStopDownload() {

    }

    /**
     * Reports RUNNING from the start of doDownloadBackground until onPostExecuteDownload sets
     * FINISHED.
     */
    @Override
    public AsyncTask.Status getStatusDownload() {
        return statusDownload;
    }

    /**
     * Writes htmlSchedule to html/<labDateNow> - <company ID> - <company name>.html under the
     * app's external files folder and returns it; on an IOException an empty string is returned
     * instead.
     */
    @Override
    protected String saveHtmlToExteralStorage() {
        String html;
        if (isDirectLogin) {
            html = "";
        } else {
            try {

                html = htmlSchedule;
                String path = mActivity.getExternalFilesDir(null) + "/html/" + labDateNow + " - "
                        + mAirline.getCompanyID() + " - " + mAirline.getCompanyName() + ".html";
                FileUtils.writeStringToFile(new File(path), html);
                // notify change to reload schedule file
                HtmlViewFragment.mLastViewHtml = -1;
            } catch (IOException e) {
                html = "";
                e.printStackTrace();
            }
        }

        return html;
    }

    @Override
    protected String saveHtml2ToExteralStorage() {
        return null;
    }

    @Override
    protected String saveHtml3ToExteralStorage() {
        return null;
    }


    /**
     * Only the first block carries content; the getters and save methods for the second and third
     * blocks return null.
     */
    @Override
    protected String getHtml1Blog1() {
        return htmlSchedule;
    }

    @Override
    protected String getHtml1Blog2() {
        return null;
    }

    @Override
    protected String getHtml1Blog3() {
        return null;
    }

    /**
     * Marks the download finished for getStatusDownload.
     */
    @Override
    public void onPostExecuteDownload() {
        statusDownload = AsyncTask.Status.FINISHED;
    }
}
