/*
 * Stand-in for the user-guide host (http://docs.example): /docpdf/mccRosterUserGuide.txt answers
 * the guide's version line ("name=<version>"), /docpdf/mccRosterUserGuide.pdf the guide itself (a
 * one-page PDF). A test may set the version it announces.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public final class UserGuideServer {
    public static final int VERSION = 3;

    /** A one-page PDF reading "User guide". */
    public static final String PDF = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
            + " /Resources << /Font << /F1 5 0 R >> >> >> endobj\n"
            + "4 0 obj << /Length 41 >> stream\nBT /F1 24 Tf 72 760 Td (User guide) Tj ET\nendstream endobj\n"
            + "5 0 obj << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    private static volatile int version = VERSION;

    private UserGuideServer() {
    }

    /** Serves the guide host, announcing VERSION. */
    public static void start() {
        version = VERSION;
        StandIns.serve("http://docs.example", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if ("/docpdf/mccRosterUserGuide.txt".equals(path)) {
                    StandIns.reply(exchange, 200, "text/plain", "name=" + version);
                } else if ("/docpdf/mccRosterUserGuide.pdf".equals(path)) {
                    StandIns.reply(exchange, 200, "application/pdf", PDF);
                } else {
                    StandIns.reply(exchange, 404, "text/plain", "not found");
                }
            }
        });
    }

    /** The version announced from now on. */
    public static void setVersion(int newVersion) {
        version = newVersion;
    }
}
