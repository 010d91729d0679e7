/*
 * Stand-in for SunExpress's NetLine/Crew crew link (an airline's server, not to be had here):
 * crewlink.jsp opens a session (JSESSIONID), clApp logs the crew member in (loadMainFrameSet) and
 * makes the individual duty plan report (makeReport, beginDate to endDate as ddMMMyy) for a
 * logged-in session: a page whose script opens the report, a PDF of the stand-in portals' roster
 * (RosterPages) kept under a name of its own in the reports folder.
 */
package standins;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class NetLine implements HttpHandler {
    /** The crew member's account and password. */
    public static final String[] CREW = {"XQ2207", "crewlink-pass"};

    private static final long DAY = 24 * 3600 * 1000L;
    /** Sessions: whether the crew member logged in. */
    private static final Map<String, Boolean> SESSIONS = new ConcurrentHashMap<String, Boolean>();
    private static final Map<String, byte[]> REPORTS = new ConcurrentHashMap<String, byte[]>();

    private NetLine() {
    }

    public static void start() {
        StandIns.serve("http://crewlink.sunexpress.com:9091", new NetLine());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String session = session(exchange, path);
        if ("/crewlink/crewlink.jsp".equals(path)) {
            session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            SESSIONS.put(session, false);
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/crewlink");
            StandIns.reply(exchange, 200, "text/html", page("<form method=\"post\" action=\"clApp;jsessionid=" + session
                    + "\"><input name=\"crewlinkUserName\"/><input type=\"password\" name=\"crewlinkPassword\"/></form>"));
        } else if (path.startsWith("/crewlink/clApp") && SESSIONS.containsKey(session)) {
            Map<String, String> form = StandIns.params(exchange);
            if ("loadMainFrameSet".equals(form.get("crewlinkOperation"))) {
                boolean crew = CREW[0].equals(form.get("crewlinkUserName")) && CREW[1].equals(form.get("crewlinkPassword"));
                SESSIONS.put(session, crew);
                StandIns.reply(exchange, 200, "text/html", crew
                        ? "<html><frameset rows=\"60,*\"><frame src=\"clApp?crewlinkOperation=menu\"/>"
                                + "<frame src=\"clApp?crewlinkOperation=welcome\"/></frameset></html>"
                        : page("Login failed: wrong user name or password."));
            } else if ("makeReport".equals(form.get("crewlinkOperation")) && SESSIONS.get(session)) {
                String name = "reports/" + UUID.randomUUID().toString().replace("-", "") + ".pdf";
                REPORTS.put("/crewlink/" + name, report(form.get("beginDate"), form.get("endDate")));
                StandIns.reply(exchange, 200, "text/html", page("<script>window.location.href=\"" + name
                        + "\";target=\"_blank\";</script>Individual duty plan"));
            } else {
                StandIns.reply(exchange, 200, "text/html", page("Your session has expired. Please log in again."));
            }
        } else if (REPORTS.containsKey(path)) {
            StandIns.reply(exchange, 200, "application/pdf", REPORTS.get(path));
        } else {
            StandIns.reply(exchange, 404, "text/html", page("Not found"));
        }
    }

    /** The individual duty plan: the duties from the first day to the last, a line each. */
    private static byte[] report(String begin, String end) throws IOException {
        SimpleDateFormat day = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Date from = day.parse(begin);
            Date to = new Date(day.parse(end).getTime() + DAY);
            Document pdf = new Document();
            PdfWriter.getInstance(pdf, out);
            pdf.open();
            pdf.add(new Paragraph("Individual duty plan " + begin + " - " + end));
            for (RosterPages.Duty duty : RosterPages.duties()) {
                if (!duty.start.before(from) && duty.start.before(to)) {
                    pdf.add(new Paragraph(time.format(duty.start) + "  " + duty.type + "  " + duty.code + "  "
                            + duty.from + " - " + duty.to + "  until " + time.format(duty.end)));
                }
            }
            pdf.close();
        } catch (ParseException | DocumentException e) {
            throw new IOException(e);
        }
        return out.toByteArray();
    }

    /** The session of the JSESSIONID cookie, or of the URL's ;jsessionid= part. */
    private static String session(HttpExchange exchange, String path) {
        int url = path.indexOf(";jsessionid=");
        if (url >= 0) {
            return path.substring(url + ";jsessionid=".length());
        }
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String pair : header.split(";\\s*")) {
                if (pair.startsWith("JSESSIONID=")) {
                    return pair.substring("JSESSIONID=".length());
                }
            }
        }
        return "";
    }

    private static String page(String body) {
        return "<html><head><title>CrewLink</title></head><body>" + body + "</body></html>";
    }
}
