/*
 * Logs in to one of two crew web portals with stored credentials and fetches the roster page as a
 * jsoup Document kept in docPortal. doDownloadBackground reads preferences and picks the path by
 * company ID: "TOM" runs a password login followed by a memorable-word challenge, and any other ID
 * runs a login through a token-bearing redirect and an authentication page. Both paths pass
 * cookies from each reply into the next request and return a numeric status. On success they set
 * baseUrl, docPortal and a UTC timestamp in labDateNow. saveHtmlToExteralStorage and getHtml1Blog1
 * then read docPortal, so they rely on a download that has already succeeded.
 */
package com.SolriRel.roster.tasks;

import android.util.Log;
import android.webkit.WebView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.CompanyDataAccess;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.SolriRel.roster.interfaces.OnPostExecuteDownload;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.holoeverywhere.app.Activity;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DownloadOpsManTask extends DownloadPortalTask {

    String downloadFrom;

    private static int MEMO_LENGTH = 13;

    private String urlPortal;

    private WebView mWebview;

    private Document docPortal;

    private ArrayList<String> listMemory;

    @Override
    public void onInterruptedDownload() {
        super.onInterruptedDownload();
    }

    public DownloadOpsManTask(Activity activity, OnPostExecuteDownload onPostExecuteDownload, WebView webview) {
        super(activity, onPostExecuteDownload);

        mStartLoginLog = mActivity.getResources()
                .getString(R.string.fragment_download_log_login_start_crew);

        mWebview = webview;


    }

    @Override
    protected Integer doInBackground(String... params) {
        return super.doInBackground(params);

    }

    @Override
    protected int doDownloadBackground() {

        mCodeAirline = StorageUtils.getStringFromSharedPref(mActivity, "pref_company");

        downloadFrom = StorageUtils
                .getStringFromSharedPref(mActivity, "pref_download_roster_from");

        // Company ID "TOM" selects the memorable-word login, and every other ID, "HLX" included,
        // goes through downloadRosterOpsManNormal.
        return "TOM".equals(mAirline.getCompanyID()) ? downloadRosterThomson() : downloadRosterOpsManNormal();
    }


    /**
     * Statuses: 5 if cancelled, 1 without network, 3 when a GET or the login fails or the reply
     * doesn't mention the memorable word, -3 when the reply reports remaining login attempts, 8 if
     * the roster fetch fails, 100 on success.
     */
    private int downloadRosterThomson() {

        Connection.Response res;

        HashMap<String, String> cookies;
        String memorable = StorageUtils
                .getStringFromSharedPref(mActivity, "pref_memorable_word", "");
        // The preference defaults to an empty string, which gives an empty array, so any requested
        // position then throws and the login ends with status 3.
        char[] memo = memorable.toCharArray();
        Log.d("download", "do login...");
        try {

            urlPortal = mAirline.getLoginURL();

            if (isCancelled()) {
                return 5;
            }

            if (!NetworkUtils.isHavingNetwork(mActivity)) {
                return 1;
            }

            publishProgress(new Integer[]{25});

            cookies = new HashMap<>();

            Connection.Response resPostal = Jsoup.connect(urlPortal).timeout(Constants.TIME_OUT)
                    .method(Connection.Method.GET)
                    .execute();

            cookies.putAll(resPostal.cookies());

            String urlCookie = "https://crewportal.thomson.co.uk/tom/";

            // Cookies from the portal's base page are added to those from the login address before
            // the credentials are posted.
            Connection.Response resTogetCookie = Jsoup.connect(urlCookie).timeout(Constants.TIME_OUT)
                    .method(Connection.Method.GET)
                    .execute();

            cookies.putAll(resTogetCookie.cookies());


            try {

                String loginUrl = "https://crewportal.thomson.co.uk/tom/j_auth_check";

                res = Jsoup.connect(loginUrl)
                        .data("j_username", account)
                        .data("j_password", password)
                        .data("CSRFToken","")
                        .data("CSRFToken","")
                        .data("CSRFToken","")
                        .method(Connection.Method.POST)
                        .cookies(cookies)
                        .timeout(Constants.TIME_OUT)
                        .execute();

                // The portal asks for some characters of the memorable word

                if (!res.parse().text().contains("Memorable word")) {
                    return 3;
                }

                Elements element = res.parse().getElementsByClass("memorableWordInputEnabled");

                ArrayList<String> listindex = new ArrayList<>();
                ArrayList<String> listval = new ArrayList<>();

                int size = element.size();

                // For each enabled memorable-word input, the reply is parsed again and the
                // requested position and the matching character are recorded in two parallel
                // lists.
                for (int i = 0;i<size;i++) {

                    String name = res.parse().getElementsByClass("memorableWordInputEnabled").get(i).attr("id");

                    // The trailing digits of the input id are the requested position
                    String index = name.replaceAll("^.*?(\\d+)$", "$1");

                    listindex.add(index);

                    // The position is a zero-based index into the memorable word: an id ending in
                    // 4 picks memo[4], the fifth character. A position past the end throws and
                    // yields status 3.
                    listval.add(String.valueOf(memo[Integer.parseInt(index)]));

                }

                // The userRoles value from the challenge page is sent back unchanged in the next
                // POST.
                String userRoll = res.parse().getElementById("userRoles").attr("value");

                cookies.putAll(res.cookies());

                String urlLogin = "https://crewportal.thomson.co.uk/tom/";

                // Only the first three positions and characters are sent, each under a repeated
                // field name. With fewer than three enabled inputs, get(2) throws and the method
                // returns 3.
                Connection.Response resLogin = Jsoup.connect(urlLogin)
                        .data("userRoles", userRoll)
                        .data("redirect", "index.jsp")
                        .data("memWordCharsIndexes",listindex.get(0))
                        .data("memWordCharsIndexes",listindex.get(1))
                        .data("memWordCharsIndexes",listindex.get(2))
                        .data("memWordChars",listval.get(0))
                        .data("memWordChars",listval.get(1))
                        .data("memWordChars",listval.get(2))
                        .data("CSRFToken","")
                        .data("CSRFToken","")
                        .method(Connection.Method.POST)
                        .cookies(cookies)
                        .timeout(Constants.TIME_OUT)
                        .execute();


                // Wrong memorable word characters
                if (resLogin.parse().text().contains("login attempts remaining")) {
                    return -3;
                }

                String indexUrl = "https://crewportal.thomson.co.uk/tom/cms/index.html";

                cookies.putAll(resLogin.cookies());

                // The portal index is requested with the cookies gathered so far only to collect
                // the cookies it sets, which the roster request then carries.
                Connection.Response getCookieRes = Jsoup.connect(indexUrl)
                        .cookies(cookies)
                        .timeout(Constants.TIME_OUT)
                        .method(Connection.Method.GET)
                        .execute();

                cookies.putAll(getCookieRes.cookies());

            } catch (Exception e) {
                Log.d("error mcc", "read timeout");
                e.printStackTrace();
                return 3;

            }

        } catch (IOException e) {
            e.printStackTrace();
            return 3;
        }

        Log.d("download", "get schedule...");

        int returnVal = 0;
        try {
            publishProgress(new Integer[]{30});

            String urlSchedule = "https://crewportal.thomson.co.uk/tom/roster/currentRoster.html?export=true";

            baseUrl = urlSchedule;

            // Fetches the roster export page; docPortal is what the save and blog methods read
            // later.
            docPortal = Jsoup.connect(urlSchedule)
                    .timeout(Constants.TIME_OUT)
                    .cookies(cookies).get();

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            // A clone is used so that switching it to UTC leaves the shared DB_DATE_FORMAT
            // untouched.
            SimpleDateFormat df = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();

            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            labDateNow = df.format(calendar.getTime());

            returnVal = 100;

        } catch (Exception e) {
            e.printStackTrace();
            return 8;
        }

        return returnVal;
    }


    /**
     * Statuses: 5 if cancelled, 1 without network, 3 if an initial GET or the login fails or the
     * reply contains "Authentication+failed", 8 if following the post-login link or opening the
     * duty sheet fails, 7 if the roster page can't be found or fetched, 100 on success.
     */
    private int downloadRosterOpsManNormal() {

        Connection.Response res;
        Connection.Response resSchedule = null;

        HashMap<String, String> cookies;

        Log.d("download", "do login...");
        try {

            urlPortal = mAirline.getLoginURL();

            urlPortal = urlPortal.substring(0, urlPortal.lastIndexOf('/') + 1);

            if (isCancelled()) {
                return 5;
            }

            if (!NetworkUtils.isHavingNetwork(mActivity)) {
                return 1;
            }

            publishProgress(new Integer[]{25});

            String urlLoginPortal = "http://intranet.hlf.de/";

            String urlTogetT = "http://intranet.hlf.de/authsrv.login/index.asp?org=%2Fawca%2Ffg%2Easp%3Fid%3Dbqpu";

            Connection.Response resPostal = Jsoup.connect(urlLoginPortal).timeout(Constants.TIME_OUT)
                    .method(Connection.Method.GET)
                    .execute();

            // The second GET sends the first reply's cookies, and its own cookies alone start the
            // session map.
            Connection.Response resTogetT = Jsoup.connect(urlTogetT).timeout(Constants.TIME_OUT)
                    .cookies(resPostal.cookies())
                    .method(Connection.Method.GET)
                    .execute();

            cookies = new HashMap<>();

            cookies.putAll(resTogetT.cookies());


            // The "t" parameter follows the last "&" of the redirected url
            String tParametter = resTogetT.url().toExternalForm()
                    .substring(resTogetT.url().toExternalForm().lastIndexOf("&") + 3);

            try {

                // Skipping three characters past the last "&" drops the "&t=" prefix, so a
                // redirect ending "&t=ab12" yields "ab12". With no "&" at all the cut starts at
                // index 2.
                String loginUrl = "https://auth2.tui.de/ldap.login/login.asp?t=" + tParametter;

                // The form also carries organisation and unit codes that CompanyDataAccess looks
                // up for the current airline, and it sends only the redirect's cookies.
                res = Jsoup.connect(loginUrl)
                        .data("org", CompanyDataAccess.getCompanyOrgOpsMan(mAirline))
                        .data("us", account)
                        .data("pw", password)
                        .data("ou", CompanyDataAccess.getCompanyCodeofOpsMan(mAirline))
                        .data("submit", "")

                        .method(Connection.Method.POST)
                        .cookies(resTogetT.cookies())
                        .timeout(Constants.TIME_OUT)
                        .execute();

                // Failure is detected only by the text "Authentication+failed" in the returned
                // document; any other reply counts as a successful login.
                if (res.parse().toString().contains("Authentication+failed")) {
                    return 3;
                }

            } catch (Exception e) {
                Log.d("error mcc", "read timeout");
                e.printStackTrace();
                return 3;

            }

        } catch (IOException e) {
            e.printStackTrace();
            return 3;
        }

        Log.d("download", "get schedule...");

        int returnVal = 0;
        try {
            publishProgress(new Integer[]{30});

            cookies.putAll(res.cookies());

            // Takes the second script on the post-login page and cuts from its last "https:" up to
            // its last single quote, so text like location='X'; with X starting "https:" yields X.
            String s = res.parse().getElementsByTag("script").get(1).toString();

            String url = s.substring(s.lastIndexOf("https:"), s.lastIndexOf("'"));

            // This request is made only to collect further session cookies.
            Connection.Response resTogetCookie = Jsoup.connect(url).timeout(Constants.TIME_OUT)
                    .cookies(cookies)
                    .method(Connection.Method.GET)
                    .execute();

            cookies.putAll(resTogetCookie.cookies());

            // Companies other than "HLX" first open a duty-sheet page. For "HLX", resSchedule
            // stays null and is not read afterwards.
            if (!"HLX".equals(mAirline.getCompanyID())) {

                String urlToGetSchedule = "https://intranet.hlf.de/aw/visitorgate/TUB/~vga/Crew_Duty_Sheet_TFL_NEW_/";

                resSchedule = Jsoup.connect(urlToGetSchedule).timeout(Constants.TIME_OUT)
                        .cookies(cookies)
                        .method(Connection.Method.GET)
                        .execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 8;
        }

        try {
            String url;
            if ("HLX".equals(mAirline.getCompanyID())) {
                url = "https://intranet.hlf.de/custom/cddhlf_wg.asp";
            } else {

                // The duty-sheet page's theDocLink anchor gives a path, which is appended to the
                // intranet host to form the roster address.
                url = "https://intranet.hlf.de" + resSchedule.parse().getElementById("theDocLink").attr("href");
            }

            baseUrl = url;

            docPortal = Jsoup.connect(url)
                    .timeout(Constants.TIME_OUT)
                    .cookies(cookies).get();

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat df = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();

            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            labDateNow = df.format(calendar.getTime());

            returnVal = 100;
        } catch (Exception e) {
            e.printStackTrace();
            return 7;
        }

        return returnVal;
    }



    /**
     * Writes a .html file in the html folder of the app's external files, named with the company
     * ID and name. When pref_download_roster_from is "1" and the inherited mDocPerformedActivities
     * is set, that string is written under a name dated the first of the current month in the
     * device's time zone. Otherwise docPortal's HTML is written under labDateNow. In both cases it
     * returns docPortal's HTML, or "" if writing throws an IOException, in which case
     * mLastViewHtml is left as it was.
     */
    @Override
    protected String saveHtmlToExteralStorage() {

        String htmlString = "";

        try {
            htmlString = docPortal.html();

            if ("1".equals(downloadFrom) && mDocPerformedActivities != null) {
                Calendar calendar = Calendar.getInstance();

                // Setting day 1 gives every save in the same month one file name, so a later save
                // replaces the earlier file.
                calendar.set(Calendar.DAY_OF_MONTH, 1);

                String path = mActivity.getExternalFilesDir(null) + "/html/"
                        + DateFormat.DB_DATE_FORMAT.format(calendar.getTime()) + " - " +
                        mAirline
                                .getCompanyID() + " - " + mAirline.getCompanyName() + ".html";

                FileUtils.writeStringToFile(new File(path), mDocPerformedActivities);

            } else {


                String path = mActivity.getExternalFilesDir(null) + "/html/" + labDateNow + " - " +
                        mAirline
                                .getCompanyID() + " - " + mAirline.getCompanyName() + ".html";

                FileUtils.writeStringToFile(new File(path), htmlString);
            }

            HtmlViewFragment.mLastViewHtml = -1;

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return htmlString;


    }

    @Override
    protected String saveHtml2ToExteralStorage() {
        return "";
    }

    @Override
    protected String saveHtml3ToExteralStorage() {
        return "";
    }

    /**
     * Returns the full HTML of the roster page from the last successful download. Before any
     * download docPortal is still null.
     */
    @Override
    protected String getHtml1Blog1() {
        String content = docPortal.html();

        return content;

    }

    @Override
    protected String getHtml1Blog2() {
        return null;
    }

    @Override
    protected String getHtml1Blog3() {
        return null;
    }
}
