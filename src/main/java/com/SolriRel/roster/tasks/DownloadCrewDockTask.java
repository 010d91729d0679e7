/*
 * Logs into the crew portal with the inherited account and password, then fetches a roster page
 * with the session cookies. It uses the cabin-crew page when the logged-in page's title mentions
 * "Cabin Crew" and the pilot page otherwise. From that page it keeps the roster-printable element
 * and reads the first roster date. doDownloadBackground must run first, because
 * saveHtmlToExteralStorage and getHtml1Blog1 read the table it stores. Result codes are 100 on
 * success, 3 when login fails, 4 when the roster element is missing, 7 when no page was fetched or
 * parsing throws, and 5 when the task is cancelled.
 */
package com.SolriRel.roster.tasks;

import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.SolriRel.roster.interfaces.OnPostExecuteDownload;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.holoeverywhere.app.Activity;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DownloadCrewDockTask extends DownloadPortalTask {

    /**
     * Both fields are shared between the background download and the later save and getter calls,
     * and stay null until a page and its roster element are found.
     */
    private Document doc = null;
    private Element table = null;
    private static final int TIME_OUT = 30000;


    public DownloadCrewDockTask(Activity activity, OnPostExecuteDownload onPostExecuteDownload) {
        super(activity, onPostExecuteDownload);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected int doDownloadBackground() {
        // 5 survives only if the task is cancelled; every other path assigns or returns another
        // code.
        int result = 5;
        publishProgress(25);
        try {
            Connection.Response res = Jsoup
                    .connect("https://crewdock.com/pport/web")
                    .data("LoginWidgetH_userName", account)
                    .data("LoginWidgetH_password", password)
                    .data("tool", "LoginTool").data("handler", "LoginWidgetH")
                    .data("returnURL", "/pport/web/Login")
                    .data("LoginWidgetH_redirect", "/pport/web/Portal/Pilot")
                    .data("LoginWidgetH_id", "17").data("bNoAdminConsole", "true")
                    .method(Connection.Method.POST).timeout(TIME_OUT).execute();

            if (isCancelled()) {
                return result;
            }

            // The word "Logout" in the reply page is taken as proof of a logged-in session;
            // without it the task returns 3.
            if (res.parse().text().contains("Logout")) {
                publishProgress(30);

                // check source crew dock
                if (res.parse().getElementsByTag("title").text().contains("Cabin Crew"))
                {
                    // The login cookies carry the session into this request, and baseUrl records
                    // which of the two roster pages was used.
                    doc = Jsoup.connect("https://crewdock.com/pport/web/Portal/Cabin%20Crew/Operational/Roster").cookies(res.cookies())
                            .get();
                    baseUrl = "https://crewdock.com/pport/web/Portal/Cabin%20Crew/Operational/Roster";
                } else {
                    doc = Jsoup.connect("https://www.crewdock.com/pport/web/Portal/Pilot/Personal/Rosters").cookies(res.cookies()).get();
                    baseUrl = "https://www.crewdock.com/pport/web/Portal/Pilot/Personal/Rosters";
                }
            } else {
                return 3;
            }
        } catch (IOException e) {
            // After an IOException doc stays null, so the code further down returns 7.
            e.printStackTrace();
        }

        if (isCancelled()) {
            return result;
        } else {
            if (doc != null) {
                // A page without the roster-printable element gives 4 and leaves table null.
                table = doc.getElementById("roster-printable");
                if (table == null) {
                    result = 4;
                } else {
                    if (isCancelled())
                        return result;
                    try {
                        parseTable(table);
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        // The shared format is cloned before its time zone is set, so the static
                        // instance is not changed for other users; mStartWeek1 becomes today's
                        // date in UTC.
                        SimpleDateFormat df = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        mStartWeek1 = df.format(calendar.getTime());
                        // set date 01 NOW
                        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY
                                || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY
                                || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                            // On Tuesday to Thursday (UTC), labDateNow is overwritten with today's
                            // date instead of the first roster date set by parseTable; on other
                            // days the parsed date stays.
                            df = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT.clone();
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            labDateNow = df.format(calendar.getTime());
                        }
                        result = 100;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while parsing, such as a missing inner element, gives 7.
                        result = 7;
                    }

                }
            } else {
                result = 7;
            }
        }
        return result;
    }

    @Override
    protected String saveHtmlToExteralStorage() {
        // The file is named from the start date, company id and company name, e.g. "<start> - <id>
        // - <name>.html" in the html folder, and holds only the roster element's inner HTML.
        String basePath = mActivity.getExternalFilesDir(null) + "/html/";
        String urlOutput = basePath + mStartWeek1 + " - " + mAirline.getCompanyID() + " - "
                + mAirline.getCompanyName() + ".html";
        String html;
        try {
            html = table.html();
            FileUtils.writeStringToFile(new File(urlOutput), html);
            // The viewer's last-shown marker is reset only after the write succeeds; a failed
            // write returns "" instead.
            HtmlViewFragment.mLastViewHtml = -1;
        } catch (IOException e) {
            e.printStackTrace();
            html = "";
        }
        return html;
    }

    @Override
    protected String saveHtml2ToExteralStorage() {
        // This portal yields a single HTML block, so the second and third saves return "" and the
        // matching getters return null.
        return "";
    }

    @Override
    protected String saveHtml3ToExteralStorage() {
        return "";
    }

    private void parseTable(Element table) {
        // Reads the first cell of the first body row inside the element with id "r" as the
        // roster's first date; with no rows, labDateNow keeps its previous value.
        Element table1 = table.getElementById("r");
        Elements rows;
        rows = table1.getElementsByTag("tbody").first().select("tr");
        if (rows.size() > 0) {
            String dateFormatCrewDock = rows.first().select("td").first().text();
            labDateNow = convertToDbDateFormat(dateFormatCrewDock);
        }
    }

    private String convertToDbDateFormat(String crewDockDate) {
        String dateString = "";
        try {
            // Parses with the portal's date format and re-formats with the database format, both
            // used directly without cloning.
            Date date = DateFormat.CREW_DOCK_DATE_FORMAT.parse(crewDockDate);
            dateString = DateFormat.DB_DATE_FORMAT.format(date);
        } catch (ParseException e) {
            // unparsable date yields an empty string
        }
        return dateString;
    }

    @Override
    protected String getHtml1Blog1() {
        // Assumes doDownloadBackground has already stored table.
        return table.html();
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
