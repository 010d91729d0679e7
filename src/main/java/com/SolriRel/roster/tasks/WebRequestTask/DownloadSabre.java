/*
 * Logs in to a CWP web portal inside a WebView and captures the roster page HTML for the company
 * whose ID is HFY, AZU or JST. doDownloadBackground clears the session, loads the login URL,
 * registers LoadListener as the JavaScript object HTMLOUT and installs a client whose
 * onPageFinished routes each finished URL to a per-company handler. Each handler injects a login
 * script on the first login page, and on later pages runs JavaScript that passes the page markup
 * back to LoadListener. LoadListener checks for login errors, follows the schedule link and stores
 * the schedule, which saveHtmlToExteralStorage and getHtml1Blog1 then read.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

import android.net.http.SslError;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.SolriRel.roster.widgets.SSLTolerentWebViewClient;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import org.apache.commons.io.FileUtils;
import org.holoeverywhere.app.Activity;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DownloadSabre extends DownloadPortal {

    /**
     * Relative link to the schedule page, filled only for AZU by getRoster; it is not reset
     * between downloads, so an earlier value survives when no menu link matches.
     */
    private String scheduleLink = "";
    private Activity mActivity;
    private WebView mWeb;
    /**
     * Whole schedule page as accepted by getSchedule; it stays null until a schedule passes the
     * date check.
     */
    private String htmlSchedule;
    private String urlPortal;
    private String companyId;

    /**
     * Set once the login script has been queued, so a second arrival on the login page is treated
     * as the portal returning there, which is when checkLogin looks for the error text.
     */
    private boolean isLogin;

    public boolean isDirectLogin() {
        return isDirectLogin;
    }

    public void setIsDirectLogin(boolean isDirectLogin) {
        this.isDirectLogin = isDirectLogin;
    }

    /**
     * The WebView is supplied by the caller and reused for the whole session.
     */
    public DownloadSabre(Activity activity, WebView web) {
        super(activity);
        this.mActivity = activity;
        this.mStartLoginLog = mActivity.getResources().getString(R.string.fragment_download_log_login_start_crew);
        this.mWeb = web;
    }

    @Override
    protected void doDownloadBackground() {
        // The company code comes from shared preferences, but the handler choice below uses
        // mAirline's company ID.
        mCodeAirline = StorageUtils.getStringFromSharedPref(mActivity, "pref_company");
        this.statusDownload = AsyncTask.Status.RUNNING;

        companyId = mAirline.getCompanyID();

        // Resets the login flag so a repeated download injects the login script again.
        isLogin = false;

        Log.d("download", "do login...");
        publishProgress(PROGRESS_LOGIN_NORMAL);

        // History, all cookies and the cache are cleared so a session left by an earlier run does
        // not carry over into this login.
        mWeb.clearHistory();
        CookieSyncManager.createInstance(mActivity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        mWeb.clearCache(true);
        mWeb.loadUrl(mAirline.getLoginURL());
        // Registered under HTMLOUT, the name every injected javascript: URL below calls back into.
        mWeb.addJavascriptInterface(new LoadListener(), "HTMLOUT");

        mWeb.setWebViewClient(new SSLTolerentWebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Runs for every page that finishes loading; a company ID other than the three
                // listed does nothing here.
                if("HFY".equals(companyId)){
                    downloadHiflyPortugal(url);
                } else if("AZU".equals(companyId)){
                    downloadAzulBrazillian(url);
                } else if("JST".equals(companyId)){
                    downloadJetstarAustralia(url);
                }
            }
        });
    }

    /**
     * AZU flow keyed on the finished URL: the first login page gets the credentials, a second
     * login page is checked for an error, the default page (skipped on direct login) is read by
     * getRoster, and any URL containing EMPNO is the schedule page for getSchedule. Nothing runs
     * once isCancel is set.
     */
    private void downloadAzulBrazillian(String url) {
        if (!isCancel) {
            if (url.contains("CWP_WA/CWPLogin.aspx?") && !isLogin) {
                try {
                    // The asset script holds the placeholders param1 and param2, which are
                    // replaced by the account and password after DownloadAIMS.escapeJs.
                    String script = readAsset("javascrip/AzulBrazil.js");
                    script = script.replace("param1", DownloadAIMS.escapeJs(account)).replace("param2", DownloadAIMS.escapeJs(password));
                    loadUrl("javascript:" + script);
                    // If reading the asset throws, this line is skipped and isLogin stays false.
                    isLogin = true;
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } else if (url.contains("CWP_WA/CWPLogin.aspx?") && isLogin) {
                // Sends the whole html element's markup to checkLogin so its text can be searched
                // on the Java side.
                mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else if (url.contains("CWP_WA/CWP_Default.aspx") && !isDirectLogin) {
                publishProgress(PROGRESS_DOWNLOAD_ROSTER);
                mWeb.loadUrl("javascript:window.HTMLOUT.getRoster('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else if (url.contains("EMPNO")) {
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        }
    }

    /**
     * HFY flow: the login page is matched on its full address, and CWP_RosterTW.aspx goes straight
     * to getSchedule with no menu step.
     */
    private void downloadHiflyPortugal(String url) {
        if (!isCancel) {
            if (url.contains("http://www.cpti.pt/CWP_WA/CWPLogin.aspx?") && !isLogin) {
                try {
                    String script = readAsset("javascrip/HiflyPortugal.js");
                    script = script.replace("param1", DownloadAIMS.escapeJs(account)).replace("param2", DownloadAIMS.escapeJs(password));
                    loadUrl("javascript:" + script);
                    isLogin = true;
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } else if (url.contains("http://www.cpti.pt/CWP_WA/CWPLogin.aspx?") && isLogin) {
                mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else if (url.contains("CWP_RosterTW.aspx") && !isDirectLogin) {
                publishProgress(PROGRESS_DOWNLOAD_ROSTER);
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        }
    }

    /**
     * JST flow: the same steps as HFY with its own login address, reading the same script asset as
     * the HFY handler.
     */
    private void downloadJetstarAustralia(String url) {
        if (!isCancel) {
            if (url.contains("https://roc.jetstar.com/CWP_WA/CWPLogin.aspx?") && !isLogin) {
                try {
                    String script = readAsset("javascrip/HiflyPortugal.js");
                    script = script.replace("param1", DownloadAIMS.escapeJs(account)).replace("param2", DownloadAIMS.escapeJs(password));
                    loadUrl("javascript:" + script);
                    isLogin = true;
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } else if (url.contains("https://roc.jetstar.com/CWP_WA/CWPLogin.aspx?") && isLogin) {
                mWeb.loadUrl("javascript:window.HTMLOUT.checkLogin('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else if (url.contains("CWP_RosterTW.aspx") && !isDirectLogin) {
                publishProgress(PROGRESS_DOWNLOAD_ROSTER);
                mWeb.loadUrl("javascript:window.HTMLOUT.getSchedule('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        }
    }


    /**
     * Posts the load to the UI thread, since LoadListener methods call this from the WebView's
     * JavaScript bridge thread and WebView calls belong on the UI thread.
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
    public void onStopDownload() {
    }

    @Override
    public void onInterruptedDownload() {
        super.onInterruptedDownload();
    }

    /**
     * Receives page markup from the injected JavaScript, parses it with Jsoup and either ends the
     * download with an error code, loads the next page or reports success.
     */
    class LoadListener {
        @JavascriptInterface
        public void getRoster(String html) {
            Document doc = Jsoup.parse(html);

            // When several enabled menu links contain EMPNO, the last one wins because each match
            // overwrites scheduleLink.
            Elements rosterLink = doc.getElementsByClass("menuEnabled");


            if ("AZU".equals(companyId)) {
                int size = rosterLink.size();
                for (int i = 0; i < size; i++) {
                    String currentLink = rosterLink.get(i).attr("href");
                    if (currentLink.contains("EMPNO")) {
                        scheduleLink = currentLink;
                    }
                }
            }

            // If any anchor in the first table row has the class menuActive, the download ends
            // with ERROR_COMPULSORY instead of following the schedule link.
            if (doc.getAllElements().get(0).getElementsByTag("tr").get(0).getElementsByTag("a").hasClass("menuActive")) {
                endDownload(ERROR_COMPULSORY);

            } else if ("AZU".equals(companyId)) {

                // The new URL contains EMPNO because scheduleLink did, so when it finishes the AZU
                // handler passes that page to getSchedule.
                loadUrl("https://sistemas.voeazul.com.br/CWP_WA/" + scheduleLink);
            }

        }

        @JavascriptInterface
        public void checkLogin(String html) {
            Document doc = Jsoup.parse(html);

            // Only the error text is detected; a successful login gives no callback and the flow
            // continues when the next page finishes.
            if ("HFY".equals(companyId) || "JST".equals(companyId)) {
                if (doc.text().contains("Invalid username or password")) {
                    endDownload(ERROR_LOGIN_FAIL);
                }
            } else if ("AZU".equals(companyId)) {
                if (doc.text().contains("Invalid username or password")) {
                    endDownload(ERROR_LOGIN_FAIL);
                }
            }
        }

        @JavascriptInterface
        public void getSchedule(String html) {
            Document docPortal = Jsoup.parse(html);
            // A page without the _labDateNow element is not accepted as a schedule and ends with
            // ERROR_DOWNLOAD_HTML.
            if (docPortal != null && docPortal.getElementById("_labDateNow") != null) {

                DownloadSabre.this.labDateNow = docPortal.getElementById("_labDateNow").text();
                urlPortal = mAirline.getLoginURL();
                // Keeps the login URL up to its last slash, e.g. .../CWP_WA/CWPLogin.aspx?x gives
                // .../CWP_WA/, so baseUrl becomes .../CWP_WA/CWP_RosterTW.aspx.
                urlPortal = urlPortal.substring(0, urlPortal.lastIndexOf('/') + 1);
                baseUrl = urlPortal + "CWP_RosterTW.aspx";

                try {

                    // The label length picks the input pattern: 12 characters uses the MAROC
                    // format, 13 the JET format, and any other length keeps the raw label text.
                    if (DownloadSabre.this.labDateNow.length() == 12) {
                        DownloadSabre.this.labDateNow = DateFormat.DB_DATE_FORMAT_LOCAL_ENG.format(DateFormat.SABRE_DATE_FORMAT_MAROC_TIME.parse(DownloadSabre.this.labDateNow));

                    } else if (DownloadSabre.this.labDateNow.length() == 13) {
                        DownloadSabre.this.labDateNow = DateFormat.DB_DATE_FORMAT_LOCAL_ENG.format(DateFormat.SABRE_DATE_FORMAT_JET_TIME.parse(DownloadSabre.this.labDateNow));
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                    // A parse failure ends the download before htmlSchedule is set, so no success
                    // is reported.
                    endDownload(ERROR_DOWNLOAD_HTML);
                    return;
                }

                // Stored before the success progress is published so the save step finds the page.
                htmlSchedule = html;
                publishProgress(PROGRESS_DOWNLOAD_SUCCESS);
            } else {
                endDownload(ERROR_DOWNLOAD_HTML);
            }
        }
    }

    @Override
    public AsyncTask.Status getStatusDownload() {
        return statusDownload;
    }

    @Override
    protected String saveHtmlToExteralStorage() {
        // Returns the saved html, or an empty string for a direct login or a failed write.
        String html = "";
        if (isDirectLogin) {
            html = "";
        }else {
            try {
                html = htmlSchedule;
                // Name joins the formatted date, company ID and company name with " - " in the
                // html folder of the external files directory; a later download with the same
                // values overwrites the file.
                String path = mActivity.getExternalFilesDir(null) + "/html/" + labDateNow + " - " + mAirline.getCompanyID() + " - " + mAirline.getCompanyName() + ".html";
                FileUtils.writeStringToFile(new File(path), html);
                // Resets the viewer's last-viewed value to -1 after a new page is written.
                HtmlViewFragment.mLastViewHtml = -1;
            } catch (IOException e) {
                e.printStackTrace();
                html = "";
            }
        }

        return html;
    }

    /**
     * Only one page is captured, so the second and third html slots return null.
     */
    @Override
    protected String saveHtml2ToExteralStorage() {
        return null;
    }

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
        return null;
    }

    @Override
    protected String getHtml1Blog3() {
        return null;
    }

    @Override
    public void onPostExecuteDownload() {
        // getStatusDownload reports this FINISHED value afterwards.
        this.statusDownload = AsyncTask.Status.FINISHED;
    }
}
