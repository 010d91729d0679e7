/*
 * Stand-in for the airlines' Merlot crew portals (airlines' servers, not to be had here):
 * redcrew.merlot.aero, tzportal.merlot.aero and merlot.westjet.com, the last behind the airline's
 * sign-in (signin.westjet.com/westjetLogin.shtml, a cookie for the airline's domain). Each portal
 * sends a request without its session to /Common/Account/LogOn?app=Crew&ReturnUrl=<path>, the
 * "Welcome to - Crew.Portal" logon form (shown again after a wrong password); after the login the
 * ReturnUrl, /Crew/Home/Rosters (the .browserViewer links of two roster pages) and the two roster
 * pages: the stand-in portals' roster (RosterPages) of this month and of the next.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Merlot implements HttpHandler {
    /** The crew member's portal user name and password. */
    public static final String[] CREW = {"WR40512", "merlot-pw"};
    /** The crew member's user name and password of the airline's sign-in (WestJet). */
    public static final String[] SIGN_IN = {"wj.crew40512", "sign'in-pw"};

    private static final String SIGN_IN_PAGE = "https://signin.westjet.com/westjetLogin.shtml";
    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

    /** Behind the airline's sign-in. */
    private final boolean mSignIn;

    private Merlot(boolean signIn) {
        mSignIn = signIn;
    }

    public static void start() {
        StandIns.serve("https://redcrew.merlot.aero", new Merlot(false));
        StandIns.serve("https://tzportal.merlot.aero", new Merlot(false));
        StandIns.serve("https://merlot.westjet.com", new Merlot(true));
        StandIns.serve("https://signin.westjet.com", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                signIn(exchange);
            }
        });
    }

    /** The airline's sign-in page; with the right user a cookie for its domain, then the target page. */
    private static void signIn(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().getRawQuery();
        if (target == null || !target.startsWith("target=")) {
            target = "target=" + URLEncoder.encode("https://merlot.westjet.com/crew", "UTF-8");
        }
        String message = "";
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = StandIns.params(exchange);
            if (SIGN_IN[0].equals(form.get("UserName")) && SIGN_IN[1].equals(form.get("Password"))) {
                String id = UUID.randomUUID().toString();
                SESSIONS.add(id);
                exchange.getResponseHeaders().add("Set-Cookie", "WJSSO=" + id + "; Domain=.westjet.com; Path=/");
                exchange.getResponseHeaders().add("Location", URLDecoder.decode(target.substring("target=".length()), "UTF-8"));
                StandIns.reply(exchange, 302, "text/html", "");
                return;
            }
            message = "Sign-in failed";
        }
        // The airline's sign-in carries the crew portal's welcome too.
        StandIns.reply(exchange, 200, "text/html", form("Welcome to - Crew.Portal", "?" + target, message));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String url = "https://" + exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "") + path
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
        if (mSignIn && !SESSIONS.contains(StandIns.cookie(exchange, "WJSSO"))) {
            exchange.getResponseHeaders().add("Location", SIGN_IN_PAGE + "?target=" + URLEncoder.encode(url, "UTF-8"));
            StandIns.reply(exchange, 302, "text/html", "");
            return;
        }
        if ("/Common/Account/LogOn".equalsIgnoreCase(path)) {
            Map<String, String> query = paramsOf(exchange.getRequestURI().getRawQuery());
            if (query.get("app") == null) {
                exchange.getResponseHeaders().add("Location", "/Common/Account/LogOn?app=Crew&ReturnUrl=%2fcrew");
                StandIns.reply(exchange, 302, "text/html", "");
            } else if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = StandIns.params(exchange);
                if (CREW[0].equals(form.get("UserName")) && CREW[1].equals(form.get("Password"))) {
                    String id = UUID.randomUUID().toString();
                    SESSIONS.add(id);
                    exchange.getResponseHeaders().add("Set-Cookie", "MerlotAuth=" + id + "; Path=/");
                    exchange.getResponseHeaders().add("Location", query.get("ReturnUrl"));
                    StandIns.reply(exchange, 302, "text/html", "");
                } else {
                    StandIns.reply(exchange, 200, "text/html", form("Welcome to - Crew.Portal", exchange.getRequestURI().toString(),
                            "The user name or password provided is incorrect."));
                }
            } else {
                StandIns.reply(exchange, 200, "text/html", form("Welcome to - Crew.Portal", exchange.getRequestURI().toString(), ""));
            }
        } else if (!SESSIONS.contains(StandIns.cookie(exchange, "MerlotAuth"))) {
            exchange.getResponseHeaders().add("Location", "/Common/Account/LogOn?app=Crew&ReturnUrl="
                    + URLEncoder.encode(path, "UTF-8").replace("%2F", "%2f"));
            StandIns.reply(exchange, 302, "text/html", "");
        } else if (path.equalsIgnoreCase("/Crew/Home/Rosters")) {
            StandIns.reply(exchange, 200, "text/html", "<div id=\"rosters\">"
                    + "<a class=\"browserViewer\" title=\"Current roster\" href=\"/Crew/Roster/View/current?format=html\">Current roster</a>"
                    + "<a class=\"browserViewer\" title=\"Current roster\" href=\"/Crew/Roster/View/current?format=pdf\">PDF</a>"
                    + "<a class=\"browserViewer\" title=\"Next roster\" href=\"/Crew/Roster/View/next?format=html\">Next roster</a>"
                    + "</div>");
        } else if (path.equalsIgnoreCase("/Crew/Roster/View/current") || path.equalsIgnoreCase("/Crew/Roster/View/next")) {
            Calendar month = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            month.setTime(RosterPages.today());
            month.set(Calendar.DAY_OF_MONTH, 1);
            if (path.endsWith("next")) {
                month.add(Calendar.MONTH, 1);
            }
            Date from = month.getTime();
            month.add(Calendar.MONTH, 1);
            StandIns.reply(exchange, 200, "text/html", "<html><head><title>Crew.Portal - Roster</title></head><body>"
                    + RosterPages.table(from, month.getTime()) + "</body></html>");
        } else if (path.equalsIgnoreCase("/Crew") || path.equalsIgnoreCase("/Crew/")) {
            StandIns.reply(exchange, 200, "text/html", "<html><head><title>Crew.Portal</title></head><body>"
                    + "<h1>Crew.Portal</h1><p>Signed in as " + CREW[0] + "</p><a href=\"/Crew/Home/Rosters\">Rosters</a></body></html>");
        } else {
            StandIns.reply(exchange, 404, "text/html", "<html><body>Not found</body></html>");
        }
    }

    /** The logon form of the portal and of the airline's sign-in (the same fields). */
    private static String form(String title, String action, String message) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + "<form method=\"post\" action=\"" + action.replace("&", "&amp;") + "\">"
                + "<input type=\"text\" name=\"UserName\" id=\"UserName\"/>"
                + "<input type=\"password\" name=\"Password\" id=\"Password\"/>"
                + "<input type=\"submit\" value=\"Log On\"/>"
                + "<span class=\"validation-summary-errors\">" + message + "</span></form></body></html>";
    }

    private static Map<String, String> paramsOf(String rawQuery) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
