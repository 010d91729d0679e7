/*
 * Stand-in for the airlines' OpsMan (IDPS) crew portals (airlines' servers, not to be had here),
 * as DownloadOpsManTask reads them. The TOM crew portal: the login page, j_auth_check (j_username,
 * j_password) answered by the memorable-word page that asks for three of the word's characters,
 * their POST ("login attempts remaining" when wrong), the portal's index and the exported current
 * roster. The LDAP intranet: the intranet that sends the browser to the directory's login with a
 * "t" token, the directory's login.asp (org, us, pw, ou; "Authentication+failed" when wrong) whose
 * second script sends it back to the intranet with a ticket, the crew duty sheet's page with
 * #theDocLink and the duty sheet. Each keeps a session cookie; the roster pages hold the stand-in
 * portals' roster (RosterPages) from the start of this week for four weeks.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class OpsMan implements HttpHandler {
    /** The TOM crew member: account, password, memorable word. */
    public static final String[] TOM_CREW = {"tom4711", "tom-pass", "skylark"};
    /** The directory's crew member: account, password, organisational unit. */
    public static final String[] LDAP_CREW = {"tfl0815", "ldap-pass", "ou=TFL,o=Konzern"};

    private static final String DUTY_SHEET = "/aw/visitorgate/TUB/~vga/Crew_Duty_Sheet_TFL_NEW_/";
    private static final String SESSION = "JSESSIONID";
    /** Session cookie → state: "new", "word:<asked positions>" or "in". */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();
    /** The directory's login tokens and tickets. */
    private static final Map<String, Boolean> TOKENS = new ConcurrentHashMap<String, Boolean>();
    private static final Map<String, Boolean> TICKETS = new ConcurrentHashMap<String, Boolean>();

    private OpsMan() {
    }

    public static void start() {
        OpsMan portal = new OpsMan();
        StandIns.serve("https://crewportal.airline-d.example", portal);
        StandIns.serve("https://crewportal.thomson.co.uk", portal);
        StandIns.serve("http://crewportal.thomson.co.uk", portal);
        StandIns.serve("http://intranet.hlf.de", portal);
        StandIns.serve("https://intranet.hlf.de", portal);
        StandIns.serve("https://intranet.portal.example", portal);
        StandIns.serve("https://auth2.tui.de", portal);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        if (host.startsWith("crewportal.")) {
            crewPortal(exchange);
        } else if (host.startsWith("auth2.")) {
            directory(exchange);
        } else {
            intranet(exchange);
        }
    }

    private static void crewPortal(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String session = StandIns.cookie(exchange, SESSION);
        String state = SESSIONS.get(session);
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post && "/tom/j_auth_check".equals(path) && state != null) {
            List<String> form = form(exchange);
            if (!TOM_CREW[0].equals(value(form, "j_username")) || !TOM_CREW[1].equals(value(form, "j_password"))) {
                reply(exchange, "Crew Portal - Login", loginForm("Invalid username or password."));
                return;
            }
            List<Integer> positions = new ArrayList<Integer>();
            for (int i = 0; i < TOM_CREW[2].length(); i++) {
                positions.add(i);
            }
            Collections.shuffle(positions);
            positions = new ArrayList<Integer>(positions.subList(0, 3));
            Collections.sort(positions);
            SESSIONS.put(session, "word:" + positions);
            reply(exchange, "Crew Portal - Memorable word", memorableWord(positions, ""));
        } else if (post && "/tom/".equals(path) && state != null && state.startsWith("word:")) {
            List<String> form = form(exchange);
            List<String> indexes = values(form, "memWordCharsIndexes");
            List<String> chars = values(form, "memWordChars");
            boolean right = ("word:" + indexes.toString()).equals(state) && chars.size() == indexes.size();
            for (int i = 0; right && i < indexes.size(); i++) {
                right = chars.get(i).equals(String.valueOf(TOM_CREW[2].charAt(Integer.parseInt(indexes.get(i)))));
            }
            if (!right) {
                List<Integer> positions = new ArrayList<Integer>();
                for (String index : state.substring("word:[".length(), state.length() - 1).split(", ")) {
                    positions.add(Integer.parseInt(index));
                }
                reply(exchange, "Crew Portal - Memorable word", memorableWord(positions,
                        "The characters were not correct. You have 2 login attempts remaining."));
                return;
            }
            SESSIONS.put(session, "in");
            exchange.getResponseHeaders().add("Location", "/tom/cms/index.html");
            StandIns.reply(exchange, 302, "text/html", "");
        } else if ("in".equals(state) && "/tom/cms/index.html".equals(path)) {
            reply(exchange, "Crew Portal", "<a href=\"/tom/roster/currentRoster.html\">My roster</a>");
        } else if ("in".equals(state) && "/tom/roster/currentRoster.html".equals(path)) {
            reply(exchange, "Crew Portal - Current roster", roster());
        } else {
            if (state == null) {
                session = UUID.randomUUID().toString();
                SESSIONS.put(session, "new");
                exchange.getResponseHeaders().add("Set-Cookie", SESSION + "=" + session + "; Path=/tom");
            }
            reply(exchange, "Crew Portal - Login", loginForm(""));
        }
    }

    private static String loginForm(String message) {
        return "<form id=\"loginForm\" method=\"post\" action=\"/tom/j_auth_check\"><p>" + message + "</p>"
                + "<input type=\"text\" id=\"j_username\" name=\"j_username\"/>"
                + "<input type=\"password\" id=\"j_password\" name=\"j_password\"/>"
                + "<input type=\"hidden\" name=\"CSRFToken\" value=\"\"/>"
                + "<input type=\"submit\" id=\"enter\" value=\"Log in\"/></form>";
    }

    /** The memorable word's boxes memWordInput0.. (the asked ones enabled) and the hidden fields. */
    private static String memorableWord(List<Integer> positions, String message) {
        StringBuilder html = new StringBuilder("<h1>Memorable word</h1><p>" + message + "</p>"
                + "<form method=\"post\" action=\"/tom/\">"
                + "<input type=\"hidden\" id=\"userRoles\" name=\"userRoles\" value=\"CREW\"/>"
                + "<input type=\"hidden\" name=\"redirect\" value=\"index.jsp\"/>");
        for (int i = 0; i < TOM_CREW[2].length(); i++) {
            html.append(positions.contains(i)
                    ? "<input type=\"password\" maxlength=\"1\" class=\"memorableWordInputEnabled\" id=\"memWordInput" + i + "\"/>"
                    : "<input type=\"password\" disabled=\"disabled\" class=\"memorableWordInputDisabled\" id=\"memWordInput" + i + "\"/>");
        }
        return html.append("<input type=\"submit\" id=\"sub\" value=\"Continue\"/></form>").toString();
    }

    /** The LDAP directory: its login page for a token, and the login. */
    private static void directory(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String token = String.valueOf(query(exchange, "t"));
        if (!TOKENS.containsKey(token)) {
            reply(exchange, "Login", "<p>The login link has expired.</p>");
        } else if ("POST".equals(exchange.getRequestMethod()) && "/ldap.login/login.asp".equals(path)) {
            List<String> form = form(exchange);
            if (!LDAP_CREW[0].equals(value(form, "us")) || !LDAP_CREW[1].equals(value(form, "pw"))
                    || !LDAP_CREW[2].equals(value(form, "ou"))) {
                reply(exchange, "Login", "<script>var t = '" + token + "';</script><script>window.location.replace("
                        + "'index.asp?t=" + token + "&msg=Authentication+failed');</script>");
                return;
            }
            String ticket = UUID.randomUUID().toString();
            TICKETS.put(ticket, true);
            reply(exchange, "Login", "<script>var t = '" + token + "';</script><script>window.location.replace('"
                    + value(form, "org") + "&ticket=" + ticket + "');</script>");
        } else {
            reply(exchange, "Login", "<form method=\"post\" action=\"login.asp?t=" + token + "\">"
                    + "<input type=\"hidden\" id=\"org\" name=\"org\"/><input type=\"text\" id=\"us\" name=\"us\"/>"
                    + "<input type=\"password\" id=\"pw\" name=\"pw\"/><input type=\"text\" id=\"ou\" name=\"ou\"/>"
                    + "<input type=\"submit\" id=\"submit\" name=\"submit\" value=\"Login\"/></form>");
        }
    }

    /** The intranet: the way to the directory's login, the ticket's return, the duty sheet. */
    private static void intranet(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean in = "in".equals(SESSIONS.get(StandIns.cookie(exchange, SESSION)));
        if ("/authsrv.login/index.asp".equals(path)) {
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(token, true);
            exchange.getResponseHeaders().add("Location", "https://auth2.tui.de/ldap.login/index.asp?org=http%3A%2F%2F"
                    + "intranet%2Ehlf%2Ede%2Fauthsrv%2Elogin%2Flogin%2Easp%3Forg%3D%252Fawca%252Ffg%252Easp%253Fid%253Dbqpu&t=" + token);
            StandIns.reply(exchange, 302, "text/html", "");
        } else if ("/authsrv.login/login.asp".equals(path) && TICKETS.remove(String.valueOf(query(exchange, "ticket"))) != null) {
            String session = UUID.randomUUID().toString();
            SESSIONS.put(session, "in");
            exchange.getResponseHeaders().add("Set-Cookie", SESSION + "=" + session + "; Path=/");
            reply(exchange, "Intranet", "<a href=\"" + DUTY_SHEET + "\">Crew duty sheet</a>");
        } else if (in && DUTY_SHEET.equals(path)) {
            reply(exchange, "Intranet - Crew duty sheet", "<a id=\"theDocLink\" href=\"" + DUTY_SHEET + "dutysheet.htm\">Open</a>");
        } else if (in && (DUTY_SHEET + "dutysheet.htm").equals(path)) {
            reply(exchange, "Crew duty sheet", roster());
        } else {
            reply(exchange, "Intranet", "<a href=\"/authsrv.login/index.asp?org=%2Fawca%2Ffg%2Easp%3Fid%3Dbqpu\">Log in</a>");
        }
    }

    private static String roster() {
        Calendar week = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        week.setTime(RosterPages.today());
        week.setFirstDayOfWeek(Calendar.MONDAY);
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Date from = week.getTime();
        week.add(Calendar.DAY_OF_MONTH, 28);
        return RosterPages.table(from, week.getTime());
    }

    /** The POST body's fields in their order, as name, value, name, value... */
    private static List<String> form(HttpExchange exchange) throws IOException {
        List<String> fields = new ArrayList<String>();
        for (String pair : new String(StandIns.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.add(URLDecoder.decode(pair.substring(0, eq), "UTF-8"));
                fields.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static List<String> values(List<String> form, String name) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < form.size(); i += 2) {
            if (name.equals(form.get(i))) {
                values.add(form.get(i + 1));
            }
        }
        return values;
    }

    private static String value(List<String> form, String name) {
        List<String> values = values(form, name);
        return values.isEmpty() ? null : values.get(0);
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, String title, String body) throws IOException {
        StandIns.reply(exchange, 200, "text/html", "<html><head><title>" + title + "</title></head><body>" + body
                + "</body></html>");
    }
}
