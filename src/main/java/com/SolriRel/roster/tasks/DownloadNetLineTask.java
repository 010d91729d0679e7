/*
 * Logs in to a crew web portal with the stored account and password, asks for a duty report from
 * today to the last day of the current UTC month, and reads the report file's address out of the
 * script in the reply. doDownloadBackground runs these steps in order and carries one cookie map
 * from the session-opening GET through the login POST to the report POST. It returns a numeric
 * status to the inherited task flow. On success it leaves the report address in urlSchedule and
 * baseUrl and a UTC timestamp in labDateNow, and saveHtmlToExteralStorage then uses these to
 * download the file.
 */
package com.SolriRel.roster.tasks;

import android.util.Log;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.DownloadUtils;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.SolriRel.roster.interfaces.OnPostExecuteDownload;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.holoeverywhere.app.Activity;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DownloadNetLineTask extends DownloadPortalTask {

    String downloadFrom;

    private String urlPortal;

    private String urlSchedule;


    private Document docPortal;

    @Override
    public void onInterruptedDownload() {
        super.onInterruptedDownload();
    }

    public DownloadNetLineTask(Activity activity, OnPostExecuteDownload onPostExecuteDownload) {
        super(activity, onPostExecuteDownload);

        mStartLoginLog = mActivity.getResources()
                .getString(R.string.fragment_download_log_login_start_crew);


    }

    @Override
    protected Integer doInBackground(String... params) {
        return super.doInBackground(params);

    }

    /**
     * Statuses: 5 if cancelled, 1 without network, 3 if the session-opening GET throws an
     * IOException, 6 if the login POST throws, 8 if the report request fails, 7 if the report link
     * can't be extracted, and 100 on success.
     */
    @Override
    protected int doDownloadBackground() {

        mCodeAirline = StorageUtils.getStringFromSharedPref(mActivity, "pref_company");

        downloadFrom = StorageUtils
                .getStringFromSharedPref(mActivity, "pref_download_roster_from");

        Connection.Response res;
        Connection.Response resSchedule = null;

        HashMap<String, String> cookies;

        Log.d("download", "do login...");
        try {

            urlPortal = mAirline.getLoginURL();

            // Keeps everything up to and including the last slash, so a login address ending in
            // "/dir/page.jsp" becomes one ending in "/dir/".
            urlPortal = urlPortal.substring(0, urlPortal.lastIndexOf('/') + 1);

            if (isCancelled()) {
                return 5;
            }

            if (!NetworkUtils.isHavingNetwork(mActivity)) {
                return 1;
            }

            String urlLoginPortal = "http://crewlink.sunexpress.com:9091/crewlink/crewlink.jsp?crewlinkOperation=crewlinkForCrew&resetSession=Y";

            Connection.Response resPostal = Jsoup.connect(urlLoginPortal).timeout(Constants.TIME_OUT)
                    .method(Connection.Method.GET)
                    .execute();

            cookies = new HashMap<>();

            cookies.putAll(resPostal.cookies());

            // The session id from the first reply goes into the login path as a jsessionid
            // parameter; if that cookie is absent the lookup yields null and the text "null" is
            // appended.
            String jSessionId = cookies.get("JSESSIONID");


            try {

                String loginUrl = "http://crewlink.sunexpress.com:9091/crewlink/clApp;jsessionid=" + jSessionId;

                res = Jsoup.connect(loginUrl)
                        .data("crewlinkService", "crewlinkForCrew")
                        .data("crewlinkOperation", "loadMainFrameSet")
                        .data("spStartup", "spStartup")
                        .data("crewlinkUserName", account)
                        .data("crewlinkPassword", password)
                        .method(Connection.Method.POST)
                        .cookies(cookies)
                        .timeout(Constants.TIME_OUT)
                        .execute();


            } catch (Exception e) {
                Log.d("error mcc", "read timeout");
                e.printStackTrace();
                return 6;

            }

        } catch (IOException e) {
            e.printStackTrace();
            return 3;
        }

        Log.d("download", "get schedule...");

        int returnVal = 0;
        try {

            Calendar currentCalendar = Calendar
                    .getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);

            String currentDate = getAirlineDateFormat().format(currentCalendar.getTime());

            // Last day of the current month
            currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
            // Going to day 1, forward one month and back one day lands on the month's last day
            // whatever its length: day 30 in a 30-day month, day 28 or 29 in February.
            currentCalendar.add(Calendar.MONTH, 1);
            currentCalendar.add(Calendar.DAY_OF_MONTH, -1);

            String endDate = getAirlineDateFormat().format(currentCalendar.getTime());

            publishProgress(new Integer[]{30});


            String makeReportUrl = "http://crewlink.sunexpress.com:9091/crewlink/clApp";

            // Adds the login reply's cookies to the session cookies so the report is requested as
            // the logged-in user.
            cookies.putAll(res.cookies());

            resSchedule = Jsoup.connect(makeReportUrl)
                    .data("crewlinkService", "individualDutyPlan")
                    .data("crewlinkOperation", "makeReport")
                    .data("buddyName", "")
                    .data("beginDate", currentDate)
                    .data("endDate", endDate)
                    .method(Connection.Method.POST)
                    .cookies(cookies)
                    .timeout(Constants.TIME_OUT)
                    .execute();

        } catch (Exception e) {
            e.printStackTrace();
            return 8;
        }

        try {

            String script = resSchedule.parse().body().getElementsByTag("script").get(0).html();

            String hrefPart = script.split("href")[1];

            // Cuts the quoted address out of the text after the first "href", skipping two
            // characters at the start and stopping two before the last "tar"; for the fragment
            // ="r/x.pdf" target the bounds are 2 and 9, giving r/x.pdf.
            String url = hrefPart.substring(2, hrefPart.lastIndexOf("tar") - 2);

            urlSchedule = "http://crewlink.sunexpress.com:9091/crewlink/" + url;

            baseUrl = urlSchedule;

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            // Clones the shared DB_DATE_FORMAT so that setting UTC here does not change the shared
            // formatter.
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
     * Downloads the report at urlSchedule to a .pdf file in the html folder of the app's external
     * files, named from labDateNow and the company ID and name, so doDownloadBackground must have
     * set both first. It returns an empty string whether or not the download succeeds, and resets
     * HtmlViewFragment.mLastViewHtml to -1 only when no IOException is thrown.
     */
    @Override
    protected String saveHtmlToExteralStorage() {


        try {

            String path = mActivity.getExternalFilesDir(null) + "/html/" + labDateNow + " - "
                    + mAirline
                    .getCompanyID() + " - " + mAirline.getCompanyName() + ".pdf";

            DownloadUtils.downloadFile(mActivity, urlSchedule, new File(path), new DownloadUtils.DownloadProgressListener() {

                @Override
                public void onProgress(String url, int progress) {

                    Log.d("Progress", progress + "");

                }
            });

            HtmlViewFragment.mLastViewHtml = -1;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";


    }

    /**
     * Builds a fresh ddMMMyy formatter with English month names on each call, in UTC to match the
     * UTC calendar the dates come from; day 5 formats as "05" followed by the three-letter month
     * and a two-digit year.
     */
    private SimpleDateFormat getAirlineDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    protected String saveHtml2ToExteralStorage() {
        return "";
    }

    @Override
    protected String saveHtml3ToExteralStorage() {
        return "";
    }

    @Override
    protected String getHtml1Blog1() {
        return null;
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
