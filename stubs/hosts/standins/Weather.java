/*
 * Stand-in for the weather service's station files (weather.noaa.gov cannot be had here): serves
 * /pub/data/observations/metar/stations/<ICAO>.TXT (the METAR) and
 * /pub/data/forecasts/taf/stations/<ICAO>.TXT (the TAF) from the reports it keeps per station, each
 * file a first line "yyyy/MM/dd HH:mm" (UTC) and then the report; a station without a report
 * answers 404. Tests set a station's reports with metar and taf.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Weather {
    private static final Pattern PATH = Pattern.compile("/pub/data/(observations/metar|forecasts/taf)/stations/(\\w+)\\.TXT");

    private Weather() {
    }

    /**
     * The station files by "metar/ICAO" or "taf/ICAO", kept in the system properties so that the
     * test runner's sandboxes, each with its own copy of this class, share them.
     */
    @SuppressWarnings("unchecked")
    private static synchronized Map<String, String> files() {
        Object map = System.getProperties().get("standins.weather");
        if (map == null) {
            map = new ConcurrentHashMap<String, String>();
            System.getProperties().put("standins.weather", map);
        }
        return (Map<String, String>) map;
    }

    public static void up() {
        StandIns.serve("http://weather.noaa.gov", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
                String file = path.matches()
                        ? files().get((path.group(1).endsWith("metar") ? "metar/" : "taf/") + path.group(2).toUpperCase())
                        : null;
                if (file == null) {
                    StandIns.reply(exchange, 404, "text/plain", "Not Found");
                } else {
                    StandIns.reply(exchange, 200, "text/plain", file);
                }
            }
        });
    }

    /** Sets the station's METAR, observed at time; null removes it. */
    public static void metar(String icao, Date time, String report) {
        put("metar/" + icao, time, report);
    }

    /** Sets the station's TAF, issued at time; null removes it. */
    public static void taf(String icao, Date time, String report) {
        put("taf/" + icao, time, report);
    }

    private static void put(String key, Date time, String report) {
        if (report == null) {
            files().remove(key);
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        files().put(key, format.format(time) + "\n" + report + "\n");
    }
}
