/*
 * Downloads a crew member's roster page from a crew web portal by acting like a browser on its
 * ASP.NET login form, then hands the page to the base download task to save and show.
 * doDownloadBackground reads the company code and then runs downloadUsingFakeRequest. That method
 * builds the portal base URL, runs any per-company pre-login step, reads __VIEWSTATE from the
 * login page and posts the credentials. It then checks the menu on CWP_Default.aspx and fetches
 * CWP_RosterTW.aspx. Cookies from each response are sent with the next request. The method returns
 * an integer status, and only after a 100 may docPortal be read by the save and getHtml methods.
 */
package com.SolriRel.roster.tasks;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.SolriRel.roster.interfaces.OnInterruptedDownloadImpl;
import com.SolriRel.roster.interfaces.OnPostExecuteDownload;
import com.google.android.vending.licensing.util.Base64;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.holoeverywhere.app.Activity;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The interrupt hook and doInBackground only delegate to the base class; all download work is in
 * doDownloadBackground.
 */
public class DownloadSabreTask extends DownloadPortalTask implements
        OnInterruptedDownloadImpl {

    private static final String EMPTY = "";
    /**
     * Login page for the extra pre-login round that one company code needs before the normal
     * portal login.
     */
    private static final String URL_LOGIN_TUI_AIRLINE = "http://www.blxcrew.se/cpl/login.aspx";
    private static final int TIME_OUT           = 30000;
    private static final String CODE_AIRLINE_TUI    = "BLX";
    private static final String CODE_AIRLINE_INDIGO = "IGO";
    private static final String CODE_AIRLINE_ATLANTA = "ABD";
    private static final String CODE_AIRLINE_COMAIR = "CAW";
    private static final String CODE_AIRLINE_WIDEROE = "WIF";
    private static final String CODE_AIRLINE_JETSTAR_AUSTRALIA = "JST";
    private static final String CODE_AIRLINE_JETSTAR_ASIA_SINGAPORE = "JSA";
    private static final String CODE_AIRLINE_ROYAL_AIR_MAROC = "RAM";
    private static final String CODE_AIRLINE_KENYA = "KQA";
    private static final String CODE_AIRLINE_AZUL = "AZU";
    private static final String CODE_AIRLINE_THOMAS = "TCX";
    private static final String API_LOGIN_THOMAS_AIRLINE = "PortalLogin.aspx";
    /**
     * Character lengths of the _labDateNow text, used to pick which of two date formats parses it.
     */
    private static final int DATE_NOW_MM = 12 ;
    private static final int DATE_NOW_MMM = 13;

    /**
     * doc holds intermediate login pages, while docPortal ends up holding the roster page read by
     * the save and getHtml methods.
     */
    private Document doc;
    private Document docPortal;
    private int result;
    private String mTimeMode="";
    private WebView mWebview;

    String downloadFrom;
    private String urlPortal;

    /**
     * mStartLoginLog is filled from a string resource here, so a log message is ready before the
     * download starts.
     */
    public DownloadSabreTask(Activity activity, OnPostExecuteDownload postExecute, WebView webview) {
        super(activity, postExecute);
        mStartLoginLog = mActivity.getResources().getString(R.string.fragment_download_log_login_start_crew);
        mWebview = webview;
    }

    @Override
    public void onInterruptedDownload() {
        super.onInterruptedDownload();
    }

    @Override
    protected Integer doInBackground(String... params) {
        return super.doInBackground(params);
    }

    @Override
    protected int doDownloadBackground() {
        // The company code read here picks every company-specific branch in
        // downloadUsingFakeRequest.
        mCodeAirline = StorageUtils.getStringFromSharedPref(mActivity,
                "pref_company");
        downloadFrom = StorageUtils.getStringFromSharedPref(mActivity,
                "pref_download_roster_from");

        Log.d("download", "do login...");

        publishProgress(25);

        // The status from the login and roster steps is passed straight back to the base task.
        return downloadUsingFakeRequest();

    }

    /**
     * Logs in to the crew portal and loads the roster page.
     */
    private int downloadUsingFakeRequest() {
        // linkCss collects the stylesheet hrefs of the roster page head; aspApiLogin is the login
        // page name appended to the base URL, and one company code swaps it.
        ArrayList<String> linkCss = new ArrayList<String>();
        String aspApiLogin = "CWPLogin.aspx";
        Connection.Response res = null;
        try {
            urlPortal = mAirline.getLoginURL();

            String checkUrl = urlPortal.substring(0, urlPortal.lastIndexOf('/') + 1);
            if (!"http://".equals(checkUrl) && !"https://".equals(checkUrl)) {
                urlPortal = checkUrl;
            }

            if (!"/".equals(urlPortal.substring(urlPortal.length() - 1))) {
                urlPortal += "/";
            }

            // Each cancellation checkpoint returns 5 before the next network call starts.
            if (isCancelled())
                return 5;

            if (mCodeAirline.equals("TNT")) {
                // For this code, the stored pref_rsa_key value is appended to the password, sent
                // as Basic authentication, and repeated in the URL user info. The cookies from
                // this response are reused by the later login GET and POST.
                String strRsaKey = StorageUtils.getStringFromSharedPref(mActivity, "pref_rsa_key", EMPTY);
                res = Jsoup
                        .connect(
                                "https://" + URLEncoder.encode(account, "UTF-8") + ":" + URLEncoder.encode(password + strRsaKey, "UTF-8") + "@"
                                        + "secure.tay.be/TayApps/CWP_WA/CWP_Default.aspx")
                        .header("Authorization", "Basic " + Base64.encode((account + ":" + password + strRsaKey).getBytes()))
                        .execute();
            } else if (mCodeAirline.equals(CODE_AIRLINE_THOMAS)) {
                aspApiLogin = API_LOGIN_THOMAS_AIRLINE;
            } else if (mCodeAirline.equals(CODE_AIRLINE_TUI)) {
                // Two-stage login: post the credentials to a separate page with its view state and
                // event validation, then read ctrlUserName and ctrlPassword from the reply. Those
                // values replace account and password for the normal portal login below.
                String urlLinkLogin = URL_LOGIN_TUI_AIRLINE;
                doc = Jsoup.connect(urlLinkLogin).timeout(TIME_OUT).get();
                Element eViewState = doc.getElementById("__VIEWSTATE");
                Element eventvalidation = doc.getElementById("__EVENTVALIDATION");

                if (eViewState == null)
                    return 1;

                res = Jsoup.connect(urlLinkLogin)
                        .data("__EVENTTARGET", EMPTY)
                        .data("__EVENTARGUMENT", EMPTY)
                        .data("__VIEWSTATE", eViewState.val())
                        .data("__EVENTVALIDATION", eventvalidation.val())
                        .data("btnADLogin$UserName", account)
                        .data("btnADLogin$Password", password)
                        .data("btnADLogin$LoginButton", "Log In")
                        .method(Connection.Method.POST)
                        .timeout(Constants.TIME_OUT).execute();
                doc = res.parse();
                if (doc.getElementById("ctrlUserName") == null)
                    return 3;
                account = doc.getElementById("ctrlUserName").val();
                password = doc.getElementById("ctrlPassword").val();
            }

            if (isCancelled())
                return 5;

            // No network returns 1, the same code as a login page without __VIEWSTATE.
            if (!NetworkUtils.isHavingNetwork(mActivity))
                return 1;

            String urlLinkLogin;
            if (mCodeAirline.equals(CODE_AIRLINE_THOMAS)) {
                urlLinkLogin = urlPortal + "CWPLogin.aspx?ReturnUrl=%2fCWP_WA%2f";
            } else if (mCodeAirline.equals("HFY")) {
                urlLinkLogin = mAirline.getLoginURL();
            } else if (mCodeAirline.equalsIgnoreCase(CODE_AIRLINE_WIDEROE)) {
                if (!TextUtils.isEmpty(urlPortal)) {
                    if (urlPortal.indexOf("CWP_WA") == -1) {
                        urlPortal += "CWP_WA" + "/";
                    }
                }
                urlLinkLogin = urlPortal + aspApiLogin;
            } else {
                urlLinkLogin = urlPortal + aspApiLogin;
            }


            if (mCodeAirline.equals("TNT")) {
                doc = Jsoup.connect(urlLinkLogin).timeout(TIME_OUT).cookies(res.cookies()).get();
            } else {

                doc = Jsoup.connect(urlLinkLogin).timeout(TIME_OUT).get();
            }

            // The posted form must echo this page's __VIEWSTATE, so a page without it ends the
            // login with 1.
            Element eViewState = doc.getElementById("__VIEWSTATE");
            if (eViewState == null) {
                return 1;
            }
            String viewState = eViewState.val();

            // Any exception while posting the credentials, such as a read timeout, returns 6.
            // IOExceptions elsewhere in the login phase return 3.
            try {
                if (isCancelled())
                    return 5;

                if (!NetworkUtils.isHavingNetwork(mActivity))
                    return 1;

                if (mCodeAirline.equals("TNT")) {
                    res = Jsoup.connect(urlLinkLogin)
                            .data("__VIEWSTATE", viewState)
                            .data("__EVENTTARGET", EMPTY)
                            .data("__EVENTARGUMENT", EMPTY)
                            .data("ctrlUserName", account)
                            .data("ctrlPassword", password)
                            .data("btnLogin", "Login")
                            .cookies(res.cookies())
                            .method(Connection.Method.POST)
                            .timeout(Constants.TIME_OUT).execute();
                } else {

                    res = Jsoup.connect(urlLinkLogin)
                            .data("__VIEWSTATE", viewState)
                            .data("__EVENTTARGET", EMPTY)
                            .data("__EVENTARGUMENT", EMPTY)
                            .data("ctrlUserName", account)
                            .data("ctrlPassword", password)
                            .data("btnLogin", "Login")
                            .method(Connection.Method.POST)
                            .timeout(Constants.TIME_OUT).execute();
                }


            } catch (Exception e) {
                Log.d("error mcc", "read timeout");
                e.printStackTrace();
                return 6;
            }

            if (isCancelled())
                return 5;

            if (!NetworkUtils.isHavingNetwork(mActivity))
                return 1;
            //check for unsuccessful login
            docPortal = Jsoup.connect(urlPortal + "CWP_Default.aspx").timeout(Constants.TIME_OUT).cookies(res.cookies()).get();
            if (docPortal == null) {
                return 3;
            }

            // Login success is judged from the default page: if the menu table is missing, the
            // session was not accepted and the result is 3.
            Element element = docPortal.getElementById("_menu__tableMenu");
            if (element == null) {
                return 3;
            }
            // getAllElements starts with the table itself, so this is the table's first row. If
            // any link in that row has class menuActive, the result is 4.
            Element trRoster = element.getAllElements().get(0).getElementsByTag("tr").get(0);
            Elements aOnLine = trRoster.getElementsByTag("a");
            if (aOnLine.hasClass("menuActive")) {
                return 4;
            }

            // For this company, ending on the CWP_CIAO.aspx page after the login post also returns
            // 4.
            if (mCodeAirline.equals(CODE_AIRLINE_WIDEROE) && res.url().toString().equals("https://cwp.wf.aero/CWP_WA/CWP_CIAO.aspx")) {
                return 4;
            }


        } catch (IOException e) {
            e.printStackTrace();
            return 3;
        }


        // Login phase done; progress moves from 25 to 30.
        publishProgress(30);

        Log.d("download", "get schedule...");

        try {
            if (isCancelled())
                return 5;

            if (!NetworkUtils.isHavingNetwork(mActivity))
                return 1;
            // For this code the default page is loaded again first, and its cookies are used to
            // fetch the roster. The roster page's links are then rewritten to relative paths so
            // the saved HTML points at local copies.
            if (mCodeAirline.equals("TNT")) {
                res = Jsoup.connect(urlPortal + "CWP_Default.aspx")
                        .timeout(TIME_OUT)
                        .cookies(res.cookies()).execute();
                docPortal = Jsoup.connect(urlPortal + "CWP_RosterTW.aspx")
                        .timeout(TIME_OUT).cookies(res.cookies())
                        .get();

                Elements links = docPortal.getElementsByTag(Constants.LINK);
                // Assumes the roster page has at least three link tags, in this fixed stylesheet
                // order.
                links.get(0).attr(Constants.HREF, "css/CWP_2006.css");
                links.get(1).attr(Constants.HREF, "css/CWP_2006_cust.css");
                links.get(2).attr(Constants.HREF, "css/CWP_WAPrint.css");
                links = docPortal.getElementsByTag(Constants.IMG);
                int size = links.size();
                for (int i = 0 ; i < size; i++) {
                    String link = links.get(i).attr(Constants.SRC);
                    // Keeps only the part after "CWP_WA/", for example "/x/CWP_WA/images/a.gif"
                    // becomes "images/a.gif".
                    links.get(i).attr(Constants.SRC, link.substring(link.lastIndexOf("CWP_WA/") + 7));
                }



            } else {
                docPortal = Jsoup.connect(urlPortal + "CWP_RosterTW.aspx")
                        .timeout(TIME_OUT).cookies(res.cookies())
                        .get();
            }
            // Sets the inherited baseUrl to the roster page address.
            baseUrl = urlPortal + "CWP_RosterTW.aspx";
            mTimeMode = docPortal.getElementById("_labTimeMode").text();
            // Keeps the text after the first colon, so "Time Mode: UTC" gives " UTC". With no
            // colon, the whole text is kept.
            mTimeMode = mTimeMode.substring(mTimeMode.indexOf(":") + 1,
                    mTimeMode.length());

            labDateNow = docPortal.getElementById("_labDateNow").text();

            try {
                // A 12-character date uses one Sabre format and a 13-character date the other;
                // both are reformatted to DB_DATE_FORMAT_LOCAL_ENG. Dates of any other length stay
                // as the raw text.
                if (labDateNow.length() == DATE_NOW_MM)
                    labDateNow = DateFormat.DB_DATE_FORMAT_LOCAL_ENG.format(DateFormat.SABRE_DATE_FORMAT_MAROC_TIME.parse(labDateNow));
                else if (labDateNow.length() == DATE_NOW_MMM) {
                    labDateNow = DateFormat.DB_DATE_FORMAT_LOCAL_ENG.format(DateFormat.SABRE_DATE_FORMAT_JET_TIME.parse(labDateNow));
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // A date that matches its chosen format but fails to parse returns 7, the same as
                // any other failure in this phase.
                return 7;
            }

            // Collects the href of every link in the first head element into linkCss.
            Elements eHeads = docPortal.getElementsByTag("head");
            Element eHead = eHeads.get(0);
            Elements links = eHead.getElementsByTag(Constants.LINK);

            int size = links.size();
            for (int i = 0; i < size; i++) {
                String link = links.get(i).attr(Constants.HREF);
                linkCss.add(link);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 7;
        }

        // 100 means the login passed and docPortal holds the roster page.
        return 100;
    }

    @Override
    protected String saveHtmlToExteralStorage() {

        String content = EMPTY;
        try {
            content = docPortal.html();
            String htmlPath = mActivity.getExternalFilesDir(null) + "/html/" + labDateNow
                    + " - " + mAirline.getCompanyID()
                    + " - " + mAirline.getCompanyName() + ".html";

            FileUtils
                    .writeStringToFile(new File(htmlPath), content);
            //reset the last viewed html so the new file is shown
            HtmlViewFragment.mLastViewHtml = -1;
        } catch (IOException e) {
            // On a write failure an empty string is returned instead of the HTML.
            e.printStackTrace();
            content = EMPTY;
        }
        return content;
    }


    /**
     * This portal gives a single roster page, so the second and third saved pages are always
     * empty.
     */
    @Override
    protected String saveHtml2ToExteralStorage() {
        return EMPTY;
    }

    @Override
    protected String saveHtml3ToExteralStorage() {
        return EMPTY;
    }

    /**
     * Reads docPortal, so it only has content after doDownloadBackground returned 100.
     */
    @Override
    protected String getHtml1Blog1() {
        return docPortal.html();
    }

    /**
     * The second and third page blocks are always null for this portal.
     */
    @Override
    protected String getHtml1Blog2() {
        return null;
    }

    @Override
    protected String getHtml1Blog3() {
        return null;
    }

}
