/*
 * Stand-in for the airline's crew portal (CrewLink; the airline's servers, not to be had here): the
 * baAuthnApp/Login.jsp form, a session cookie, portal.jsp, the cabin crew roster
 * (ccroster/displayroster.do) and the flight crew statements: the current menu (this month's and
 * next month's rosters), the history menu with its one entry (this year) and that entry's submenu
 * (last month's roster), each roster page with the stand-in portals' roster (RosterPages).
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CrewLink implements HttpHandler {
    /** The crew member's staff number and password. */
    public static final String[] CREW = {"112233", "ba'Flight1"};

    private static final String LOGIN = "/baAuthnApp/Login.jsp?TARGET=%2Fportal.jsp";
    private static final Map<String, Boolean> SESSIONS = new ConcurrentHashMap<String, Boolean>();

    private CrewLink() {
    }

    public static void start() {
        StandIns.serve("https://crewlink.baplc.com", new CrewLink());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if ("/baAuthnApp/Login.jsp".equals(path)) {
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = StandIns.params(exchange);
                // Only the one fixed staff number and password above log in here, unlike the real
                // portal with its own crew accounts; a wrong pair gets the login form back with an
                // error message.
                if (CREW[0].equals(form.get("username")) && CREW[1].equals(form.get("password"))) {
                    String session = UUID.randomUUID().toString();
                    SESSIONS.put(session, true);
                    exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; Secure");
                    StandIns.redirect(exchange, "/portal.jsp");
                    return;
                }
                login(exchange, "Your staff number or password is not correct.");
            } else if (query == null) {
                StandIns.redirect(exchange, LOGIN);
            } else {
                login(exchange, "");
            }
        } else if (!SESSIONS.containsKey(StandIns.cookie(exchange, "JSESSIONID"))) {
            StandIns.redirect(exchange, LOGIN);
        } else if ("/portal.jsp".equals(path)) {
            StandIns.page(exchange, "<h1>CrewLink</h1><p>Welcome</p>");
        } else if ("/ccroster/displayroster.do".equals(path)) {
            Calendar month = month(0);
            Date from = month.getTime();
            month.add(Calendar.MONTH, 2);
            StandIns.page(exchange, "<h1>Cabin crew roster</h1>" + RosterPages.table(from, month.getTime()));
        } else if ("/statements/".equals(path)) {
            StandIns.redirect(exchange, "/statements/currentmenu.do");
        } else if ("/statements/currentmenu.do".equals(path)) {
            StandIns.page(exchange, "<h1>Current statements</h1>" + link(month(0)) + link(month(1)));
        } else if ("/statements/historymenu.do".equals(path)) {
            StandIns.page(exchange, "<h1>History</h1><a href=\"historysubmenu.do?section=rosters&amp;year="
                    + RosterPages.utc("yyyy").format(month(0).getTime()) + "\">Rosters</a>");
        } else if ("/statements/historysubmenu.do".equals(path)) {
            StandIns.page(exchange, "<h1>History</h1>" + link(month(-1)));
        } else if ("/statements/viewrosters.do".equals(path)) {
            Calendar month = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            try {
                month.setTime(RosterPages.utc("yyyy-MM").parse(query.substring(query.indexOf('=') + 1)));
            } catch (ParseException e) {
                throw new IllegalArgumentException(query, e);
            }
            Date from = month.getTime();
            month.add(Calendar.MONTH, 1);
            StandIns.page(exchange, "<h2>Roster " + RosterPages.utc("MMMM yyyy").format(from) + "</h2>" + RosterPages.table(from, month.getTime()));
        } else {
            StandIns.reply(exchange, 404, "text/html", "<html><body>Not found</body></html>");
        }
    }

    /** The first of this month, plus months. */
    private static Calendar month(int add) {
        Calendar month = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        month.setTime(RosterPages.today());
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, add);
        return month;
    }

    private static String link(Calendar month) {
        return "<a href=\"viewrosters.do?month=" + RosterPages.utc("yyyy-MM").format(month.getTime()) + "\">Roster "
                + RosterPages.utc("MMMM yyyy").format(month.getTime()) + "</a>";
    }

    private static void login(HttpExchange exchange, String message) throws IOException {
        StandIns.page(exchange, "<form method=\"post\" action=\"" + LOGIN + "\">"
                + "<input type=\"text\" name=\"username\" id=\"username\"/>"
                + "<input type=\"password\" name=\"password\" id=\"password\"/>"
                + "<input type=\"submit\" id=\"submitButton\" value=\"Log in\"/>"
                + "<p class=\"error\">" + message + "</p></form>");
    }
}
