/*
 * Signs a crew member in to a web crew portal, sometimes after a company-specific extranet
 * sign-in, and fetches one to three schedule blocks as HTML for the base task to save or read.
 * doDownloadBackground picks a pre-login by company ID. Each pre-login sets urlLogin,
 * airlineBaseUrl, airlineHotUrl, loginLink and referrerHost and seeds cookiesExtra and
 * operCookies. The verify POST must then show a please-wait marker before the oper and crwsche
 * requests run. Each crwsche reply names the schedule page in its second frame, which is fetched
 * into docPortal, docPortal2 or docPortal3. Every reply's cookies are merged into operCookies so
 * later requests carry the session, and getHtml and saveHtml read the documents by index 1 to 3.
 */
package com.SolriRel.roster.tasks;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.SolriRel.roster.interfaces.OnInterruptedDownloadImpl;
import com.SolriRel.roster.interfaces.OnPostExecuteDownload;
import com.google.android.vending.licensing.util.Base64;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.holoeverywhere.app.Activity;
import org.jsoup.Connection;
import org.jsoup.Connection.Method;
import org.jsoup.Connection.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DownloadAIMSTask extends DownloadPortalTask implements
        OnInterruptedDownloadImpl {
    /**
     * Per-instance log tag, used only by the login error logs; the other logs use
     * getClass().getName().
     */
    private final String TAG = DownloadAIMSTask.class.getSimpleName();

    /**
     * Marker text the verify reply must hold. It is checked against the text of the
     * progressLoading elements, after trimming.
     */
    private static final String PLEASE_WAIT = "Please Wait";
    /**
     * Marker for TVS, compared against the trimmed text of the whole verify page instead of one
     * element class.
     */
    private static final String TRAVEL_SERVICE_PLEASE_WAIT = "e-Crew Please Wait";

    /**
     * Class name of the elements whose joined text is compared with PLEASE_WAIT after the verify
     * POST.
     */
    private static final String KEY_PROGRESS_LOADING = "progressLoading";

    // parameters login
    private static final String SCR = "SCR";
    /**
     * Form field names for the oper POST. SCR, declared above, is also reused as a cookie name in
     * one pre-login.
     */
    private static final String _FLAGY = "_flagy";
    private static final String DoVac = "DoVac";
    private static final String Oper = "Oper";
    private static final String MAC = "MAC";
    private static final String LCODE = "LCODE";
    private static final String eReferrer = "eReferrer";
    private static final String hCat = "hCat";
    /**
     * Cookie that carries a timestamp one hour ahead. It is sent with the oper request for every
     * company except EZY, which gets MRHSequence instead.
     */
    private static final String MSFIELD_COOKIES = "msField";
    /**
     * Value of the pref_download_roster_from preference that selects the three calendar-month
     * blocks instead of two 28-day blocks.
     */
    private static final String DOWNLOAD_FROM_FIRST_DAY_OF_MONTH = "1";

    /**
     * The schedule page's address is the src of the second frame (index 1) in each crwsche reply.
     */
    private static final String TAG_FRAME = "frame";
    private static final String TAG_SRC = "src";

    /**
     * Parsed schedule blocks 1 to 3. A block stays null when its frame was missing or its download
     * was never reached, and getHtml and saveHtml then return "".
     */
    private Document docPortal;
    private Document docPortal2;
    private Document docPortal3;

    /**
     * Cookies from the extranet pre-login, sent with the verify POST. For companies without a
     * pre-login it stays empty.
     */
    private Map<String, String> cookiesExtra;

    /**
     * Current UTC date in DB_DATE_FORMAT, set only after the schedule requests finish. saveHtml
     * puts it at the front of each file name, so it is "" if a save runs earlier.
     */
    private String mCurrentDate = "";

    /**
     * urlLogin is the portal entry, and airlineBaseUrl is the prefix for the oper and crwsche
     * requests. Frame src values are appended to airlineHotUrl. The two prefixes differ when the
     * portal sits under extra path segments.
     */
    private String urlLogin;
    private String airlineBaseUrl = "";
    private String airlineHotUrl = "";
    /**
     * Reply to the verify POST. Its cookies seed the oper request.
     */
    private Connection.Response res = null;
    /**
     * Reply to the first GET in loginExtranetAegeanAirline; its cookies go with that method's
     * validation POST.
     */
    private Connection.Response resExtra = null;
    private String loginLink;
    private String referrerHost;

    /**
     * Value posted as Crew_Psw. It keeps "NaN" unless the CMP, MMZ or GFA branch or a pre-login
     * overwrites it.
     */
    private String passwordRequest = "NaN";

    /**
     * Session cookies for the oper, crwsche and frame requests, recreated at the start of each
     * doDownloadBackground. Later putAll calls overwrite entries with the same name.
     */
    private Map<String, String> operCookies;
    /**
     * Browser string posted as the UserAgent form field of the non-TVS verify request; it is not
     * set as an HTTP header.
     */
    private static final String TAG_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.81 Safari/537.36";

    /**
     * Company ID read from mAirline. It drives the login branches, the date format and the saved
     * file names.
     */
    private String companyId;
    /**
     * Copy of the cookies from the policy-page GET in loginExtranetEasyJetAnap.
     */
    private Map<String, String> temCookies;

    public DownloadAIMSTask(Activity activity, OnPostExecuteDownload delegate) {
        super(activity, delegate);
        // Replaces the inherited login start message with the crew-login string.
        mStartLoginLog = mActivity.getResources().getString(R.string.fragment_download_log_login_start_crew);
    }

    @Override
    public void onInterruptedDownload() {
        super.onInterruptedDownload();
    }

    @Override
    protected Integer doInBackground(String... params) {
        return super.doInBackground(params);
    }

    /**
     * Result codes returned below: 100 success; 3 login failed or was rejected; 6 login timed out;
     * 7 I/O error after login; 8 the first schedule block had no second frame; 21 or 26 the extranet
     * pre-login failed (26 for EZY and EZYA).
     */
    @Override
    protected int doDownloadBackground() {
        // Runs before any request. Each later HttpsURLConnection uses the socket factory it
        // installs, including the raw connection in loginExtranetOlympicAir.
        trustEveryone();
        // Stored into the inherited mCodeAirline; nothing below reads it.
        mCodeAirline = StorageUtils.getStringFromSharedPref(mActivity, "pref_company");
        // Both maps must exist before the pre-logins, which write into them.
        operCookies = new HashMap<String, String>();
        cookiesExtra = new HashMap<String, String>();
        try {
            companyId = mAirline.getCompanyID();
            // Companies with an extranet run their own pre-login at progress 20. Each pre-login
            // must set the URL fields itself, because the default branch is skipped. A failed
            // pre-login returns 21, or 26 for EZY and EZYA.
            if ("AEE".equals(companyId)) {
                publishProgress(20);
                boolean loginSuccess = loginExtranetAegeanAirline();
                if(!loginSuccess){
                    return 21;
                }
            }else if("OAL".equals(companyId)){
                publishProgress(20);
                boolean loginSuccess = loginExtranetOlympicAir();
                if(!loginSuccess){
                    return 21;
                }
            }else if("EIN".equals(companyId)){
                publishProgress(20);
                boolean loginSuccess = loginExtranetAerLingus();
                if(!loginSuccess){
                    return 21;
                }
            } else if ("KZR".equals(companyId)) {
                publishProgress(20);
                boolean loginSuccess = loginExtranetAirAstana();
                if (!loginSuccess) {
                    return 21;
                }
            } else if("TSC".equals(companyId)){
                publishProgress(20);
                boolean loginSuccess = loginExtranetAirTranSat();
                if(!loginSuccess){
                    return 21;
                }
            }else if("EZY".equals(companyId)){//easyJet
                publishProgress(20);
                boolean loginSuccess = loginExtranetEasyJetAnap();
                if(!loginSuccess){
                    return 26;
                }
            }else if("EZYA".equals(companyId)){//easyJet
                publishProgress(20);
                boolean loginSuccess = loginExtranetEasyJet();
                if(!loginSuccess){
                    return 26;
                }
            }else{
                urlLogin = mAirline.getLoginURL();
                airlineBaseUrl = urlLogin.split("/")[0] + "//" + urlLogin.split("/")[2];
                airlineHotUrl = airlineBaseUrl;
                loginLink = airlineBaseUrl + "/wtouch/wtouch.exe/verify";
                referrerHost = urlLogin.split("/")[2];
            }

            // login
            publishProgress(25);
            // CMP and MMZ cut the inherited password to its first 8 characters. The Crm hash below
            // is then also taken over the shortened value: for example "1234567890" becomes
            // "12345678".
            if ("CMP".equals(companyId) || "MMZ".equals(companyId))
            {
                if (password.length() > 8) {
                    password = password.substring(0, 8);
                }

                // Crew_Psw is a random fraction of the numeric password, such as 0.25 × 12345678 =
                // "3086419.5". A password that is not a number leaves "NaN".
                try {
                    passwordRequest = String.valueOf(Math.random()
                            * (Integer.parseInt(password)));
                } catch (NumberFormatException ex) {
                    passwordRequest = "NaN";
                }
            }

            // GFA formats the value to 8 decimals, so 0.5 × 1234 gives "617.00000000".
            // setHttpsForGulfAir runs only when the password parses, because it sits after the
            // parse in the same try.
            if ("GFA".equals(companyId)) {
                try {
                    double val = Math.random() * (Integer.parseInt(password));
                    passwordRequest = String.format("%.8f", val);

                    setHttpsForGulfAir();

                } catch (NumberFormatException ex) {
                    Log.e(getClass().getName(),
                            "passwordRequest exception!", ex);
                }
            }

            // end password
            try {
                // TVS differs from the rest: Crew_Psw is computed inline, UserAgent is empty and
                // an extra Passt field is sent. A non-numeric password throws here and ends in
                // result 3.
                if ("TVS".equals(companyId)) {
                    res = Jsoup
                            .connect(loginLink)
                            .data("Crew_Psw", String.valueOf(Math.random() * (Integer.parseInt(password))))
                            .data("Crew_Id", Base64.encode(account.getBytes()))
                            .data("CHK", "").data("CR", "").data("UNO", "")
                            .data("EXITBTN", "").data("VER", "")
                            .data("LANG_CODE", "").data("LANG_ISO", "")
                            .data("UserAgent", "")
                            .data("Crm", SecurityUtils.encryptMd5(password))
                            .data("Ids", "").data("Passt", "")
                            .method(Method.POST).cookies(cookiesExtra)
                            .timeout(Constants.TIME_OUT).execute();
                } else {
                    res = Jsoup
                            .connect(loginLink)
                            .data("Crew_Psw", passwordRequest)
                            .data("Crew_Id", Base64.encode(account.getBytes()))
                            .data("CHK", "").data("CR", "").data("UNO", "")
                            .data("EXITBTN", "").data("VER", "")
                            .data("LANG_CODE", "").data("LANG_ISO", "")
                            .data("UserAgent", TAG_AGENT)
                            .data("Crm", SecurityUtils.encryptMd5(password))
                            .data("Ids", "").method(Method.POST)
                            .cookies(cookiesExtra).timeout(Constants.TIME_OUT)
                            .execute();
                }
            } catch (SocketTimeoutException se) {
                Log.e(TAG, "Timeout exception", se);
                return 6;
            } catch (Exception ex) {
                Log.e(TAG, "Exception login", ex);
                return 3;
            }

            // Login success is read from the reply body, not from the HTTP status.
            if ("TVS".equals(companyId)) {
                if (!TRAVEL_SERVICE_PLEASE_WAIT.equals(res.parse().text().trim())) {
                    return 3;
                }
            } else if (!PLEASE_WAIT.equals(res.parse().getElementsByClass(KEY_PROGRESS_LOADING)
                    .text().trim())) {
                // easyJet IDs report a missing marker as 26, the same code as their failed
                // pre-login, rather than 3.
                if("EZYA".equals(mAirline.getCompanyID()) || "EZY".equals(mAirline.getCompanyID())){
                    return 26;
                }
                return 3;
            }
        } catch (IOException e) {
            e.printStackTrace();

            return 3;
        }

        try {
            publishProgress(35);

            Date d = new Date();
            // Now plus 3,600,000 ms, as a decimal string: 1,000,000,000,000 becomes
            // "1000003600000".
            String verifyCookies = String.valueOf(d.getTime() + DateUtils.HOUR_IN_MILLIS);

            // Verify cookies are layered over any pre-login cookies, and names they share are
            // replaced.
            operCookies.putAll(res.cookies());

            // EZY sends the current UTC time in whole seconds, replacing the value its pre-login
            // stored. For example, 1,700,000,000,123 ms gives "1700000000".
            if("EZY".equals(mAirline.getCompanyID())){// easyJet
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                String param = String.valueOf(calendar.getTimeInMillis() / 1000);
                operCookies.put("MRHSequence", param);
            }else{
                operCookies.put(MSFIELD_COOKIES, verifyCookies);
            }

            // SCR is added twice ("1B", then ""), and Jsoup sends both pairs. The reply body is
            // not read. Its cookies are merged inside each branch below, just before the first
            // crwsche call.
            Response sufixResponse = Jsoup.connect(airlineBaseUrl + "/wtouch/perinfo.exe/oper").data(SCR, "1B").data(SCR, "")
                    .data(_FLAGY, "").data(DoVac, "0").data(Oper, "1")
                    .data("CHK", "").data("CR", "").data("UNO", "").data("EXITBTN", "")
                    .data("VER", "").data(MAC, "").data(LCODE, "")
                    .data(eReferrer, referrerHost).data(hCat, "")
                    .method(Method.POST).timeout(Constants.TIME_OUT).cookies(operCookies).execute();

            Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            // Only consulted when downloadMode is "0".
            String downloadFrom = StorageUtils.getStringFromSharedPref(mActivity, "pref_download_roster_from");

            // The inherited downloadMode "0" fetches several blocks; any other value fetches a
            // single 7-day block.
            if (downloadMode.equals("0")) {
                // Month mode fetches three whole calendar months, each starting on day 1. With a
                // current month of 30 days and a next month of 31, block 1 sends nDays 30 and
                // block 2 sends nDays 31.
                if (downloadFrom.equals(DOWNLOAD_FROM_FIRST_DAY_OF_MONTH)) {
                    // Cloned so the shared currentCalendar stays on today.
                    Calendar c = (Calendar) currentCalendar.clone();
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    int numOfDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    String currentDate = getAirlineDateFormat(companyId).format(c.getTime());

                    Log.d(getClass().getName(), "Download schedule 1=== current date = " + currentDate + " has " + numOfDays + " days");

                    operCookies.putAll(sufixResponse.cookies());
                    // If block 1 has no second frame, the method returns 8 and nothing more is
                    // fetched. Blocks 2 and 3 only flag downloadRosterFail and go on.
                    Response responseDate = doCRWSCHE(currentDate, String.valueOf(numOfDays));
                    Elements e = responseDate.parse()
                            .getElementsByTag(TAG_FRAME);
                    // Merged before the frame GET so the schedule page request carries any cookie
                    // the crwsche reply just set.
                    operCookies.putAll(responseDate.cookies());
                    if (e.size() > 1) {
                        String subfixHtml = e.get(1).attr(TAG_SRC);
                        baseUrl = airlineHotUrl + subfixHtml;

                        // Schedule1
                        docPortal = Jsoup
                                .connect(baseUrl)
                                .timeout(Constants.TIME_OUT)
                                .cookies(operCookies).get();
                    } else {
                        return 8;
                    }

                    publishProgress(40);

                    // Download Roster Next month
                    c.add(Calendar.MONTH, 1); // add 1 month
                    // c is still on day 1, so adding a month keeps day 1, and numOfDays is
                    // recomputed for the new month.
                    numOfDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);

                    String startDateblog2 = getAirlineDateFormat(companyId).format(c.getTime());
                    Log.d(getClass().getName(), "Download schedule 2=== current date = " + startDateblog2 + " has " + numOfDays + " days");

                    Response responseDateNextMonth = doCRWSCHE(startDateblog2, String.valueOf(numOfDays));
                    Elements eNextMonth = responseDateNextMonth.parse().getElementsByTag(TAG_FRAME);
                    operCookies.putAll(responseDateNextMonth.cookies());
                    if (eNextMonth.size() > 1) {
                        String subfixHtmlNextMonth = eNextMonth.get(1).attr(TAG_SRC);
                        baseUrl2 = airlineHotUrl + subfixHtmlNextMonth;
                        // Schedule2
                        docPortal2 = Jsoup.connect(baseUrl2).timeout(Constants.TIME_OUT).cookies(operCookies).get();
                    } else {
                        // Sends 8 as a progress value and flags the inherited downloadRosterFail.
                        // docPortal2 stays null, so getHtml(2) returns "".
                        publishProgress(8);
                        downloadRosterFail = true;
                    }

                    publishProgress(45);

                    // Download Roster Blog 3
                    c.add(Calendar.MONTH, 1); // add 1 month
                    numOfDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    String startDateBlog3 = getAirlineDateFormat(companyId).format(c.getTime());
                    Log.d(getClass().getName(), "Download schedule 3=== current date = " + startDateBlog3 + " has " + numOfDays + " days");

                    Response responseDateBlog3 = doCRWSCHE(startDateBlog3, String.valueOf(numOfDays));
                    Elements eblog3 = responseDateBlog3.parse().getElementsByTag(TAG_FRAME);
                    operCookies.putAll(responseDateBlog3.cookies());
                    if (eblog3.size() > 1) {
                        String subfixHtmlBlog3 = eblog3.get(1).attr(TAG_SRC);
                        baseUrl3 = airlineHotUrl + subfixHtmlBlog3;
                        // Fetches the same address as the baseUrl3 just stored.
                        docPortal3 = Jsoup.connect(airlineHotUrl + subfixHtmlBlog3).timeout(Constants.TIME_OUT).cookies(operCookies).get();
                    } else {
                        publishProgress(8);
                        downloadRosterFail = true;
                    }

                    // Calculate date now
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // DB_DATE_FORMAT is cloned so setting UTC here does not change the shared
                    // formatter's time zone.
                    SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // Sets both this class's date and the inherited labDateNow from one formatted
                    // value.
                    mCurrentDate = labDateNow = simpleDateFormat.format(calendar.getTime());
                } else {
                    // Rolling mode fetches two 28-day blocks from today, covering 56 days in a
                    // row. No third block is fetched, so docPortal3 stays null.
                    Calendar c = (Calendar) currentCalendar.clone();
                    String currentDate = getAirlineDateFormat(companyId).format(c.getTime());
                    operCookies.putAll(sufixResponse.cookies());
                    Response responseDate = doCRWSCHE(currentDate, String.valueOf(28));
                    Elements e = responseDate.parse().getElementsByTag(TAG_FRAME);
                    operCookies.putAll(responseDate.cookies());
                    if (e.size() > 1) {
                        String subfixHtml = e.get(1).attr(TAG_SRC);
                        baseUrl = airlineHotUrl + subfixHtml;

                        // Schedule1
                        docPortal = Jsoup.connect(airlineHotUrl + subfixHtml).timeout(Constants.TIME_OUT).cookies(operCookies).get();
                    } else {
                        return 8;
                    }

                    publishProgress(40);

                    // Block 2 starts the day after block 1 ends: day 0 plus 28 covers days 0 to
                    // 27, and block 2 covers days 28 to 55.
                    c.add(Calendar.DAY_OF_MONTH, 28); // add 28 days

                    String startNextBlogDate = getAirlineDateFormat(companyId).format(c.getTime());
                    Response responseDate2 = doCRWSCHE(startNextBlogDate, String.valueOf(28));
                    Elements e2 = responseDate2.parse().getElementsByTag(TAG_FRAME);
                    operCookies.putAll(responseDate2.cookies());
                    if (e2.size() > 1) {

                        String subfixHtml2 = e2.get(1).attr(TAG_SRC);
                        baseUrl2 = airlineHotUrl + subfixHtml2;
                        // Schedule2
                        docPortal2 = Jsoup.connect(airlineHotUrl + subfixHtml2).timeout(Constants.TIME_OUT).cookies(operCookies).get();
                    } else {
                        publishProgress(8);
                        downloadRosterFail = true;
                    }

                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    mCurrentDate = labDateNow = simpleDateFormat.format(calendar.getTime());
                }
            } else { // download one week
                Calendar c = (Calendar) currentCalendar.clone();
                String currentDate = getAirlineDateFormat(companyId).format(c.getTime());
                operCookies.putAll(sufixResponse.cookies());
                Response responseDate = doCRWSCHE(currentDate, String.valueOf(7));
                Elements e = responseDate.parse().getElementsByTag(TAG_FRAME);
                operCookies.putAll(responseDate.cookies());
                if (e.size() > 1) {
                    String subfixHtml = e.get(1).attr(TAG_SRC);
                    baseUrl = airlineHotUrl + subfixHtml;

                    // Schedule1
                    docPortal = Jsoup.connect(airlineHotUrl + subfixHtml).timeout(Constants.TIME_OUT).cookies(operCookies).get();
                } else {
                    return 8;
                }

                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                mCurrentDate = labDateNow = simpleDateFormat.format(calendar.getTime());
            }

        } catch (IOException e) {
            e.printStackTrace();

            return 7;
        }

        return 100; // success
    }

    /**
     * Posts a start date in the company's format and a day count, and returns the raw reply.
     * Callers parse its frames and merge its cookies. It sends operCookies as they stand, so
     * earlier cookies must already be merged.
     */
    private Response doCRWSCHE(String startDate, String dateOffset) throws IOException {
        Response response = Jsoup.connect(airlineBaseUrl + "/wtouch/perinfo.exe/crwsche")
                .data("CHK", "")
                .data("CR", "")
                .data("UNO", "")
                .data("EXITBTN", "")
                .data("VER", "")
                .data("Published", "0")
                .data("cal1", startDate)
                .data("nDays", dateOffset)
                .data("times_format", getTimeModeDownload())
                .method(Method.POST)
                .timeout(Constants.TIME_OUT)
                .cookies(operCookies)
                .execute();
        return response;
    }

    /**
     * Maps the stored preference, which defaults to "0", to the times_format code. The first entry
     * of pref_download_roster_in_values gives "2", the second gives "3", and any other value gives
     * "1". The array needs at least two entries.
     */
    private String getTimeModeDownload() {
        String downloadRosterIn = StorageUtils.getStringFromSharedPref(mActivity, "pref_download_roster_in", "0");
        String[] arrSaveRosterIn = mActivity.getResources().getStringArray(R.array.pref_download_roster_in_values);
        return downloadRosterIn.equals(arrSaveRosterIn[0]) ? "2"
                : downloadRosterIn.equals(arrSaveRosterIn[1]) ? "3"
                : "1";
    }

    /**
     * The base task asks for blocks 1 to 3 through these six hooks. The save hooks write files,
     * and the get hooks only return HTML.
     */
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

    @Override
    protected String getHtml1Blog1() {
        return getHtml(1);
    }

    @Override
    protected String getHtml1Blog2() {
        return getHtml(2);
    }

    @Override
    protected String getHtml1Blog3() {
        return getHtml(3);
    }


    /**
     * Returns the block's HTML, or "" when that block is null or the index is outside 1 to 3.
     */
    private String getHtml(int index) {
        String content = "";
        switch (index) {
            case 1:
                if (docPortal != null) {
                    content = docPortal.html();
                }
                break;
            case 2:
                if (docPortal2 != null) {
                    content = docPortal2.html();
                }
                break;
            case 3:
                if (docPortal3 != null) {
                    content = docPortal3.html();
                }
                break;
            default:
        }
        return content;
    }


    /**
     * Writes to <external files dir>/html/<mCurrentDate> - <companyId> - <company
     * name><index>.html; block 2's file name ends in "...Name2.html". commons-io creates the html
     * directory if needed. Returns the written HTML, or "" when the block is null or the write
     * throws.
     */
    private String saveHtml(int index) {
        try {
            String filePath;
            String content = "";
            switch (index) {
                case 1:
                    if (docPortal != null) {
                        filePath = mActivity.getExternalFilesDir(null) + "/html/" + mCurrentDate
                                + " - " + companyId + " - " + mAirline.getCompanyName() + String.valueOf(index) + ".html";
                        content = docPortal.html();
                        FileUtils.writeStringToFile(new File(filePath), content);
                    }
                    break;
                case 2:
                    if (docPortal2 != null) {
                        filePath = mActivity.getExternalFilesDir(null) + "/html/" + mCurrentDate
                                + " - " + companyId + " - " + mAirline.getCompanyName() + String.valueOf(index) + ".html";
                        content = docPortal2.html();
                        FileUtils.writeStringToFile(new File(filePath), content);
                    }
                    break;
                case 3:
                    if (docPortal3 != null) {
                        filePath = mActivity.getExternalFilesDir(null) + "/html/" + mCurrentDate
                                + " - " + companyId + " - " + mAirline.getCompanyName() + String.valueOf(index) + ".html";
                        content = docPortal3.html();
                        FileUtils.writeStringToFile(new File(filePath), content);
                    }
                    break;
                default:
            }

            // Set to -1 on every call that ends without an IOException, including calls for a null
            // block.
            HtmlViewFragment.mLastViewHtml = -1;
            return content;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * GETs the configured login URL for first cookies, then posts the extranet credentials with
     * them. A page whose text has "Authentication failed" means failure, and any exception also
     * gives false.
     */
    private boolean loginExtranetAegeanAirline() throws IOException {
        boolean loginSuccess = false;
        try {
            resExtra = Jsoup.connect(mAirline.getLoginURL()).timeout(Constants.TIME_OUT).method(Method.GET).execute();

            String loginExtranetLink = "https://extranet.aegeanair.com/uniquesigf90237aee75d757b3624bc9472b8d168/uniquesig0/InternalSite/Validate.asp";
            Response resLogin = Jsoup.connect(loginExtranetLink)
                    .data("user_name", extraAccount)
                    .data("password", extraPassword)
                    .data("repository", "Aegean")
                    .data("site_name", "extranethttps")
                    .data("secure", "1")
                    .data("resource_id", "2")
                    .data("login_type", "2")
                    .method(Method.POST)
                    .cookies(resExtra.cookies())
                    .timeout(Constants.TIME_OUT).execute();

            boolean authenticationFailed = resLogin.parse().text().contains("Authentication failed");

            if (!authenticationFailed) {
                cookiesExtra.putAll(resLogin.cookies());
                urlLogin = "https://extranet.aegeanair.com/uniquesig0a48f12ad52ac86aa7ebca23a0924ace4a5cdfe1fbca53e2de2f1149efe3cc16/uniquesig0/wtouch/wtouch.exe";
                // Split indices 3 and 4 are the first two path segments, so the base keeps that
                // prefix while the hot URL is host-only. Host-relative frame src values then join
                // the bare host.
                airlineBaseUrl = urlLogin.split("/")[0] + "//" + urlLogin.split("/")[2] + "/" + urlLogin.split("/")[3] + "/" + urlLogin.split("/")[4];
                airlineHotUrl = urlLogin.split("/")[0] + "//" + urlLogin.split("/")[2] ;
                loginLink = airlineBaseUrl + "/wtouch/wtouch.exe/verify";
                referrerHost = "webaims.hq.aegeanair.com";
                loginSuccess = true;
            }

        } catch (Exception e) {

        }
        return loginSuccess;
    }

    /**
     * A form POST counts as logged in when the page asks for a password change or has an empty
     * title. Any exception gives false, including a non-numeric password in the passwordRequest
     * line after the login.
     */
    private boolean loginExtranetAirAstana() throws IOException {
        boolean loginSuccess = false;
        try {

            String loginExtranetLink = "https://aims.airastana.com/CookieAuth.dll?Logon";
            Response resLogin = Jsoup.connect(loginExtranetLink)
                    .data("curl", "Z2F")
                    .data("flags", "0")
                    .data("forcedownlevel", "0")
                    .data("formdir", "3")
                    .data("trusted", "0")
                    .data("username", extraAccount)
                    .data("password", extraPassword)
                    .data("SubmitCreds", "Ouvrir une session")
                    .method(Method.POST).timeout(Constants.TIME_OUT).execute();

            boolean loggedIn = resLogin.parse().text().contains("You will need to change your password")
                    || "".equals(resLogin.parse().getElementsByTag("title").text());

            if (loggedIn) {
                String url = "https://aims.airastana.com/wtouch/wtouch.exe/index?MAC=0&VER=1";
                Response resPostal = Jsoup.connect(url)
                        .cookies(resLogin.cookies())
                        .timeout(Constants.TIME_OUT)
                        .method(Method.GET)
                        .execute();

                urlLogin = mAirline.getLoginURL();

                // Both prefixes are the configured login URL itself, so that setting must be a
                // bare base to which /wtouch/wtouch.exe/verify can be appended.
                airlineBaseUrl = urlLogin ;
                airlineHotUrl = urlLogin;
                loginLink = airlineBaseUrl + "/wtouch/wtouch.exe/verify";
                // Cookie name made unique per call by the current milliseconds.
                String key = "verifyCookie" + String.valueOf(new Date().getTime());
                cookiesExtra.put(key, "Cookie_Verified");
                referrerHost = "aims.airastana.com";
                cookiesExtra.putAll(resLogin.cookies());
                cookiesExtra.putAll(resPostal.cookies());

                operCookies.putAll(resLogin.cookies());
                operCookies.putAll(resPostal.cookies());
                operCookies.put("SCR","1B");

                passwordRequest = String.valueOf(Math.random() * (Integer.parseInt(password)));

                loginSuccess = true;
            }

        } catch (Exception e) {

        }
        return loginSuccess;
    }

    /**
     * Same form login as loginExtranetAirTranSat's sibling above, with an empty page title meaning
     * success. passwordRequest is left alone, so TSC posts "NaN" as Crew_Psw.
     */
    private boolean loginExtranetAirTranSat() throws IOException {
        boolean loginSuccess = false;
        try {
            String loginExtranetLink = "https://aimscrewaccess.transat.com/CookieAuth.dll?Logon";
            Response resLogin = Jsoup.connect(loginExtranetLink)
                    .data("curl", "Z2F")
                    .data("flags", "0")
                    .data("forcedownlevel", "0")
                    .data("formdir", "2")
                    .data("trusted", "0")
                    .data("username", extraAccount)
                    .data("password", extraPassword)
                    .data("SubmitCreds", "Ouvrir une session")
                    .method(Method.POST).timeout(Constants.TIME_OUT).execute();
            boolean loggedIn = "".equals(resLogin.parse().getElementsByTag("title").text());
            if (loggedIn) {
                urlLogin = "https://aimscrewaccess.transat.com/wtouch/wtouch.exe/index?MAC=0&VER=0";
                Response resPostal = Jsoup.connect(urlLogin)
                        .cookies(resLogin.cookies())
                        .timeout(Constants.TIME_OUT)
                        .method(Method.GET)
                        .execute();

                airlineBaseUrl = urlLogin.split("/")[0] + "//" + urlLogin.split("/")[2];
                airlineHotUrl = airlineBaseUrl;
                loginLink = airlineBaseUrl + "/wtouch/wtouch.exe/verify";
                referrerHost = "aimscrewaccess.transat.com";
                cookiesExtra.putAll(resLogin.cookies());
                cookiesExtra.putAll(resPostal.cookies());
                String key = "verifyCookie" + String.valueOf(new Date().getTime());
                cookiesExtra.put(key, "Cookie_Verified");

                operCookies.putAll(resLogin.cookies());
                operCookies.putAll(resPostal.cookies());
                operCookies.put("SCR","1B");

                loginSuccess = true;
            }

        } catch (Exception e) {

        }
        return loginSuccess;
    }

    /**
     * Four steps: GET the portal root, GET the policy page with those cookies, POST the
     * credentials with the policy cookies, then GET a check-in page. Success is a title containing
     * "Pages - Checkin", and any exception, including a non-numeric password, gives false.
     */
    private boolean loginExtranetEasyJetAnap() throws IOException {
        boolean loginSuccess = false;
        try {
            String portalUrl = "https://crew.easyjet.com/";
            Response resPostal = Jsoup.connect(portalUrl)
                    .timeout(Constants.TIME_OUT_EASY_JET)
                    .method(Method.GET)
                    .execute();

            String continuesUrl = "https://crew.easyjet.com/my.policy";
            // This local res hides the field. The field is only set by the verify POST in
            // doDownloadBackground.
            Response res = Jsoup.connect(continuesUrl)
                    .timeout(Constants.TIME_OUT_EASY_JET)
                    .cookies(resPostal.cookies())
                    .method(Method.GET)
                    .execute();


            HashMap<String, String> cookies = new HashMap<String, String>();
            cookies.putAll(res.cookies());
            temCookies = new HashMap<String, String>();
            temCookies.putAll(res.cookies());

            String loginExtranetLink = "https://crew.easyjet.com/my.policy";

            Response resLogin = Jsoup.connect(loginExtranetLink)
                    .data("username", extraAccount)
                    .data("password", extraPassword)
                    .data("vhost", "standard")
                    .method(Method.POST).cookies(cookies).timeout(Constants.TIME_OUT_EASY_JET).execute();

            String url2 = "https://crew.easyjet.com/f5-w-687474703a2f2f63726577706f7274616c$$/pages/checkin.aspx";

            Response res2 = Jsoup.connect(url2)
                    .timeout(Constants.TIME_OUT_EASY_JET)
                    .cookies(resLogin.cookies())
                    .method(Method.GET)
                    .execute();

            boolean loggedIn = res2.parse().getElementsByTag("title").text().contains("Pages - Checkin");
            if (loggedIn) {
                urlLogin = "https://crew.easyjet.com/f5-w-687474703a2f2f746f756368676f2e6575726f70652e656173796a65742e6c6f63616c$$/wtouch/wtouch.exe/index?MAC=0&VER=0";
                // The base keeps the first path segment as a prefix, and the hot URL is host-only.
                airlineBaseUrl = urlLogin.split("/")[0] + "//" + urlLogin.split("/")[2] + "/" + urlLogin.split("/")[3];
                airlineHotUrl = urlLogin.split("/")[0] + "//" + urlLogin.split("/")[2];
                // Written out in full, it equals airlineBaseUrl followed by
                // /wtouch/wtouch.exe/verify.
                loginLink = "https://crew.easyjet.com/f5-w-687474703a2f2f746f756368676f2e6575726f70652e656173796a65742e6c6f63616c$$/wtouch/wtouch.exe/verify";


                Response res3 = Jsoup.connect(urlLogin)
                        .timeout(Constants.TIME_OUT_EASY_JET)
                        .cookies(resLogin.cookies())
                        .method(Method.GET)
                        .execute();
                referrerHost = "touchgo.europe.easyjet.local";
                cookiesExtra.putAll(resLogin.cookies());
                cookiesExtra.putAll(res3.cookies());
                // The same fixed value goes into both cookie maps.
                cookiesExtra.put("F5_ST","1433735295c900c100c1433735295c604800c600c");

                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                operCookies.putAll(res2.cookies());
                operCookies.putAll(resLogin.cookies());
                operCookies.putAll(res3.cookies());
                operCookies.put("F5_ST","1433735295c900c100c1433735295c604800c600c");
                String param = String.valueOf(calendar.getTimeInMillis() / 1000);
                operCookies.put("MRHSequence", param);

                passwordRequest = String.valueOf(Math.random() * (Integer.parseInt(password)));
                loginSuccess = true;
            }
        } catch (Exception e) {
        }
        return loginSuccess;
    }

    /**
     * GETs the logon page for cookies, then posts the form with them. A reply whose paragraph text
     * is exactly "Loading..." counts as logged in. Any exception, including a non-numeric
     * password, gives false.
     */
    private boolean loginExtranetEasyJet() throws IOException {
        boolean loginSuccess = false;
        try {
            String portalUrl = "https://access.easyjetairline.com/my.logon.php3";
            Response resPostal = Jsoup.connect(portalUrl)
                    .timeout(Constants.TIME_OUT_EASY_JET)
                    .method(Method.GET)
                    .execute();

            HashMap<String, String> cookies = new HashMap<String, String>();
            cookies.putAll(resPostal.cookies());

            String loginExtranetLink = "https://access.easyjetairline.com/my.activation.php3";
            Response resLogin = Jsoup.connect(loginExtranetLink)
                    .data("rsa_port", "")
                    .data("vhost", "standard")
                    .data("username", extraAccount)
                    .data("password", extraPassword)
                    .data("state", "")
                    .data("mrhlogonform", "1")
                    .data("translform", "1")
                    .data("miniui", "1")
                    .data("tzoffsetmin", "1")
                    .data("sessContentType", "HTML")
                    .data("overpass", "")
                    .data("ui_translation", "off")
                    .data("langchar", "en.windows-1252")
                    .data("langswitcher", "1")
                    .data("uRoamTestCookie", "TEST")
                    .method(Method.POST).cookies(cookies).timeout(Constants.TIME_OUT_EASY_JET).execute();

            boolean loggedIn = "Loading...".equals(resLogin.parse().getElementsByTag("p").text());
            if (loggedIn) {
                urlLogin = "https://access.easyjetairline.com/f5-w-687474703a2f2f746f756368676f2e6575726f70652e656173796a65742e6c6f63616c$$/wtouch/wtouch.exe/index?MAC=0&VER=0";
                airlineBaseUrl = urlLogin.split("/")[0] + "//" + urlLogin.split("/")[2] + "/" + urlLogin.split("/")[3];
                airlineHotUrl = urlLogin.split("/")[0] + "//" + urlLogin.split("/")[2];
                loginLink = airlineBaseUrl + "/wtouch/wtouch.exe/verify";
                referrerHost = "touchgo.europe.easyjet.local";
                cookiesExtra.putAll(resLogin.cookies());
                cookiesExtra.putAll(cookies);


                operCookies.putAll(resLogin.cookies());
                operCookies.putAll(cookies);
                operCookies.put(SCR, "1B");


                passwordRequest = String.valueOf(Math.random() * (Integer.parseInt(password)));

                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // Built from the current UTC time in seconds with the suffix "_0_3600".
                String mrhcId = Math.round(cal.getTimeInMillis() / 1000) + "_0_3600";
                cookiesExtra.put("MRHCId", mrhcId);

                // These two cookies are dropped before the provisioning GET, so that request goes
                // without them.
                cookiesExtra.remove("MRHIntranetSession");
                cookiesExtra.remove("MRHIntranetSpecial");

                String porTal = "https://access.easyjetairline.com/vdesk/intranets/provision.php3?intranetwebtop=1";
                Response res = Jsoup.connect(porTal)
                        .timeout(Constants.TIME_OUT_EASY_JET)
                        .cookies(cookiesExtra)
                        .method(Method.GET)
                        .execute();

                // Provisioning cookies go only into cookiesExtra, which the verify POST uses.
                // operCookies was filled before this call.
                cookiesExtra.putAll(res.cookies());

                loginSuccess = true;
            }
        } catch (Exception e) {
        }
        return loginSuccess;
    }

    /**
     * POSTs to the auth endpoint with a location and local time, keeps only its NSC_TASS cookie,
     * and posts the credentials with it. An empty title means success, and any exception gives
     * false.
     */
    private boolean loginExtranetAerLingus() throws IOException {
        boolean loginSuccess = false;
        try {

            String urlP = "https://nsauth2.aerlingus.com/cgi/tm";
            String localDate = String.valueOf(new Date().getTime());
            // Inserts a dot before the last three digits, turning milliseconds into seconds:
            // "1700000000123" becomes "1700000000.123".
            localDate = localDate.substring(0, localDate.length() - 3) + "." + localDate.substring(localDate.length() - 3, localDate.length());
            Response login = Jsoup.connect(urlP)
                    .data("loc", "https://ecrew.aerlingus.com/")
                    .data("localdate", localDate)
                    .method(Method.POST).timeout(Constants.TIME_OUT)
                    .execute();


            Map<String, String> cookies = new HashMap<String, String>();
            cookies.put("NSC_TASS", login.cookies().get("NSC_TASS"));

            String loginExtranetLink = "https://nsauth2.aerlingus.com/cgi/login";

            Response resLogin = Jsoup.connect(loginExtranetLink)
                    .data("login", extraAccount)
                    .data("passwd", extraPassword)
                    .method(Method.POST)
                    .cookies(cookies)
                    .timeout(Constants.TIME_OUT).execute();

            boolean loggedIn = "".equals(resLogin.parse().getElementsByTag("title").text());

            if (loggedIn) {
                cookies.putAll(resLogin.cookies());
                urlLogin = "https://ecrew.aerlingus.com/wtouch/wtouch.exe/index?MAC=0&VER=1";
                Response resp = Jsoup.connect(urlLogin).timeout(Constants.TIME_OUT)
                        .cookies(cookies).method(Method.GET).execute();

                airlineBaseUrl = urlLogin.split("/")[0] + "//" + urlLogin.split("/")[2];
                airlineHotUrl = urlLogin.split("/")[0] + "//" + urlLogin.split("/")[2];
                loginLink = airlineBaseUrl + "/wtouch/wtouch.exe/verify";
                referrerHost = "ecrew.aerlingus.com";
                cookiesExtra.putAll(resLogin.cookies());

                cookiesExtra.putAll(login.cookies());
                cookiesExtra.putAll(resp.cookies());

                operCookies.putAll(resLogin.cookies());
                operCookies.putAll(login.cookies());
                operCookies.putAll(resp.cookies());

                loginSuccess = true;
            }


        } catch (Exception e) {

        }
        return loginSuccess;
    }

    /**
     * GETs the configured login URL for cookies and reads a WhlST value from a raw connection. It
     * then posts the credentials, and a body holding "RedirectToOrigUrl()" means success. Any
     * exception, such as a missing header, gives false.
     */
    private boolean loginExtranetOlympicAir() throws IOException {
        boolean loginSuccess = false;
        try {
            String urlP = mAirline.getLoginURL();
            Response res = Jsoup.connect(urlP).timeout(Constants.TIME_OUT).method(Method.GET).execute();
            cookiesExtra.putAll(res.cookies());

            String urlWhlst = "https://extranet.olympicair.aero/whalecoma349dde0387e77c2cf2fb302b6e5/whalecom0/InternalSite/?WhlST";
            URL url = new URL(urlWhlst);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Takes header index 5 and keeps the text between its first "=" and first ";":
            // "WhlST=abc; path=/" gives "abc". It relies on that header being sixth in the reply.
            String whlST = urlConnection.getHeaderField(5).substring(urlConnection.getHeaderField(5).indexOf("=") + 1, urlConnection.getHeaderField(5).indexOf(";"));
            cookiesExtra.put("WhlST", whlST);
            String loginExtranetLink = "https://extranet.olympicair.aero/whalecoma349dde0387e77c2cf2fb302b6e5/whalecom0/InternalSite/Validate.asp";
            Response resLogin = Jsoup.connect(loginExtranetLink)
                    .data("user_name", extraAccount)
                    .data("password", extraPassword)
                    .data("repository", "OlympicAir AD")
                    .data("language", "default")
                    .data("x", "47")
                    .data("Y", "4")
                    .data("site_name", "extranet")
                    .data("secure", "1")
                    .data("resource_id", "C66B095BD60649D18ECB79F04C657517")
                    .data("login_type", "2")
                    .method(Method.POST).cookies(cookiesExtra).timeout(Constants.TIME_OUT).execute();

            boolean loggedIn = resLogin.parse().getElementsByTag("body").toString().contains("RedirectToOrigUrl()");
            if (loggedIn) {
                cookiesExtra.putAll(resLogin.cookies());

                urlLogin = "https://extranet.olympicair.aero/whalecomfe1f8caf6520209f31bbc2/whalecom0/wtouch/wtouch.exe";
                Response resp = Jsoup.connect(urlLogin).timeout(Constants.TIME_OUT)
                        .cookies(cookiesExtra).method(Method.GET).execute();

                airlineBaseUrl = urlLogin.split("/")[0] + "//" + urlLogin.split("/")[2];
                airlineHotUrl = urlLogin.split("/")[0] + "//" + urlLogin.split("/")[2];
                // Only the verify link keeps path segments 3 and 4. The oper and crwsche requests
                // use the host-only base.
                loginLink = airlineBaseUrl + "/" + urlLogin.split("/")[3] + "/" + urlLogin.split("/")[4] + "/wtouch/wtouch.exe/verify";
                referrerHost = "128.200.1.161";
                cookiesExtra.putAll(resLogin.cookies());
                cookiesExtra.putAll(resp.cookies());

                operCookies.putAll(resLogin.cookies());
                operCookies.putAll(resp.cookies());

                loginSuccess = true;
            }


        } catch (Exception e) {

        }
        return loginSuccess;
    }

    /**
     * Returns a new UTC formatter on each call. Day 3 of month 11 reads "03/11/<year>", except for
     * QXE and GTI, which read "11/03/<year>".
     */
    private SimpleDateFormat getAirlineDateFormat(String companyId) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        if ("QXE".equals(companyId)
                || "GTI".equals(companyId)) {
            df = new SimpleDateFormat("MM/dd/yyyy");
        }
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df;
    }

    /**
     * Check every server certificate with the platform's default trust store
     */
    public static void trustEveryone() {
        try {
            // Null key and trust managers make the context use the platform defaults. The factory
            // becomes the default for every later HttpsURLConnection in the process, and a failure
            // is only printed.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHttpsForGulfAir() {
        // Acts only when urlLogin is non-empty and has no "https" anywhere. replace changes every
        // "http" in the string, then the same fields as the default branch are derived again.
        if (!TextUtils.isEmpty(urlLogin)) {
            if (urlLogin.indexOf("https") == -1) {
                urlLogin = urlLogin.replace("http", "https");
                airlineBaseUrl = urlLogin.split("/")[0] + "//" + urlLogin.split("/")[2];
                airlineHotUrl = airlineBaseUrl;
                loginLink = airlineBaseUrl + "/wtouch/wtouch.exe/verify";
                referrerHost = urlLogin.split("/")[2];
            }
        }
    }
}
