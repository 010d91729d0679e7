/*
 * Stand-in for the airlines' AIMS crew portals (eCrew servers of the airlines, not to be had
 * here): the wtouch login page and its verify, the perinfo menu (index, oper), the crwsche request
 * that answers with a frameset whose second frame is the schedule block, and that block with the
 * stand-in portals' roster (RosterPages) from its start (cal1, dd/MM/yyyy) for its days (nDays).
 * One AIMS server for a company without an extranet (aims.crew-a.example), and the AIMS servers
 * behind the gates the app passes: Air Astana's CookieAuth.dll logon, PrivatAir's HTTP basic
 * authentication, and Flybe's extranet login (staff number, password, matrix card cell A1) with its
 * single sign-on to AIMS. Sessions are cookies.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays AIMS eCrew portals on four hosts, one instance per host, with mGate naming the company
 * gate in front of it, if any. handle first lets passed() run that gate; when it returns false the
 * gate has already answered. Otherwise the eCrew pages follow: the login form posting to verify, a
 * session cookie, the perinfo menu, crwsche, which checks the start date and day count and answers
 * a frameset, and the schedule block that the frameset's main frame loads. Gate and eCrew session
 * ids are kept in two static sets shared by all four instances.
 */
public final class Aims implements HttpHandler {
    /** The crew member on every AIMS server: account, password (digits, as some companies' logins need). */
    public static final String[] CREW = {"10452", "73915"};
    /** The extranet user of Air Astana's and PrivatAir's gates: account, password. */
    public static final String[] EXTRANET = {"crew.extranet", "gate-pass"};
    /** The Flybe extranet user: staff number, password, code of the matrix card's cell A1. */
    public static final String[] FLYBE = {"F20731", "fly+be&1", "K7"};

    /**
     * One day in milliseconds, 86,400,000; the L makes the product long, so days times DAY in
     * handle is long arithmetic: days 31 gives an end 2,678,400,000 ms after the start.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private static final String SESSION = "eCrewSession";
    private static final String GATE = "gateSession";
    /**
     * These are concurrent key sets, because the server may run handlers on several threads; only
     * cookie() adds to them.
     */
    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();
    private static final Set<String> GATES = ConcurrentHashMap.newKeySet();

    /** "" (no gate), "KZR", "PTI" or "FLYBE". */
    private final String mGate;

    private Aims(String gate) {
        mGate = gate;
    }

    /**
     * The first host has no gate, so passed() lets every one of its requests through to the AIMS
     * pages.
     */
    public static void start() {
        StandIns.serve("https://aims.crew-a.example", new Aims(""));
        StandIns.serve("https://aims.airastana.com", new Aims("KZR"));
        StandIns.serve("https://aimwb.ptiworld.net", new Aims("PTI"));
        StandIns.serve("https://www.extranet.flybe.com", new Aims("FLYBE"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = StandIns.params(exchange);
        // passed() sends its own reply whenever it returns false (logon form, 401, redirect or
        // gate page), so returning here keeps a second reply off the exchange.
        if (!passed(exchange, path, form)) {
            return;
        }
        if ("/".equals(path)) {
            StandIns.reply(exchange, 200, "text/html", "<html><head><title>AIMS eCrew</title><meta http-equiv=\"refresh\""
                    + " content=\"0; url=/wtouch/wtouch.exe/index?MAC=0&amp;VER=1\"></head><body></body></html>");
        } else if (path.startsWith("/wtouch/wtouch.exe/index")) {
            StandIns.reply(exchange, 200, "text/html", page(login("")));
        } else if ("/wtouch/wtouch.exe/verify".equals(path)) {
            // A failed login shows the form again with status 200 and no cookie, so a client has
            // to look for the message text rather than the status.
            if (!verified(form)) {
                StandIns.reply(exchange, 200, "text/html", page(login("Login was unsuccessful")));
                return;
            }
            // The cookie is set before the reply so the Set-Cookie header goes out with it; the
            // refresh then leads to the perinfo menu, which checks that cookie.
            cookie(exchange, SESSION, SESSIONS);
            StandIns.reply(exchange, 200, "text/html", "<html><head><title>AIMS eCrew</title>"
                    + "<meta http-equiv=\"refresh\" content=\"0; url=/wtouch/perinfo.exe/index\"></head>"
                    + "<body><div class=\"progressLoading\">Please Wait</div></body></html>");
        } else if (!SESSIONS.contains(StandIns.cookie(exchange, SESSION))) {
            StandIns.reply(exchange, 200, "text/html", page(login("Your session has expired")));
        } else if ("/wtouch/perinfo.exe/index".equals(path) || "/wtouch/perinfo.exe/oper".equals(path)) {
            StandIns.reply(exchange, 200, "text/html", page("<a href=\"/wtouch/perinfo.exe/crwsche\">Crew schedule</a>"));
        } else if ("/wtouch/perinfo.exe/crwsche".equals(path)) {
            SimpleDateFormat day = RosterPages.utc("dd/MM/yyyy");
            // With leniency off, a day such as 31/02 is refused instead of being rolled into the
            // next month.
            day.setLenient(false);
            try {
                // A missing cal1 is parsed as an empty string and fails with a ParseException; a
                // missing or non-numeric nDays makes parseInt throw a NumberFormatException; both
                // end in the valid-date page.
                Date from = day.parse(form.get("cal1") == null ? "" : form.get("cal1"));
                int days = Integer.parseInt(form.get("nDays"));
                // The frameset passes the range on to the schedule block: for nDays 31, the main
                // frame's source carries days=31, with the start rewritten as yyyyMMdd.
                StandIns.reply(exchange, 200, "text/html", "<html><head><title>AIMS eCrew</title></head>"
                        + "<frameset rows=\"40,*\"><frame name=\"head\" src=\"/wtouch/perinfo.exe/crwhead\">"
                        + "<frame name=\"main\" src=\"/rep/HCAAWEIEW.htm?from=" + RosterPages.utc("yyyyMMdd").format(from)
                        + "&amp;days=" + days + "\"></frameset></html>");
            } catch (ParseException | NumberFormatException e) {
                StandIns.reply(exchange, 200, "text/html", page("Please enter a valid date"));
            }
        } else if ("/wtouch/perinfo.exe/crwhead".equals(path)) {
            StandIns.reply(exchange, 200, "text/html", page("Crew schedule"));
        } else if ("/rep/HCAAWEIEW.htm".equals(path)) {
            try {
                // A missing from makes parse throw a NullPointerException, and a missing or bad
                // days gives a NumberFormatException; both are RuntimeExceptions, so, like a
                // ParseException, they end in the 404 page.
                Date from = RosterPages.utc("yyyyMMdd").parse(form.get("from"));
                Date to = new Date(from.getTime() + Integer.parseInt(form.get("days")) * DAY);
                StandIns.reply(exchange, 200, "text/html", page("<h3>Crew schedule " + RosterPages.utc("dd/MM/yyyy").format(from)
                        + "</h3>\n" + RosterPages.table(from, to)));
            } catch (ParseException | RuntimeException e) {
                StandIns.reply(exchange, 404, "text/html", page("Not found"));
            }
        } else {
            StandIns.reply(exchange, 404, "text/html", page("Not found"));
        }
    }

    /** The company's gate: true to go on to AIMS, else it has answered. */
    private boolean passed(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        // A gate cookie from an earlier request; the PTI branch may also set this to true during
        // the current request.
        boolean through = GATES.contains(StandIns.cookie(exchange, GATE));
        if ("KZR".equals(mGate)) {
            // Only the exact query Logon counts, and besides the EXTRANET account the post must
            // carry curl Z2F and formdir 3.
            if ("/CookieAuth.dll".equals(path) && "Logon".equals(exchange.getRequestURI().getQuery())) {
                if (EXTRANET[0].equals(form.get("username")) && EXTRANET[1].equals(form.get("password"))
                        && "Z2F".equals(form.get("curl")) && "3".equals(form.get("formdir"))) {
                    cookie(exchange, GATE, GATES);
                    StandIns.reply(exchange, 200, "text/html", "<html><head><title></title>"
                            + "<meta http-equiv=\"refresh\" content=\"0; url=/\"></head><body></body></html>");
                } else {
                    StandIns.reply(exchange, 200, "text/html", logon("You could not be logged on. Make sure your user name and password are correct."));
                }
                // The logon post is answered in both outcomes, so it never reaches the AIMS pages.
                return false;
            }
            // Without a gate cookie, any other KZR path gets the logon form, and through stays
            // false for the final return.
            if (!through) {
                StandIns.reply(exchange, 200, "text/html", logon(""));
            }
        } else if ("PTI".equals(mGate)) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // The header must be Basic followed by Base64 of EXTRANET[0], a colon and EXTRANET[1];
            // the MIME decoder skips characters outside the Base64 alphabet.
            if (authorization != null && authorization.startsWith("Basic ")
                    && (EXTRANET[0] + ":" + EXTRANET[1]).equals(new String(Base64.getMimeDecoder()
                    .decode(authorization.substring(6)), StandardCharsets.UTF_8))) {
                // Every request with a matching header starts one more gate session, and the
                // header alone lets the request through even if the cookie never comes back.
                cookie(exchange, GATE, GATES);
                through = true;
            }
            if (!through) {
                // The challenge header is added before the 401 is sent, so an HTTP client knows to
                // retry with basic credentials.
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"aimwb.ptiworld.net\"");
                StandIns.reply(exchange, 401, "text/html", "<html><head><title>401 - Unauthorized</title></head>"
                        + "<body><h1>You are not authorized to view this page</h1></body></html>");
            }
        } else if ("FLYBE".equals(mGate)) {
            // The Flybe login pages are answered whatever the gate cookie says.
            if ("/auth/".equals(path)) {
                StandIns.reply(exchange, 200, "text/html", page("<form method=\"post\" action=\"/auth/login.php\">"
                        + "<input type=\"text\" name=\"staffnum\"><input type=\"password\" name=\"password\">"
                        + "Matrix card A1 <input type=\"text\" name=\"magictxt\"><input type=\"hidden\" name=\"magicrow\" value=\"1\">"
                        + "<input type=\"hidden\" name=\"magiccol\" value=\"1\"><input type=\"submit\" value=\"Log in\"></form>"));
            } else if ("/auth/login.php".equals(path)) {
                // Beyond staff number, password and the A1 code, the post must also name row 1 and
                // column 1, as the form's hidden fields do.
                if (FLYBE[0].equals(form.get("staffnum")) && FLYBE[1].equals(form.get("password"))
                        && FLYBE[2].equals(form.get("magictxt")) && "1".equals(form.get("magicrow")) && "1".equals(form.get("magiccol"))) {
                    cookie(exchange, GATE, GATES);
                    StandIns.redirect(exchange, "/apps/");
                } else {
                    StandIns.redirect(exchange, "/auth/forbidden.html");
                }
            } else if ("/auth/forbidden.html".equals(path)) {
                StandIns.reply(exchange, 403, "text/html", page("Forbidden: your login details were not recognised"));
            } else if (!through) {
                StandIns.redirect(exchange, "/auth/");
            } else if ("/apps/".equals(path)) {
                StandIns.reply(exchange, 200, "text/html", page("<a href=\"/apps/sso.php?appid=AIMS\">AIMS</a>"
                        + "<a href=\"/apps/sso.php?appid=FIMS\">FIMS</a>"));
            } else if ("/apps/sso.php".equals(path)) {
                // Single sign-on: an eCrew session starts here without the AIMS login, whatever
                // appid names, and the redirect goes straight to the perinfo menu.
                cookie(exchange, SESSION, SESSIONS);
                StandIns.redirect(exchange, "/wtouch/perinfo.exe/index");
            } else {
                // Only a path past every Flybe page, with a gate cookie, goes on to the AIMS
                // pages.
                return true;
            }
            return false;
        }
        // For KZR and PTI the result is through, and its false case has already been answered
        // above; the gate-less server always goes on.
        return through || "".equals(mGate);
    }

    /**
     * The login as the page's script posts it (Crew_Id the account in Base64, Crm the password's
     * MD5, Crew_Psw "NaN" or a number below the password), or, when that script has not run (Crm
     * empty), the account and password as typed.
     */
    private static boolean verified(Map<String, String> form) {
        // Missing fields become empty strings, so the checks below compare them instead of failing
        // on null.
        String id = form.get("Crew_Id") == null ? "" : form.get("Crew_Id");
        String psw = form.get("Crew_Psw") == null ? "" : form.get("Crew_Psw");
        String crm = form.get("Crm") == null ? "" : form.get("Crm");
        // An empty Crm means the page's script did not run, so Crew_Id and Crew_Psw are compared
        // with CREW as typed.
        if (crm.isEmpty()) {
            return CREW[0].equals(id) && CREW[1].equals(psw);
        }
        try {
            // NaN counts as 0; any other Crew_Psw must parse and lie from 0 up to, but not
            // including, CREW[1] read as an integer, so 512.7 passes and -1 fails.
            double random = "NaN".equals(psw) ? 0 : Double.parseDouble(psw);
            return CREW[0].equals(new String(Base64.getMimeDecoder().decode(id), StandardCharsets.UTF_8))
                    && md5(CREW[1]).equals(crm) && random >= 0 && random < Integer.parseInt(CREW[1]);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Lowercase hex with two digits per byte (%02x prints a negative byte as its unsigned value),
     * so the digest is always 32 characters, the form Crm is compared in.
     */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    private static String login(String message) {
        // Every hidden field, Crm included, is sent empty, so a post of this form as served takes
        // the plain branch of verified().
        return "<form name=\"frmLogin\" method=\"post\" action=\"/wtouch/wtouch.exe/verify\">"
                + "<div class=\"errorMessage\">" + message + "</div>"
                + "Crew ID <input type=\"text\" name=\"Crew_Id\" id=\"Crew_Id\">"
                + "Password <input type=\"password\" name=\"Crew_Psw\" id=\"Crew_Psw\">"
                + "<input type=\"hidden\" name=\"Crm\" value=\"\"><input type=\"hidden\" name=\"CHK\" value=\"\">"
                + "<input type=\"hidden\" name=\"CR\" value=\"\"><input type=\"hidden\" name=\"UNO\" value=\"\">"
                + "<input type=\"hidden\" name=\"EXITBTN\" value=\"\"><input type=\"hidden\" name=\"VER\" value=\"\">"
                + "<input type=\"hidden\" name=\"LANG_CODE\" value=\"\"><input type=\"hidden\" name=\"LANG_ISO\" value=\"\">"
                + "<input type=\"hidden\" name=\"UserAgent\" value=\"\"><input type=\"hidden\" name=\"Ids\" value=\"\">"
                + "<input type=\"submit\" id=\"btnLogin\" value=\"Login\"></form>";
    }

    /** Air Astana's extranet logon form. */
    private static String logon(String message) {
        return "<html><head><title>Air Astana Crew Access</title></head><body>"
                + "<form method=\"post\" action=\"/CookieAuth.dll?Logon\"><p>" + message + "</p>"
                + "<input type=\"text\" name=\"username\"><input type=\"password\" name=\"password\">"
                + "<input type=\"submit\" name=\"SubmitCreds\" value=\"Ouvrir une session\"></form></body></html>";
    }

    private static String page(String body) {
        return "<html><head><title>AIMS eCrew</title></head><body>" + body + "</body></html>";
    }

    /** Starts a session of that cookie. */
    private static void cookie(HttpExchange exchange, String name, Set<String> sessions) {
        // A random UUID is the session id and joins the set before the header is written; nothing
        // in this class removes ids, so a session lasts as long as the process.
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        exchange.getResponseHeaders().add("Set-Cookie", name + "=" + session + "; Path=/");
    }
}
