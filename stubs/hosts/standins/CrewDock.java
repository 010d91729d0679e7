/*
 * Stand-in for the CrewDock crew portal (an airline's server, not to be had here): the login form
 * that DownloadCrewDockTask posts, a session cookie, and the pilots' and cabin crews' roster
 * pages with the stand-in portals' roster (RosterPages) from the start of this week for four weeks.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CrewDock implements HttpHandler {
    /** A pilot and a cabin crew member: account, password. */
    public static final String[] PILOT = {"P1234", "dock-pilot"};
    public static final String[] CABIN = {"C5678", "dock-cabin"};

    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();

    private CrewDock() {
    }

    public static void start() {
        CrewDock portal = new CrewDock();
        StandIns.serve("https://crewdock.com", portal);
        StandIns.serve("https://www.crewdock.com", portal);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && "/pport/web".equals(path)) {
            Map<String, String> form = StandIns.params(exchange);
            String account = form.get("LoginWidgetH_userName");
            String password = form.get("LoginWidgetH_password");
            // Only the two fixed account and password pairs above are let in here, unlike the real
            // portal with its own crew accounts; any other pair gets the login page back with an
            // error, still with status 200.
            String crew = PILOT[0].equals(account) && PILOT[1].equals(password) ? "Pilot"
                    : CABIN[0].equals(account) && CABIN[1].equals(password) ? "Cabin Crew" : null;
            if (crew == null) {
                StandIns.reply(exchange, 200, "text/html", page("Login", "<form>Wrong user name or password</form>"));
                return;
            }
            String session = UUID.randomUUID().toString();
            SESSIONS.put(session, crew);
            exchange.getResponseHeaders().add("Set-Cookie", "pportSession=" + session + "; Path=/");
            StandIns.reply(exchange, 200, "text/html", page(crew, "<a href=\"/pport/web/Logout\">Logout</a>"));
            return;
        }
        String crew = SESSIONS.get(StandIns.cookie(exchange, "pportSession"));
        boolean pilotRoster = "/pport/web/Portal/Pilot/Personal/Rosters".equals(path);
        boolean cabinRoster = "/pport/web/Portal/Cabin Crew/Operational/Roster".equals(path);
        if (crew == null || !(pilotRoster && "Pilot".equals(crew) || cabinRoster && "Cabin Crew".equals(crew))) {
            StandIns.reply(exchange, 200, "text/html", page("Login", "<form>Please log in</form>"));
            return;
        }
        Calendar week = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        week.setTime(RosterPages.today());
        week.setFirstDayOfWeek(Calendar.MONDAY);
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Date from = week.getTime();
        week.add(Calendar.DAY_OF_MONTH, 28);
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        StandIns.reply(exchange, 200, "text/html", page(crew, "<a href=\"/pport/web/Logout\">Logout</a>"
                + "<div id=\"roster-printable\"><table id=\"r\"><tbody><tr><td>" + day.format(from)
                + "</td><td>Roster</td></tr></tbody></table>\n" + RosterPages.table(from, week.getTime()) + "</div>"));
    }

    private static String page(String title, String body) {
        return "<html><head><title>CrewDock - " + title + "</title></head><body>" + body + "</body></html>";
    }
}
