/*
 * Stand-in for the airline's flight operations portal behind its access gateway (FOIP; the
 * airline's servers, not to be had here): the my.policy logon (account, RSA passcode = PIN +
 * tokencode, password), the token's "next tokencode" question, a session cookie, the FOIP home
 * page, the roster details form and the RosterDetailReport.aspx report of the asked month with the
 * stand-in portals' roster (RosterPages).
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Foip implements HttpHandler {
    /** The crew member's account and password. */
    public static final String[] CREW = {"EK382951", "ek'Crew7"};
    /** The PIN of the crew member's RSA token, and the token's tokencode and the next one. */
    public static final String PIN = "4711";
    /**
     * These two tokencodes never change here, unlike a real RSA token, which shows a new tokencode
     * at each interval: the first must follow the PIN at logon, and the second must follow it at
     * the next-tokencode question.
     */
    public static final String[] TOKENCODES = {"031415", "271828"};

    private static final String ERROR = "The username, password, or other logon credential is not correct.";
    /** Session id → "logon", "challenge" (the token asked for its next code) or "in". */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();

    private Foip() {
    }

    public static void start() {
        StandIns.serve("https://groupworld.emirates.com", new Foip());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ENGLISH);
        String session = StandIns.cookie(exchange, "MRHSession");
        String state = SESSIONS.get(session);
        if ("/my.policy".equals(path) && "POST".equals(exchange.getRequestMethod()) && state != null) {
            Map<String, String> form = StandIns.params(exchange);
            if ("challenge".equals(state) && (PIN + TOKENCODES[1]).equals(form.get("_F5_challenge"))) {
                SESSIONS.put(session, "in");
                StandIns.redirect(exchange, "/foip/Pages/default.aspx");
            } else if ("logon".equals(state) && CREW[0].equals(form.get("username")) && CREW[1].equals(form.get("password1"))
                    && (PIN + TOKENCODES[0]).equals(form.get("password"))) {
                SESSIONS.put(session, "challenge");
                StandIns.page(exchange, "<form method=\"post\" action=\"/my.policy\"><p>" + ERROR + " Wait for the tokencode to change,"
                        + " then enter your PIN and the new tokencode.</p>"
                        + "<input type=\"password\" name=\"_F5_challenge\"/><input type=\"submit\" id=\"button\" value=\"Logon\"/></form>");
            } else {
                SESSIONS.put(session, "logon");
                StandIns.page(exchange, "<p>" + ERROR + "</p><a href=\"/my.policy\">Start a new session</a>");
            }
        } else if ("/my.policy".equals(path)) {
            session = UUID.randomUUID().toString();
            SESSIONS.put(session, "logon");
            exchange.getResponseHeaders().add("Set-Cookie", "MRHSession=" + session + "; Path=/; Secure");
            StandIns.page(exchange, "<form id=\"auth_form\" method=\"post\" action=\"/my.policy\">"
                    + "<input type=\"text\" name=\"username\" id=\"input_1\"/>"
                    + "<input type=\"password\" name=\"password\" id=\"input_2\"/>"
                    + "<input type=\"password\" name=\"password1\" id=\"input_3\"/>"
                    + "<input type=\"submit\" value=\"Logon\"/></form>");
        } else if (!"in".equals(state)) {
            StandIns.redirect(exchange, "/my.policy");
        } else if ("/foip/pages/default.aspx".equals(path)) {
            StandIns.page(exchange, "<h1>Flight Operations</h1><a href=\"pages/RosterDetails_new.aspx\">Roster details</a>");
        } else if ("/foip/pages/rosterdetails_new.aspx".equals(path)) {
            Date today = RosterPages.today();
            StandIns.page(exchange, "<form method=\"post\" action=\"RosterDetailReport.aspx\">"
                    + "<input type=\"text\" name=\"ddlMonth\" id=\"ddlMonth\" value=\"" + RosterPages.utc("MM").format(today) + "\"/>"
                    + "<input type=\"text\" name=\"ddlYear\" id=\"ddlYear\" value=\"" + RosterPages.utc("yyyy").format(today) + "\"/>"
                    + "<input type=\"submit\" name=\"btnViewReport\" id=\"btnViewReport\" value=\"View report\"/></form>");
        } else if ("/foip/pages/rosterdetailreport.aspx".equals(path)) {
            Map<String, String> form = StandIns.params(exchange);
            Calendar month = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            month.clear();
            month.set(Integer.parseInt(form.get("ddlYear")), Integer.parseInt(form.get("ddlMonth")) - 1, 1);
            Date from = month.getTime();
            month.add(Calendar.MONTH, 1);
            StandIns.page(exchange, "<h2>Roster details " + RosterPages.utc("MMMM yyyy").format(from) + "</h2>" + RosterPages.table(from, month.getTime()));
        } else {
            StandIns.reply(exchange, 404, "text/html", "<html><body>Not found</body></html>");
        }
    }
}
