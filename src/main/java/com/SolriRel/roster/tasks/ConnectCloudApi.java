/*
 * Posts a roster HTML page to a parser endpoint as a form together with fixed account, company and
 * version fields, and returns the text of the reply.
 */
package com.SolriRel.roster.tasks;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class ConnectCloudApi {

    public static String uploadHtmlToCloud(String conntentHtml) {
        try {
            // The request is a POST with a 30-second timeout and blocks the calling thread until
            // it completes.
            Connection.Response res = Jsoup.connect("/parser.php")
                    .data("userID", "1000008")
                    .data("apiKey", "YOUR_API_KEY")
                    .data("email", "user@mail.example").data("version", "2.1.1")
                    .data("roster", conntentHtml)
                    .data("baseURL", "https://cwp.norwegian.no/CWP_WA/CWP_Default.aspx")
                    .data("companyCode", "NONE").data("company", "NONE")
                    .data("rosterTimezone", "7").data("update_crew", "")
                    .data("replaceInfo", "").data("selectedBase", "")
                    .data("selectedRank", "").data("appVersion", "2.1.1")
                    .data("platform", "ANDROID")
                    .method(Connection.Method.POST)
                    .timeout(30000)
                    .execute();
            if (res != null) {
                // text() drops all markup, so only the visible text of the reply page is returned.
                return res.parse().text();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException or a null response both give an empty string.
        return "";
    }

}
