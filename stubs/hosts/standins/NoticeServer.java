/*
 * Stand-in for the notice server (https://www.roster-notices.example): it serves the help desk's
 * notice text, /docpdf/mccRosterNotification.txt, which it keeps; a test may set another text.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public final class NoticeServer {
    public static final String NOTICE = "Roster downloads from all crew portals work normally.\n"
            + "The help desk answers within one working day.";

    private static volatile String notice = NOTICE;

    private NoticeServer() {
    }

    /** Serves the notice host with the default notice. */
    public static void start() {
        notice = NOTICE;
        StandIns.serve("https://www.roster-notices.example", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if ("/docpdf/mccRosterNotification.txt".equals(exchange.getRequestURI().getPath())) {
                    StandIns.reply(exchange, 200, "text/plain; charset=utf-8", notice);
                } else {
                    StandIns.reply(exchange, 404, "text/plain", "not found");
                }
            }
        });
    }

    /** The text served from now on. */
    public static void setNotice(String text) {
        notice = text;
    }
}
