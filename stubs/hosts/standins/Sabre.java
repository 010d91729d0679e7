/*
 * Stand-in for the airlines' Sabre crew web portals (CWP; airlines' servers, not to be had here):
 * the CWPLogin.aspx form (with its __VIEWSTATE), a session cookie, the CWP_Default.aspx menu
 * (#_menu__tableMenu; a crew member with compulsory notices gets an a.menuActive in its first row),
 * and the CWP_RosterTW.aspx roster page with the stand-in portals' roster (RosterPages) from the
 * start of this month for two months, its _labTimeMode and _labDateNow labels and the portal's
 * style sheets and images. One portal per airline host: Hi Fly and Jetstar land on the roster
 * after the login, the others on the menu (Azul's links the roster with the crew member's EMPNO).
 * TNT's portal is behind a secure gateway: Basic auth with the password followed by the RSA token
 * code opens a gateway session (its cookie, sent again with every answer), and the gateway keeps
 * the portal's own session for it.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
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
    /** A crew member with compulsory notices to read first: account and password. */
    public static final String[] COMPULSORY = {"AT0777", "cwp-notice"};
    /** The RSA token code that TNT's gateway expects after the password. */
    public static final String RSA_TOKEN = "246810";

    private static final String VIEWSTATE = "dDwtMTA4MTk3MjUzNTs7Pg==";
    /** Portal sessions: the crew member's account. */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();
    private static final Map<String, Boolean> GATEWAY_SESSIONS = new ConcurrentHashMap<String, Boolean>();

    /** The page that the login leads to. */
    private final String mLanding;
    private final boolean mGateway;

    private Sabre(String landing, boolean gateway) {
        mLanding = landing;
        mGateway = gateway;
    }

    public static void start() {
        StandIns.serve("http://www.cpti.pt", new Sabre("CWP_RosterTW.aspx", false));
        StandIns.serve("https://roc.jetstar.com", new Sabre("CWP_RosterTW.aspx", false));
        StandIns.serve("https://sistemas.voeazul.com.br", new Sabre("CWP_Default.aspx", false));
        StandIns.serve("https://cwp.crew-b.example", new Sabre("CWP_Default.aspx", false));
        StandIns.serve("https://secure.tay.be", new Sabre("CWP_Default.aspx", true));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        String session = StandIns.cookie(exchange, "ASP.NET_SessionId");
        if (mGateway) {
            session = gatewaySession(exchange);
            if (session == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"secure.tay.be\"");
                StandIns.reply(exchange, 401, "text/html", "<html><body>Authentication Required</body></html>");
                return;
            }
            exchange.getResponseHeaders().add("Set-Cookie", "DSID=" + session + "; Path=/");
        }
        String account = SESSIONS.get(session);
        if (path.endsWith("/CWPLogin.aspx")) {
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = StandIns.params(exchange);
                account = form.get("ctrlUserName");
                String password = form.get("ctrlPassword");
                if (VIEWSTATE.equals(form.get("__VIEWSTATE")) && (CREW[0].equals(account) && CREW[1].equals(password)
                        || COMPULSORY[0].equals(account) && COMPULSORY[1].equals(password))) {
                    if (!mGateway) {
                        session = UUID.randomUUID().toString();
                        exchange.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + session + "; Path=/");
                    }
                    SESSIONS.put(session, account);
                    exchange.getResponseHeaders().add("Location", dir + mLanding);
                    StandIns.reply(exchange, 302, "text/html", "");
                    return;
                }
                StandIns.reply(exchange, 200, "text/html", login("Invalid username or password"));
                return;
            }
            StandIns.reply(exchange, 200, "text/html", login(""));
        } else if (path.endsWith("/CWP_Default.aspx") && account != null) {
            String first = COMPULSORY[0].equals(account)
                    ? "<a class=\"menuActive\" href=\"CWP_Notices.aspx\">Compulsory notices</a>"
                    : "<a class=\"menuEnabled\" href=\"CWP_RosterTW.aspx?EMPNO=" + account + "\">Roster</a>";
            StandIns.reply(exchange, 200, "text/html", "<html><head><title>CWP</title></head><body>"
                    + "<table id=\"_menu__tableMenu\"><tr><td>" + first + "</td></tr>"
                    + "<tr><td><a class=\"menuEnabled\" href=\"CWP_Logout.aspx\">Logout</a></td></tr></table></body></html>");
        } else if (path.endsWith("/CWP_RosterTW.aspx") && account != null && !COMPULSORY[0].equals(account)) {
            Calendar month = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            month.setTime(RosterPages.today());
            month.set(Calendar.DAY_OF_MONTH, 1);
            Date from = month.getTime();
            month.add(Calendar.MONTH, 2);
            SimpleDateFormat now = new SimpleDateFormat("EEE dd MMM yy", Locale.ENGLISH);
            now.setTimeZone(TimeZone.getTimeZone("UTC"));
            StandIns.reply(exchange, 200, "text/html", "<html><head><title>CWP Roster</title>"
                    + "<link rel=\"stylesheet\" href=\"" + dir + "css/CWP_2006.css\"/>"
                    + "<link rel=\"stylesheet\" href=\"" + dir + "custom/CWP_2006_cust.css\"/>"
                    + "<link rel=\"stylesheet\" media=\"print\" href=\"" + dir + "css/CWP_WAPrint.css\"/></head>"
                    + "<body><img src=\"" + dir + "custom/CWP_logo.png\"/><img src=\"" + dir + "img/CWP_bar.png\"/>"
                    + "<span id=\"_labTimeMode\">Times: UTC</span>"
                    + "<span id=\"_labDateNow\">" + now.format(from) + "</span>" + RosterPages.table(from, month.getTime())
                    + "</body></html>");
        } else {
            exchange.getResponseHeaders().add("Location", dir + "CWPLogin.aspx?ReturnUrl=%2fCWP_WA%2f");
            StandIns.reply(exchange, 302, "text/html", "");
        }
    }

    /** The gateway session of the DSID cookie, or a new one for the crew member's Basic auth; null for neither. */
    private static String gatewaySession(HttpExchange exchange) {
        String session = StandIns.cookie(exchange, "DSID");
        if (GATEWAY_SESSIONS.containsKey(session)) {
            return session;
        }
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (CREW[0] + ":" + CREW[1] + RSA_TOKEN).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return null;
        }
        session = UUID.randomUUID().toString();
        GATEWAY_SESSIONS.put(session, true);
        return session;
    }

    private static String login(String message) {
        return "<html><body><form id=\"form1\" method=\"post\" action=\"CWPLogin.aspx?ReturnUrl=%2fCWP_WA%2f\">"
                + "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + VIEWSTATE + "\"/>"
                + "<input type=\"hidden\" name=\"__EVENTTARGET\" id=\"__EVENTTARGET\" value=\"\"/>"
                + "<input type=\"hidden\" name=\"__EVENTARGUMENT\" id=\"__EVENTARGUMENT\" value=\"\"/>"
                + "<input type=\"text\" name=\"ctrlUserName\" id=\"ctrlUserName\"/>"
                + "<input type=\"password\" name=\"ctrlPassword\" id=\"ctrlPassword\"/>"
                + "<input type=\"submit\" name=\"btnLogin\" id=\"btnLogin\" value=\"Login\"/>"
                + "<span id=\"lblMessage\">" + message + "</span></form></body></html>";
    }
}
