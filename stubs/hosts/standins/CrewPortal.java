/*
 * Stand-in for the airline's crew web portal behind its access gateway (the airline's servers, not
 * to be had here): the InternalSite/customupdate/SwivelLogin.asp form (account, password and the
 * code of a picture), FetchTuring.asp that draws a new code for the account as a small PNG, the
 * InternalSite/Validate.asp check ("Authentication failed." or a page that moves on to the
 * dashboard), a session cookie, and the /cwp/ pages: the dashboard, listDailyRoster.htm (the month
 * asked, 0-based, with its View button) and individualDutyRoster.htm with that month of the stand-in
 * portals' roster (RosterPages).
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class CrewPortal implements HttpHandler {
    /** The crew member's account and password. */
    public static final String[] CREW = {"VS20417", "vs'Cabin3"};

    private static final String LOGIN = "/InternalSite/customupdate/SwivelLogin.asp";
    /** The digits 0-9 drawn on 3 x 5 dots, a row a number (bit 2 = left). */
    private static final int[][] DIGITS = {{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7},
            {5, 5, 7, 1, 1}, {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Account → the code of the last picture drawn for it. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
    private static final Map<String, Boolean> SESSIONS = new ConcurrentHashMap<String, Boolean>();

    private CrewPortal() {
    }

    public static void start() {
        StandIns.serve("https://cwp.virgin-atlantic.com", new CrewPortal());
    }

    /** The code of the last picture drawn for the account (what its user reads), or null. */
    public static String code(String account) {
        return CODES.get(account);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("/SwivelLogin.asp".equals(path)) {
            StandIns.redirect(exchange, LOGIN);
        } else if (path.endsWith(LOGIN)) {
            StandIns.page(exchange, "<form method=\"post\" action=\"/InternalSite/Validate.asp\">"
                    + "<input type=\"text\" name=\"user_name\" id=\"user_name\"/>"
                    + "<input type=\"password\" name=\"password\" id=\"password\"/>"
                    + "<img src=\"FetchTuring.asp\"/><input type=\"text\" name=\"turing\" id=\"turing\"/>"
                    + "<input type=\"submit\" value=\"Log on\"/></form>");
        } else if (path.endsWith("/InternalSite/customupdate/FetchTuring.asp")) {
            String account = StandIns.params(exchange).get("username");
            String code = String.format("%05d", RANDOM.nextInt(100000));
            CODES.put(account, code);
            StandIns.reply(exchange, 200, "image/png", picture(code));
        } else if ("/InternalSite/Validate.asp".equals(path)) {
            Map<String, String> form = StandIns.params(exchange);
            String code = CODES.remove(String.valueOf(form.get("user_name")));
            if (CREW[0].equals(form.get("user_name")) && CREW[1].equals(form.get("password")) && code != null
                    && code.equals(form.get("turing"))) {
                String session = UUID.randomUUID().toString();
                SESSIONS.put(session, true);
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; Secure");
                StandIns.reply(exchange, 200, "text/html", "<html><head><meta http-equiv=\"refresh\""
                        + " content=\"0;url=/cwp/dashBoardBcastMsg.htm\"/></head><body>Please wait...</body></html>");
            } else {
                StandIns.page(exchange, "<p>Authentication failed.</p><a href=\"" + LOGIN + "\">Try again</a>");
            }
        } else if (!SESSIONS.containsKey(StandIns.cookie(exchange, "JSESSIONID"))) {
            StandIns.redirect(exchange, LOGIN);
        } else if ("/cwp/dashBoardBcastMsg.htm".equals(path)) {
            StandIns.page(exchange, "<h1>Crew web portal</h1><p>No new messages</p>");
        } else if ("/cwp/listDailyRoster.htm".equals(path)) {
            Calendar month = month(StandIns.params(exchange));
            StandIns.page(exchange, "<form method=\"get\" action=\"individualDutyRoster.htm\">"
                    + "<input type=\"hidden\" name=\"month\" value=\"" + month.get(Calendar.MONTH) + "\"/>"
                    + "<input type=\"hidden\" name=\"year\" value=\"" + month.get(Calendar.YEAR) + "\"/>"
                    + "<input type=\"submit\" id=\"viewRosterReport\" value=\"View\"/></form>");
        } else if ("/cwp/individualDutyRoster.htm".equals(path)) {
            Calendar month = month(StandIns.params(exchange));
            Date from = month.getTime();
            month.add(Calendar.MONTH, 1);
            SimpleDateFormat title = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
            title.setTimeZone(TimeZone.getTimeZone("UTC"));
            StandIns.page(exchange, "<h2>Individual duty roster " + title.format(from) + "</h2>" + RosterPages.table(from, month.getTime()));
        } else {
            StandIns.reply(exchange, 404, "text/html", "<html><body>Not found</body></html>");
        }
    }

    /** The first of the month that month (0-based) and year ask for; this month without them. */
    private static Calendar month(Map<String, String> params) {
        Calendar month = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        month.setTime(RosterPages.today());
        month.set(Calendar.DAY_OF_MONTH, 1);
        if (params.containsKey("month") && params.containsKey("year")) {
            month.set(Integer.parseInt(params.get("year")), Integer.parseInt(params.get("month")), 1);
        }
        return month;
    }

    /** A PNG of the code: black dots on white, each dot 4 x 4 pixels. */
    private static byte[] picture(String code) throws IOException {
        BufferedImage image = new BufferedImage(code.length() * 16 + 8, 28, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int[] rows = DIGITS[code.charAt(i) - '0'];
            for (int dot = 0; dot < 15; dot++) {
                if ((rows[dot / 3] >> (2 - dot % 3) & 1) != 0) {
                    for (int p = 0; p < 16; p++) {
                        image.setRGB(4 + i * 16 + dot % 3 * 4 + p % 4, 4 + dot / 3 * 4 + p / 4, 0x000000);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
