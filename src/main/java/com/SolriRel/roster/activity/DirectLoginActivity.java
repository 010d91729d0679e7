/*
 * Opens the selected company's crew portal in a WebView and signs in with the stored credentials,
 * so the user can browse the portal directly. onCreate loads the company record, reads and
 * decrypts the account and extranet passwords from shared preferences, clears cookies and cache,
 * and loads a start URL chosen by controller and company code. The WebViewClient's onPageFinished
 * drives the login. On each finished page it hands the WebView to a roster downloader task,
 * injects form-filling JavaScript, or has the page call the MY_JS or HTMLOUT bridge. setLoginInfo
 * then swaps in a narrower client for the pages after login. The fields account, password,
 * isLoginPost and isLoggedOut are shared by these callbacks and change how later pages are
 * handled, so the outcome depends on the order in which pages finish.
 */
package com.SolriRel.roster.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.SolriRel.roster.R;
import com.google.android.vending.licensing.util.Base64;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.CompanyDataAccess;
import com.SolriRel.roster.models.jsonmodel.Company;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadAIMS;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadCrewConnex;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadCrewLinkEmasesTro;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadCrewPortal;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadFOIP;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadMerlot;
import com.SolriRel.roster.tasks.WebRequestTask.DownloadSabre;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.AlertToast;
import com.SolriRel.roster.widgets.SSLTolerentWebViewClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ProgressBar;

/**
 * The views and the loading toast are set up only when a company with a controller is found. Every
 * callback registered in onCreate assumes that branch ran.
 */
public class DirectLoginActivity extends Activity {

    /**
     * The single WebView shared by all callbacks and handed to the downloader tasks. It stays null
     * when no company was found, which is why onBackPressed and onDestroy check it.
     */
    private WebView mWvContent;
    private WebSettings mWSettings;
    private ProgressBar mProgressBar;
    /**
     * Account from pref_aims_account. Every login path fills it in, both in injected scripts and
     * in POST bodies.
     */
    private String account;
    /**
     * Decrypted password. The AIMS branch may cut it to eight characters in place, so every later
     * injection and POST sees the shortened value.
     */
    private String password;
    /**
     * Extranet credentials default to the empty string when never stored. Only the extranet
     * branches of the AIMS controller use them.
     */
    private String extraAccount;
    private String extraPassword;
    private Company mAirline;
    /**
     * Set to true only after a form POST has been queued. In the TNT branch it decides whether a
     * finished CWPLogin.aspx page should trigger the viewstate POST or move on to the roster page.
     */
    private boolean isLoginPost;
    /**
     * Last __VIEWSTATE value reported by the page through the HTMLOUT bridge.
     */
    private String eViewState;
    private String eValidation;
    /**
     * Set to true once a page after login has been reached. While it is true, the CREWDOCK, IDPS
     * and default CWP branches of the start client reveal the WebView on any finished URL.
     */
    private boolean isLoggedOut;
    /**
     * Shown from the start of loading. It is cancelled when a page after login becomes visible or
     * when there is no network.
     */
    private AlertToast mToastLoading;
    private String companyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_login);

        // Locks the screen to portrait when the resource flag is set.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Show back home button
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Get company
        CompanyDataAccess airlineDataAccess = new CompanyDataAccess(this);
        try {
            // Looks up the company by the ID saved under pref_company. If an IOException is
            // thrown, mAirline stays null and only the choose-company toast appears.
            mAirline = airlineDataAccess.getCompanyByID(StorageUtils.getStringFromSharedPref(this, "pref_company"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Branch selection below is by controller string, so a company without a controller skips
        // the whole setup and falls through to the toast.
        if (mAirline != null && (mAirline == null || mAirline.getController() != null)) {
            mToastLoading = new AlertToast(this);
            mToastLoading.showToast();
            mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
            mWvContent = (WebView) findViewById(R.id.wv_content);
            // Clear cache when change login info
            mWvContent.clearView();
            mWvContent.clearHistory();
            // Cookies are removed so that a session from an earlier login is not reused.
            // CookieSyncManager is created before CookieManager is used, as older platform
            // versions require.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager =  CookieManager.getInstance();
            cookieManager.removeAllCookie();
            mWSettings = mWvContent.getSettings();
            // Clear cache when download schedules, force download web page from server
            mWSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Clear active view when change login info
            mWvContent.clearCache(true);
            // History and cookies are cleared a second time after the cache is cleared, so the
            // first page starts with no stored state.
            mWvContent.clearHistory();
            CookieManager.getInstance().removeAllCookie();
            // Get account
            account = StorageUtils.getStringFromSharedPref(this, "pref_aims_account");
            // Get password
            password = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(this, "pref_aims_password"));
            // Get Extra account
            extraAccount = StorageUtils.getStringFromSharedPref(this, "pref_extranet_account", "");
            // Get Extra password
            extraPassword = StorageUtils.getStringFromSharedPref(this, "pref_extranet_password", "");
            // Decode extra password
            extraPassword = SecurityUtils.decrypt(extraPassword);

            // Check state of internet connection
            if (!NetworkUtils.isHavingNetwork(this)) {
                // With no network, the progress bar is hidden, a dialog is shown and the toast is
                // cancelled. No page is loaded and no client is set.
                mProgressBar.setVisibility(View.INVISIBLE);
                AlertDialog alertDialog = new AlertDialog(this);
                alertDialog.createDialog(R.string.title_activity_direct_login,
                        R.string.dialog_no_internet_content).show();
                mToastLoading.cancelToast();
            } else {
                if ("PTI".equals(mAirline.getCompanyID())) {
                    // Only PTI lets scripts open windows by themselves. Multiple-window support
                    // stays off for every company.
                    mWvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                }
                mWSettings.setSupportMultipleWindows(false);
                if ("TVS".equals(mAirline.getCompanyID())) {
                    // TVS pages are requested with a fixed desktop browser user agent instead of
                    // the WebView default.
                    mWSettings.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36");
                }
                mWSettings.setJavaScriptEnabled(true);
                mWSettings.setSavePassword(false);
                mWSettings.setSaveFormData(false);
                // MY_JS lets injected scripts call back into setLoginInfo. HTMLOUT lets the TNT
                // login page hand its __VIEWSTATE to getEviewState.
                mWvContent.addJavascriptInterface(new JavaScriptInterface(this), "MY_JS");
                mWvContent.addJavascriptInterface(new LoadListener(), "HTMLOUT");

                // Runs for every page that finishes loading. The controller picks the branch, and
                // the downloader branches build a new task on each finished page, so each task
                // only sees the page currently shown.
                mWvContent.setWebViewClient(new SSLTolerentWebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (mAirline.getController().equals("MERLOT")) {

                            // MERLOT, CREWCONNEX, CREWPORTAL, FOIP, CREWLINK/EMAESTRO and some
                            // AIMS/CWP companies do not inject scripts here. They mark the task as
                            // a direct login and let it handle the current page.
                            DownloadMerlot downloadCrewconnex = new DownloadMerlot(DirectLoginActivity.this, mWvContent);
                            downloadCrewconnex.setIsDirectLogin(true);
                            downloadCrewconnex.downloadRoster();

                        } else if (mAirline.getController().equals("CREWCONNEX")) {

                            DownloadCrewConnex downloadCrewconnex = new DownloadCrewConnex(DirectLoginActivity.this, mWvContent);
                            downloadCrewconnex.setIsDirectLogin(true);
                            downloadCrewconnex.downloadRoster();

                        } else if (mAirline.getController().equals("CREWPORTAL")) {

                            DownloadCrewPortal downloadCrewPortal = new DownloadCrewPortal(DirectLoginActivity.this, mWvContent);
                            downloadCrewPortal.setIsDirectLogin(true);
                            downloadCrewPortal.downloadRoster();

                        } else if (mAirline.getController().equals("FOIP")) {

                            DownloadFOIP downloadFoip = new DownloadFOIP(DirectLoginActivity.this, mWvContent);
                            downloadFoip.setIsDirectLogin(true);
                            downloadFoip.downloadRoster();

                        } else if (mAirline.getController().equals("CREWDOCK")) {
                            // Two-step flow: the login page asks MY_JS to fill and submit the
                            // form, and the portal page, or any page once isLoggedOut is true,
                            // makes the WebView visible.
                            if ("https://www.crewdock.com/pport/web/Login".equals(url)) {
                                view.loadUrl("javascript:window.MY_JS.setLoginInfo();");
                            } else if ("https://crewdock.com/pport/web/Portal/Cabin%20Crew".equals(url) || isLoggedOut) {
                                // onPageFinished already runs on the UI thread, so runOnUiThread
                                // executes this Runnable immediately.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWvContent.setVisibility(View.VISIBLE);
                                        mToastLoading.cancelToast();
                                    }
                                });
                            }

                        } else if (mAirline.getController().equals("CREWLINK")
                                || mAirline.getController().equals("EMAESTRO")) {

                            DownloadCrewLinkEmasesTro download = new DownloadCrewLinkEmasesTro(DirectLoginActivity.this, mWvContent);
                            download.setIsDirectLogin(true);
                            download.downloadRoster();

                        } else if (mAirline.getController().equals("IDPS")) {
                            // The test is reversed: it passes when the fixed URL contains the
                            // current URL. One script covers both steps on that page. If
                            // memorable-word inputs exist, it writes one character per box; for
                            // example, a word of length 3 fills memWordInput0 to memWordInput2 and
                            // clicks sub. Otherwise it fills j_username and j_password.
                            if ("https://crewportal.thomson.co.uk/tom/auth/vb-auth.htm".contains(url)) {
                                // Get memorable word from pref
                                String memorableWord = StorageUtils.getStringFromSharedPref(DirectLoginActivity.this,
                                        "pref_memorable_word", "");
                                // Loop load memorable word
                                String javascript = "javascript:if(document.getElementById('memWordInput0')) { var str = '" + DownloadAIMS.escapeJs(memorableWord) + "'; " +
                                        "for (var i = 0; i < str.length; i++) {  " +
                                        "document.getElementById('memWordInput' + i).value = str.charAt(i);} " +
                                        "document.getElementById('sub').click(); } " +
                                        "else if(document.getElementById('j_username')) { document.getElementById('j_username').value='" + DownloadAIMS.escapeJs(account)
                                        + "';document.getElementById('j_password').value='" + DownloadAIMS.escapeJs(password)
                                        + "';document.getElementById('enter').click();}";
                                view.loadUrl(javascript);
                            } else if ("https://auth2.tui.de/ldap.login/index.asp?org=http%3A%2F%2Fintranet%2Ehlf%2Ede%2Fauthsrv%2Elogin%2Flogin%2Easp%3Forg%3D%252Fawca%252Ffg%252Easp%253Fid%253Dbqpu"
                                    .contains(url.substring(0, Math.min(20, url.length())))) {
                                view.loadUrl("javascript:window.MY_JS.setLoginInfo();");
                            } else if ("https://intranet.hlf.de/ca/c/hz/".equals(url) || isLoggedOut) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWvContent.setVisibility(View.VISIBLE);
                                        mToastLoading.cancelToast();
                                    }
                                });
                            }
                        } else if (mAirline.getController().equals("CWP")) {

                            // TNT sequence: the RSA dialog loads the default page with credentials
                            // in the URL, this branch then opens CWPLogin.aspx, and that page
                            // reports its __VIEWSTATE. getEviewState posts the form and sets
                            // isLoginPost, and the next finished login page moves on to the roster
                            // page.
                            if (mAirline.getCompanyID().equals("TNT")) {
                                if (url.contains("@secure.tay.be/TayApps/CWP_WA/CWP_Default.aspx")) {
                                    String urlCWPLogin = "https://secure.tay.be/TayApps/CWP_WA/CWPLogin.aspx";
                                    view.loadUrl(urlCWPLogin);
                                } else if (url.contains("CWPLogin.aspx") && !isLoginPost) {
                                    // First finish of the login page. The page passes its hidden
                                    // __VIEWSTATE value to HTMLOUT.getEviewState, which builds and
                                    // queues the POST.
                                    view.loadUrl("javascript:window.HTMLOUT.getEviewState(document.getElementById('__VIEWSTATE').value);");
                                } else if (url.contains("CWPLogin.aspx") && isLoginPost) {
                                    // The login page has finished again after the POST was queued,
                                    // so the default roster page is opened.
                                    String urlRoster = "https://secure.tay.be/TayApps/CWP_WA/CWP_Default.aspx";
                                    view.loadUrl(urlRoster);
                                }
                            } else if (mAirline.getCompanyID().equals("HFY") ||
                                    mAirline.getCompanyID().equals("AZU") ||
                                    mAirline.getCompanyID().equals("JST")) {
                                // HFY, AZU and JST are handed to the DownloadSabre task instead of
                                // using scripts.
                                DownloadSabre downloadSabre = new DownloadSabre(DirectLoginActivity.this, mWvContent);
                                downloadSabre.setIsDirectLogin(true);
                                downloadSabre.downloadRoster();
                            } else {
                                // The login page may sit directly under the login link or under a
                                // CWP_WA/ segment, so both forms are accepted before asking MY_JS
                                // to log in.
                                if ((mAirline.getLoginLink() + "CWPLogin.aspx").equals(url) ||
                                        (mAirline.getLoginLink() + "CWP_WA/CWPLogin.aspx").equals(url)) {
                                    view.loadUrl("javascript:window.MY_JS.setLoginInfo();");
                                } else if (((mAirline.getLoginURL()).substring(0, mAirline.getLoginURL().lastIndexOf("/") + 1)
                                        + "CWP_Default.aspx").equals(url) || isLoggedOut ||
                                        ((mAirline.getLoginURL()).substring(0, mAirline.getLoginURL().lastIndexOf("/") + 1)
                                                + "CWP_WA/CWP_Default.aspx").equals(url)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mWvContent.setVisibility(View.VISIBLE);
                                            mToastLoading.cancelToast();
                                        }
                                    });
                                }
                            }
                        } else if (mAirline.getController().equals("AIMS")) {
                            // For CMP and MMZ, a password of 11 characters becomes its first 8.
                            // This runs on every finished AIMS page, but it changes the field only
                            // the first time.
                            if ("CMP".equals(mAirline.getCompanyID()) || "MMZ".equals(mAirline.getCompanyID())) {
                                if (password.length() > 8) {
                                    password = password.substring(0, 8);
                                }
                            }

                            // For PTI, FCM and BEE, each finished page goes to DownloadAIMS. For
                            // BEE and FCM, the session began with the form POST made at startup.
                            if ("PTI".equals(mAirline.getCompanyID())
                                    || "FCM".equals(mAirline.getCompanyID())
                                    || "BEE".equals(mAirline.getCompanyID())) {
                                DownloadAIMS download = new DownloadAIMS(DirectLoginActivity.this, mWvContent);
                                download.setIsDirectLogin(true);
                                download.downloadRoster();
                            } else if (!mAirline.isExtranetLogin()) {
                                // Without extranet login, the login script fires only when the
                                // finished URL equals the login URL exactly. GFA fires it on every
                                // finished page.
                                if (mAirline.getLoginURL().equals(url)) {
                                    view.loadUrl("javascript:window.MY_JS.setLoginInfo();");
                                } else if ("GFA".equals(mAirline.getCompanyID())) {
                                    view.loadUrl("javascript:window.MY_JS.setLoginInfo();");
                                }
                            } else {
                                // Handle Extra net login
                                if (mAirline.getCompanyID().equals("AEE")) {
                                    // Steps in order: a launcher page calls WhlTransferToLogin,
                                    // the gateway form gets the extranet credentials, the
                                    // application tile inside the nested frames is followed by its
                                    // href, and the AIMS page with login_button hands over to
                                    // MY_JS.
                                    String javascript = " javascript:if(document.getElementById('checkJREApplet')) {"
                                            + "javascript:WhlTransferToLogin();" +
                                            "} else if(document.getElementById('user_name')) {document.getElementsByName('user_name')[0].value='" + DownloadAIMS.escapeJs(extraAccount)
                                            + "';document.getElementsByName('password')[0].value='" + DownloadAIMS.escapeJs(extraPassword)
                                            + "';document.getElementById('submit_button').click();} " +
                                            "else if(document.getElementById('main_frame').contentWindow.document.getElementById" +
                                            "('main_iframe').contentWindow.document.getElementById('TilesViewApplicationList1_appDataList_ctl07_appItemLink'))" +
                                            " { window.location = document.getElementById('main_frame').contentWindow.document.getElementById" +
                                            "('main_iframe').contentWindow.document.getElementById('TilesViewApplicationList1_appDataList_ctl07_appItemLink').href;} "+
                                            " else if (document.getElementById('login_button')) {window.MY_JS.setLoginInfo();}";
                                    view.loadUrl(javascript);
                                } else if (mAirline.getCompanyID().equals("EIN")) {

                                    String javascript = "javascript:if(document.getElementById('Log_On'))" +
                                            "{document.getElementsByName('login')[0].value='" + DownloadAIMS.escapeJs(extraAccount) + "';" +
                                            "document.getElementsByName('passwd')[0].value='" + DownloadAIMS.escapeJs(extraPassword) + "';" +
                                            "document.getElementById('Log_On').click();}" +
                                            " else if (document.getElementById('login_button')) {" +
                                            "window.MY_JS.setLoginInfo();}";
                                    view.loadUrl(javascript);
                                } else if (mAirline.getCompanyID().equals("OAL")) {
                                    // Steps in order: fill and submit the gateway form, go back
                                    // from a page with backTR, follow the eighth app_link in
                                    // main_frame, log in through MY_JS, or return to the login URL
                                    // from a launcher page.
                                    String javascript = "javascript:if(document.getElementById('submit_button'))" +
                                            "{document.getElementById('user_name').value='" + DownloadAIMS.escapeJs(extraAccount) + "';" +
                                            "document.getElementById('password').value='" + DownloadAIMS.escapeJs(extraPassword) + "';" +
                                            "document.getElementById('submit_button').click();}" +
                                            " else if(document.getElementById('backTR')){ window.history.back()}" +
                                            " else if(document.getElementById('upper_frame')) {" +
                                            "window.location = document.getElementById('main_frame').contentWindow.document.getElementsByClassName('app_link')[7].href} " +
                                            "else if (document.getElementById('login_button')) {window.MY_JS.setLoginInfo();}" +
                                            " else if (document.getElementById('checkJREApplet'))" +
                                            "{window.location = '" + mAirline.getLoginURL() + "'}";
                                    view.loadUrl(javascript);
                                } else if (mAirline.getCompanyID().equals("TSC")) {
                                    // Steps in order: submit logonForm with the extranet
                                    // credentials, hand over to MY_JS on the AIMS page, or
                                    // otherwise send the window to the fixed crew access address.
                                    String javascript = "javascript:if(document.getElementById('SubmitCreds'))" +
                                            "{document.getElementsByName('username')[0].value='" + DownloadAIMS.escapeJs(extraAccount) + "';" +
                                            "document.getElementsByName('password')[0].value='" + DownloadAIMS.escapeJs(extraPassword) + "';" +
                                            "document.forms['logonForm'].submit();}" +
                                            " else if (document.getElementById('login_button')) {window.MY_JS.setLoginInfo();}" +
                                            " else if (document.getElementsByName('myform'))" +
                                            " {window.location = 'https://aimscrewaccess.transat.com/wtouch/wtouch.exe/index?MAC=0&VER=0'}";
                                    view.loadUrl(javascript);
                                } else if (mAirline.getCompanyID().equals("EZYA")) {
                                    // Covers only the launcher page and the gateway form. This
                                    // script never calls MY_JS.
                                    String javascript = " javascript:if(document.getElementById('checkJREApplet')) {"
                                            + "javascript:WhlTransferToLogin();" +
                                            "} else if(document.getElementById('user_name')) {document.getElementsByName('user_name')[0].value='" + DownloadAIMS.escapeJs(extraAccount)
                                            + "';document.getElementsByName('password')[0].value='" + DownloadAIMS.escapeJs(extraPassword) + "';document.getElementById('submit_button').click();}";
                                    view.loadUrl(javascript);
                                } else if (mAirline.getCompanyID().equals("EZY")) {
                                    // Submits auth_form with input_1/input_2 and then follows the
                                    // application tile. This script never calls setLoginInfo.
                                    String javascript = " javascript:if(document.getElementById('input_1')) {" +
                                            "document.getElementById('input_1').value='" + DownloadAIMS.escapeJs(extraAccount)
                                            + "';document.getElementById('input_2').value='" + DownloadAIMS.escapeJs(extraPassword) + "';" +
                                            "document.forms['auth_form'].submit();} " +
                                            "else if(document.getElementById('main_frame').contentWindow.document.getElementById" +
                                            "('main_iframe').contentWindow.document.getElementById" +
                                            "('TilesViewApplicationList1_appDataList_ctl07_appItemLink')) " +
                                            "{ window.location = document.getElementById('main_frame').contentWindow.document.getElementById" +
                                            "('main_iframe').contentWindow.document.getElementById" +
                                            "('TilesViewApplicationList1_appDataList_ctl07_appItemLink').href;}";
                                    view.loadUrl(javascript);
                                } else if (mAirline.getCompanyID().equals("KZR")) {
                                    // Fills the gateway form and clicks SubmitCreds, then hands
                                    // over to MY_JS on the AIMS page.
                                    String javascript = "javascript:if(document.getElementById('SubmitCreds'))" +
                                            "{document.getElementsByName('username')[0].value='" + DownloadAIMS.escapeJs(extraAccount) + "';" +
                                            "document.getElementsByName('password')[0].value='" + DownloadAIMS.escapeJs(extraPassword) + "';" +
                                            "document.getElementById('SubmitCreds').click();} else if " +
                                            "(document.getElementById('login_button')) {window.MY_JS.setLoginInfo();}";
                                    view.loadUrl(javascript);
                                }
                            }
                        }
                    }
                });

                /**
                 * Set webChromeClient to listen web load progress
                 */
                mWvContent.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // The bar reappears when a new load starts, and it is hidden at 100. For
                        // example, progress 40 with the bar hidden shows it at 40, and a later 100
                        // hides it.
                        if (progress < 100 && mProgressBar.getVisibility() == ProgressBar.INVISIBLE) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        mProgressBar.setProgress(progress);
                        if (progress == 100) {
                            mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    }
                });

                // Picks the first page for each controller. The CWP, AIMS and IDPS controllers
                // have company-specific start pages, and every other controller opens the login
                // URL.
                if (mAirline.getController().equals("CREWDOCK")) {
                    mWvContent.loadUrl("https://www.crewdock.com/pport/web/Login");
                } else if (mAirline.getController().equals("CWP")) {
                    if (mAirline.getCompanyID().equals("TNT")) {
                        // TNT loads nothing until the RSA dialog is answered.
                        showDialogInputRsa();
                    } else if (mAirline.getCompanyID().equals("WIF")) {
                        String link = mAirline.getLoginLink();
                        // WIF needs the CWP_WA/ segment. A link that lacks it gets CWP_WA/ added
                        // before CWPLogin.aspx, and an empty link is left unchanged.
                        if (!TextUtils.isEmpty(link) && link.indexOf("CWP_WA") == -1) {
                            link = link + "CWP_WA/";
                        }
                        mWvContent.loadUrl(link + "CWPLogin.aspx");
                    } else {
                        mWvContent.loadUrl(mAirline.getLoginLink() + "CWPLogin.aspx");
                    }
                } else if (mAirline.getController().equals("AIMS")) {
                    if ("BEE".equals(mAirline.getCompanyID()) || "FCM".equals(mAirline.getCompanyID())) {
                        // BEE and FCM begin with a direct form POST instead of a page load.
                        loginFlybeFinland();
                    } else {
                        mWvContent.loadUrl(mAirline.getLoginURL());
                    }
                } else if (mAirline.getController().equals("IDPS")) {
                    if ("TOM".equals(mAirline.getCompanyID())) {
                        mWvContent.loadUrl(mAirline.getLoginURL());
                    } else {
                        mWvContent.loadUrl("http://intranet.hlf.de");
                    }
                } else if (mAirline.getController().equals("FOIP")) {
                    mWvContent.loadUrl(mAirline.getLoginURL());
                } else if (mAirline.getController().equals("CREWLINK")
                        || mAirline.getController().equals("EMAESTRO")) {
                    mWvContent.loadUrl(mAirline.getLoginURL());
                } else {
                    mWvContent.loadUrl(mAirline.getLoginURL());
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.choose_company), Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and leaves the activity only when there
        // is nothing to go back to. The null check covers the case where no company was found.
        if (mWvContent != null && mWvContent.canGoBack()) {
            mWvContent.goBack();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Logs in with a POST of staff number, password and the trimmed matrix code from
     * pref_matrix_a1_code, always for matrix row 1, column 1. Each value is percent-encoded; for
     * example, "a b&c" becomes "a%20b%26c", so it cannot split the form fields.
     */
    private void loginFlybeFinland() {
        // Get password Matrix A1 code from pref
        String matrixA1Code = StorageUtils.getStringFromSharedPref(this, "pref_matrix_a1_code", "").trim();
        final String postData = "staffnum=" + Uri.encode(account) + "&password=" + Uri.encode(password)
                + "&magictxt=" + Uri.encode(matrixA1Code) + "&magicrow=1&magiccol=1";
        // Posting to the WebView's queue runs the load on the UI thread after onCreate returns.
        // isLoginPost is set only once the POST has been issued.
        mWvContent.post(new Runnable() {
            @Override
            public void run() {
                mWvContent.postUrl("https://www.extranet.flybe.com/auth/login.php",
                        EncodingUtils.getBytes(postData, "BASE64"));
                isLoginPost = true;
            }
        });
    }

    /**
     * The layout is inflated once and captured by the positive listener, which reads the RSA field
     * from it. Because setCancelable is false, the user must press one of the two buttons.
     */
    private void showDialogInputRsa() {
        final View layout = LayoutInflater.from(this).inflate(R.layout.dialog_input_rsa, null);
        new org.holoeverywhere.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_input_sra_key, this))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText edtInputRsa = (EditText) layout.findViewById(R.id.edt_input_rsa);
                        String strRsa = edtInputRsa.getText().toString();
                        // Check input length rsa key
                        if (strRsa.length() == 6) {
                            StorageUtils.writeStringToSharedPref(DirectLoginActivity.this, "pref_rsa_key", strRsa);
                            String strRsaKey = StorageUtils.getStringFromSharedPref(DirectLoginActivity.this, "pref_rsa_key", "");
                            // The code is appended to the password. With code 123456, the user
                            // part is the encoded account and encoded password123456, and the same
                            // pair is sent as a Basic Authorization header built from
                            // "account:password123456". Encoding keeps ':' or '@' in the password
                            // from breaking the URL.
                            String urlCWPDefault = "https://" + Uri.encode(account) + ":" + Uri.encode(password + strRsaKey) + "@secure.tay.be/TayApps/CWP_WA/CWP_Default.aspx";
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Authorization", "Basic " + Base64.encode((account + ":" + password + strRsaKey).getBytes()));
                            mWvContent.loadUrl(urlCWPDefault, extraHeaders);
                        } else {
                            AlertDialog alertDialog = new AlertDialog(DirectLoginActivity.this);
                            alertDialog.createDialog(getString(R.string.message),
                                    getString(R.string.fragment_download_log_error_input_rsa_key)).show();
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        // The dialog is opened only from the TNT branch, so this runs on every
                        // press. It logs in with an empty code, that is, the bare password.
                        if (mAirline.getCompanyID().equals("TNT")) {
                            String strRsaKey = "";
                            String urlCWPDefault = "https://" + Uri.encode(account) + ":" + Uri.encode(password + strRsaKey) + "@secure.tay.be/TayApps/CWP_WA/CWP_Default.aspx";
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Authorization", "Basic " + Base64.encode((account + ":" + password + strRsaKey).getBytes()));
                            mWvContent.loadUrl(urlCWPDefault, extraHeaders);
                        }
                    }
                })
                .setView(layout)
                .setCancelable(false)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle clicking the home button
        switch (item.getItemId()) {
            // The home button closes the activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Interface exposed to page scripts as MY_JS
     */
    public class JavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void setLoginInfo() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a page of a sign-in host gets the account and password
                    if (!isLoginHost(mWvContent.getUrl())) {
                        return;
                    }
                    // CREWDOCK: a finished portal page means success, and a finished web root
                    // means the credentials were rejected.
                    if (mAirline.getController().equals("CREWDOCK")) {
                        // Set of pages to call login
                        mWvContent.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                // On success the view is shown and a plain client is installed, so
                                // no further pages are inspected.
                                if ("https://crewdock.com/pport/web/Portal/Cabin%20Crew".equals(url)) {
                                    isLoggedOut = true;
                                    mWvContent.setVisibility(View.VISIBLE);
                                    mToastLoading.cancelToast();
                                    //Clear set client listener after finish login
                                    mWvContent.setWebViewClient(new WebViewClient());
                                } else if ("https://crewdock.com/pport/web".equals(url)) {
                                    AlertDialog alertDialog = new AlertDialog(DirectLoginActivity.this
                                    );
                                    // Confirming the invalid-credentials dialog closes the
                                    // activity.
                                    alertDialog.createDialog(R.string.title_activity_direct_login,
                                            getResources().getString(R.string.dialog_invalid_info),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).show();
                                }
                            }
                        });
                        // Invoke login when load the first page
                        mWvContent.loadUrl("javascript:document.getElementsByName('LoginWidgetH_userName')[0].value='"
                                + DownloadAIMS.escapeJs(account) + "';document.getElementsByName('LoginWidgetH_password')[0].value='"
                                + DownloadAIMS.escapeJs(password) + "';document.getElementsByName('LoginWidgetH_MainForm')[0].submit();");
                    } else if (mAirline.getController().equals("CWP")) {
                        // Set of pages to call login
                        mWvContent.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                // Set of pages to call login
                                mWvContent.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        // The roster page is built from the login URL prefix,
                                        // either directly or under CWP_WA/. Reaching it marks the
                                        // session as logged in and shows the view.
                                        if (((mAirline.getLoginURL()).substring(0, mAirline.getLoginURL().lastIndexOf("/") + 1)
                                                + "CWP_RosterTW.aspx").equals(url) ||
                                                ((mAirline.getLoginURL()).substring(0, mAirline.getLoginURL().lastIndexOf("/") + 1)
                                                        + "CWP_WA/CWP_RosterTW.aspx").equals(url)) {
                                            isLoggedOut = true;
                                            mWvContent.setVisibility(View.VISIBLE);
                                            mToastLoading.cancelToast();
                                            //Clear set client listener after finish login
                                            mWvContent.setWebViewClient(new WebViewClient());
                                        } else if (((mAirline.getLoginURL()).substring(0, mAirline.getLoginURL().lastIndexOf("/") + 1)
                                                + "CWPLogin.aspx?errorMsg=").equals(url) ||
                                                ((mAirline.getLoginURL()).substring(0, mAirline.getLoginURL().lastIndexOf("/") + 1)
                                                        + "CWP_WA/CWPLogin.aspx?errorMsg=").equals(url)) {
                                            AlertDialog alertDialog = new AlertDialog(DirectLoginActivity.this
                                            );
                                            alertDialog.createDialog(R.string.title_activity_direct_login,
                                                    getResources().getString(R.string.dialog_invalid_info),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                        }
                                                    }).show();
                                        }
                                    }
                                });
                                // WIF's roster page always lives under CWP_WA/.
                                if (mAirline.getCompanyID().equals("WIF")) {
                                    mWvContent.loadUrl((mAirline.getLoginURL()).substring(0, mAirline.getLoginURL().lastIndexOf("/") + 1)
                                            + "CWP_WA/CWP_RosterTW.aspx");
                                } else {
                                    mWvContent.loadUrl((mAirline.getLoginURL()).substring(0, mAirline.getLoginURL().lastIndexOf("/") + 1)
                                            + "CWP_RosterTW.aspx");
                                }
                            }
                        });
                        // Invoke login when load the first page
                        mWvContent.loadUrl("javascript:document.getElementsByName('ctrlUserName')[0].value='"
                                + DownloadAIMS.escapeJs(account) + "';document.getElementsByName('ctrlPassword')[0].value='"
                                + DownloadAIMS.escapeJs(password) + "';document.getElementById('btnLogin').click();");

                    } else if (mAirline.getController().equals("AIMS")) {
                        // Replace the client so finished pages no longer trigger login
                        mWvContent.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                            }
                        });
                        loadUrlNormalAIMS();
                    } else if (mAirline.getController().equals("IDPS")) {
                        // Replace the client so finished pages no longer trigger login
                        mWvContent.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                            }
                        });
                        // Invoke login when load the first page
                        String javascript = "javascript:document.getElementsByName('login')[0].childNodes[1].value='" + DownloadAIMS.escapeJs(account) + "';" +
                                "document.getElementsByName('login')[0].childNodes[2].value='" + DownloadAIMS.escapeJs(password) + "';" +
                                "document.getElementById('ou').value ='" + CompanyDataAccess.getCompanyCodeofOpsMan(mAirline) + "';" +
                                "document.getElementsByName('submit')[0].click();";
                        mWvContent.loadUrl(javascript);
                    }
                }
            });
        }
    }

    /**
     * Whether the url is on the airline's login host or on the CrewDock or TUI sign-in host
     */
    private boolean isLoginHost(String url) {
        // Only the host is compared, so the scheme, path and query are ignored. A null URL, or one
        // without a host, returns false.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && (host.equals(Uri.parse(mAirline.getLoginURL()).getHost())
                || host.equals("www.crewdock.com") || host.equals("auth2.tui.de"));
    }

    /**
     * Fills in and submits the AIMS login form
     */
    private void loadUrlNormalAIMS() {
        // TVS submits by calling the page's own dothejob() function. Every other AIMS page clicks
        // login_button.
        if (mAirline.getCompanyID().equals("TVS")) {
            mWvContent.loadUrl("javascript:document.getElementById('Id').value='" + DownloadAIMS.escapeJs(account)
                    + "';document.getElementById('Pass').value='" + DownloadAIMS.escapeJs(password) + "';dothejob();");
        } else {
            mWvContent.loadUrl("javascript:document.getElementById('Id').value='" + DownloadAIMS.escapeJs(account)
                    + "';document.getElementById('Pass').value='" + DownloadAIMS.escapeJs(password) + "';document.getElementById('login_button').click();");
        }
    }

    /**
     * Bridge registered as HTMLOUT. It turns the viewstate reported by the TNT login page into a
     * form POST.
     */
    class LoadListener {

        @JavascriptInterface
        public void getEviewState(String eViewState) {
            DirectLoginActivity.this.eViewState = eViewState;
            // Rebuilds the ASP.NET login form by hand: the viewstate, empty event fields, the
            // encoded credentials and the Login button value.
            final String postData = "__VIEWSTATE=" + Uri.encode(eViewState) + "&__EVENTTARGET=&__EVENTARGUMENT=&ctrlUserName=" +
                    Uri.encode(account) + "&ctrlPassword=" + Uri.encode(password) + "&btnLogin=Login";
            // The WebView may only be used on the UI thread, and this bridge method runs off it,
            // so the POST is queued with post.
            mWvContent.post(new Runnable() {
                @Override
                public void run() {
                    mWvContent.postUrl("https://secure.tay.be/TayApps/CWP_WA/CWPLogin.aspx",
                            EncodingUtils.getBytes(postData, "BASE64"));
                    isLoginPost = true;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any load and destroys the WebView before the activity goes away. The null check
        // covers the case where no company was set up.
        if (mWvContent != null) {
            mWvContent.stopLoading();
            mWvContent.destroy();
        }
        super.onDestroy();
    }
}
