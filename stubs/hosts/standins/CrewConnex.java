/*
 * Stand-in for the airlines' CrewConnex crew portals (airlines' servers, not to be had here), one
 * per host the downloader knows, each under its own folder: the login page (its form posting to
 * default.aspx), default.aspx answering "User ID and/or password not recognized" or, with the
 * right user, a session cookie and the portal's home page (main.aspx, or default.aspx itself at
 * Tarom), and roster.aspx: the week view with the #week button, the #weekSelect list of weeks
 * ("yyyy-MM-dd|yyyy-MM-dd", its onchange sending the form) and the #next link, disabled on the
 * last week, around the stand-in portals' roster (RosterPages) of the shown week.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CrewConnex implements HttpHandler {
    /** The crew member's user ID and password (with a quote, as passwords may have). */
    public static final String[] CREW = {"FLI0217", "conn'ex-pw"};

    private static final long DAY = 24 * 3600 * 1000L;
    /** Weeks of the roster list: from the week before this one, five in all. */
    private static final int WEEKS = 5;
    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

    /** Host, folder, login page, home page after the login. */
    private static final String[][] PORTALS = {
            {"https://fo.tarom.ro", "/ccx/", "login.aspx", "default.aspx"},
            {"https://crewconnex.atlantic.fo", "/crewconnex/", "", "main.aspx"},
            {"http://crew.jet-time.dk", "/", "default.aspx", "main.aspx"},
            {"http://crew.nextjet.se", "/CrewConnex/", "", "main.aspx"},
            {"http://crew.dancopter.dk", "/crewconnex/", "", "main.aspx"},
            {"http://crew.arkia.co.il", "/crewconnex/", "", "main.aspx"},
            {"http://crew.smallplanet.aero", "/", "", "main.aspx"},
            {"http://waeccx.pdc.dk", "/", "", "main.aspx"},
            {"http://datweb.pdc.dk", "/crewconnex/", "", "main.aspx"},
    };

    private final String mFolder;
    private final String mLogin;
    private final String mHome;

    private CrewConnex(String folder, String login, String home) {
        mFolder = folder;
        mLogin = login;
        mHome = home;
    }

    public static void start() {
        for (String[] portal : PORTALS) {
            StandIns.serve(portal[0], new CrewConnex(portal[1], portal[2], portal[3]));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.startsWith(mFolder) ? path.substring(mFolder.length()) : null;
        boolean session = SESSIONS.contains(StandIns.cookie(exchange, "ASP.NET_SessionId"));
        if ("default.aspx".equals(page) && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = StandIns.params(exchange);
            if (CREW[0].equals(form.get("txtUserID")) && CREW[1].equals(form.get("txtPassword"))) {
                String id = UUID.randomUUID().toString();
                SESSIONS.add(id);
                exchange.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + id + "; Path=" + mFolder);
                exchange.getResponseHeaders().add("Location", mFolder + mHome);
                StandIns.reply(exchange, 302, "text/html", "");
            } else {
                StandIns.reply(exchange, 200, "text/html", login("User ID and/or password not recognized"));
            }
        } else if (session && mHome.equals(page)) {
            StandIns.reply(exchange, 200, "text/html", "<html><head><title>CrewConnex</title></head><body>"
                    + "<h1>CrewConnex</h1><p>Welcome " + CREW[0] + "</p><a href=\"roster.aspx\">Roster</a></body></html>");
        } else if (session && "roster.aspx".equals(page)) {
            StandIns.reply(exchange, 200, "text/html", roster(StandIns.params(exchange).get("weekSelect")));
        } else if (mLogin.equals(page)) {
            StandIns.reply(exchange, 200, "text/html", login(""));
        } else {
            exchange.getResponseHeaders().add("Location", mFolder + mLogin);
            StandIns.reply(exchange, 302, "text/html", "");
        }
    }

    private static String login(String message) {
        return "<html><head><title>CrewConnex</title></head><body><form id=\"form1\" method=\"post\" action=\"default.aspx\">"
                + "<input type=\"text\" name=\"txtUserID\" id=\"txtUserID\"/>"
                + "<input type=\"password\" name=\"txtPassword\" id=\"txtPassword\"/>"
                + "<input type=\"submit\" name=\"btnLogin\" id=\"btnLogin\" value=\"Login\"/>"
                + "<span id=\"lblError\">" + message + "</span></form></body></html>";
    }

    /** The week view of the week that starts on that day (the first of the list when none). */
    private static String roster(String week) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        long first = RosterPages.today().getTime() - 7 * DAY;
        long shown = first;
        try {
            if (week != null && !week.isEmpty()) {
                shown = day.parse(week.substring(0, 10)).getTime();
            }
        } catch (ParseException e) {
            shown = first;
        }
        StringBuilder html = new StringBuilder("<html><head><title>CrewConnex - Roster</title></head><body>"
                + "<form id=\"form1\" method=\"get\" action=\"roster.aspx\">"
                + "<input type=\"submit\" name=\"week\" id=\"week\" value=\"Week\"/>"
                + "<select name=\"weekSelect\" id=\"weekSelect\" onchange=\"this.form.submit();\">");
        for (int i = 0; i < WEEKS; i++) {
            long start = first + i * 7 * DAY;
            String value = day.format(new Date(start)) + "|" + day.format(new Date(start + 7 * DAY));
            html.append("<option value=\"").append(value).append('"').append(start == shown ? " selected=\"selected\"" : "")
                    .append('>').append(value.replace("|", " - ")).append("</option>");
        }
        html.append("</select></form>");
        long next = shown + 7 * DAY;
        if (next < first + WEEKS * 7 * DAY) {
            html.append("<a id=\"next\" href=\"roster.aspx?weekSelect=").append(day.format(new Date(next))).append("\">Next</a>");
        } else {
            html.append("<a id=\"next\" disabled=\"disabled\">Next</a>");
        }
        return html.append(RosterPages.table(new Date(shown), new Date(next))).append("</body></html>").toString();
    }
}
