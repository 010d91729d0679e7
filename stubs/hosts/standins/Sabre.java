/*
 * Stand-in for the airlines' Sabre crew web portals (CWP; airlines' servers, not to be had here):
 * the CWPLogin.aspx form (with its __VIEWSTATE), a session cookie, and the CWP_RosterTW.aspx
 * roster page with the stand-in portals' roster (RosterPages) from the start of this month for
 * two months, and its _labTimeMode and _labDateNow labels.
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

public final class Sabre implements HttpHandler {
    /** The crew member's account and password. */
    public static final String[] CREW = {"HF0451", "cwp-pass"};

    private static final String VIEWSTATE = "dDwtMTA4MTk3MjUzNTs7Pg==";
    private static final Map<String, Boolean> SESSIONS = new ConcurrentHashMap<String, Boolean>();

    private Sabre() {
    }

    public static void start() {
        Sabre portal = new Sabre();
        StandIns.serve("http://www.cpti.pt", portal);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/CWPLogin.aspx")) {
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = StandIns.params(exchange);
                if (VIEWSTATE.equals(form.get("__VIEWSTATE")) && CREW[0].equals(form.get("ctrlUserName"))
                        && CREW[1].equals(form.get("ctrlPassword"))) {
                    String session = UUID.randomUUID().toString();
                    SESSIONS.put(session, true);
                    exchange.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + session + "; Path=/");
                    exchange.getResponseHeaders().add("Location", path.replace("CWPLogin.aspx", "CWP_RosterTW.aspx"));
                    StandIns.reply(exchange, 302, "text/html", "");
                    return;
                }
                StandIns.reply(exchange, 200, "text/html", login(exchange, "Invalid username or password"));
                return;
            }
            StandIns.reply(exchange, 200, "text/html", login(exchange, ""));
        } else if (path.endsWith("/CWP_RosterTW.aspx") && SESSIONS.containsKey(cookie(exchange))) {
            Calendar month = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            month.setTime(RosterPages.today());
            month.set(Calendar.DAY_OF_MONTH, 1);
            Date from = month.getTime();
            month.add(Calendar.MONTH, 2);
            SimpleDateFormat now = new SimpleDateFormat("EEE dd MMM yy", Locale.ENGLISH);
            now.setTimeZone(TimeZone.getTimeZone("UTC"));
            StandIns.reply(exchange, 200, "text/html", "<html><body><span id=\"_labTimeMode\">UTC</span>"
                    + "<span id=\"_labDateNow\">" + now.format(from) + "</span>" + RosterPages.table(from, month.getTime())
                    + "</body></html>");
        } else {
            exchange.getResponseHeaders().add("Location", path.substring(0, path.lastIndexOf('/') + 1) + "CWPLogin.aspx?ReturnUrl=%2fCWP_WA%2f");
            StandIns.reply(exchange, 302, "text/html", "");
        }
    }

    private static String login(HttpExchange exchange, String message) {
        return "<html><body><form id=\"form1\" method=\"post\" action=\"CWPLogin.aspx?ReturnUrl=%2fCWP_WA%2f\">"
                + "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + VIEWSTATE + "\"/>"
                + "<input type=\"hidden\" name=\"__EVENTTARGET\" id=\"__EVENTTARGET\" value=\"\"/>"
                + "<input type=\"hidden\" name=\"__EVENTARGUMENT\" id=\"__EVENTARGUMENT\" value=\"\"/>"
                + "<input type=\"text\" name=\"ctrlUserName\" id=\"ctrlUserName\"/>"
                + "<input type=\"password\" name=\"ctrlPassword\" id=\"ctrlPassword\"/>"
                + "<input type=\"submit\" name=\"btnLogin\" id=\"btnLogin\" value=\"Login\"/>"
                + "<span id=\"lblMessage\">" + message + "</span></form></body></html>";
    }

    private static String cookie(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String pair : header.split(";\\s*")) {
                if (pair.startsWith("ASP.NET_SessionId=")) {
                    return pair.substring("ASP.NET_SessionId=".length());
                }
            }
        }
        return "";
    }
}
