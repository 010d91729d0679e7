/*
 * Stand-in (the airlines' portals and the vendor's roster parser cannot be had here): the crew
 * roster of the stand-in portals, kept in roster.txt, rendered as a table that every portal
 * stand-in puts in its roster pages, and the one rule, used by the cloud stand-in's parse, that
 * turns such pages back into the events the app stores.
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RosterPages {
    /** roster.txt, read from the project folder the tests run in. */
    public static final String ROSTER = "stubs/hosts/standins/roster.txt";

    private static final long DAY = 24 * 3600 * 1000L;

    /** The app's airfields, their time zones and positions, read from the project folder too. */
    private static final String AIRFIELDS = "src/main/sql/airfieldDB.sqlite.sql";

    private RosterPages() {
    }

    /** A duty of the roster, its times in UTC. */
    public static final class Duty {
        public final String type;
        public final String code;
        public final String flight;
        public final String from;
        public final String to;
        public final Date start;
        public final Date end;
        public final String crew;

        Duty(String type, String code, String flight, String from, String to, Date start, Date end, String crew) {
            this.type = type;
            this.code = code;
            this.flight = flight;
            this.from = from;
            this.to = to;
            this.start = start;
            this.end = end;
            this.crew = crew;
        }
    }

    /** A format of that pattern in UTC, English names. */
    static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Today at 00:00 UTC. */
    public static Date today() {
        long now = System.currentTimeMillis();
        return new Date(now - now % DAY);
    }

    /** The roster's duties, their days counted from today. */
    public static List<Duty> duties() {
        List<Duty> duties = new ArrayList<Duty>();
        SimpleDateFormat time = utc("yyyy-MM-dd HH:mm");
        SimpleDateFormat day = utc("yyyy-MM-dd");
        try {
            for (String line : Files.readAllLines(Paths.get(ROSTER), StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s+", 9);
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                String date = day.format(new Date(today().getTime() + Integer.parseInt(f[0]) * DAY));
                Date start = time.parse(date + " " + f[5]);
                Date end = time.parse(date + " " + f[7]);
                if (end.before(start)) {
                    end = new Date(end.getTime() + DAY);
                }
                duties.add(new Duty(f[1], f[2], dash(f[3]), f[4], f[6], start, end, dash(f[8])));
            }
        } catch (IOException | ParseException e) {
            throw new IllegalStateException(ROSTER, e);
        }
        return duties;
    }

    private static String dash(String value) {
        return "-".equals(value) ? "" : value;
    }

    /** The table of the duties that start from from (inclusive) to to (exclusive). */
    public static String table(Date from, Date to) {
        SimpleDateFormat day = utc("yyyy-MM-dd");
        SimpleDateFormat time = utc("HH:mm");
        StringBuilder html = new StringBuilder("<table class=\"roster-duties\">\n<tr><th>DATE</th><th>DUTY</th>"
                + "<th>DESCRIPTION</th><th>FLIGHT</th><th>FROM</th><th>START</th><th>TO</th><th>END</th><th>CREW</th></tr>\n");
        for (Duty duty : duties()) {
            if (!duty.start.before(from) && duty.start.before(to)) {
                html.append("<tr><td>").append(day.format(duty.start)).append("</td><td>").append(duty.type)
                        .append("</td><td>").append(duty.code).append("</td><td>").append(duty.flight)
                        .append("</td><td>").append(duty.from).append("</td><td>").append(time.format(duty.start))
                        .append("</td><td>").append(duty.to).append("</td><td>").append(time.format(duty.end))
                        .append("</td><td>").append(duty.crew).append("</td></tr>\n");
            }
        }
        return html.append("</table>\n").toString();
    }

    /**
     * The events of the duty tables of a roster page, as the app's parse reply carries them: each
     * duty, and before the flights of a day their duty period (dutyType 7) from signIn minutes
     * before the first to signOut minutes after the last. Times are epoch seconds: UTC, UTC
     * shifted to the base's wall clock (baseZone) and to the airport's.
     */
    public static JsonArray parse(String html, String baseZone, int signIn, int signOut) {
        SimpleDateFormat time = utc("yyyy-MM-dd HH:mm");
        List<Duty> duties = new ArrayList<Duty>();
        for (Element row : Jsoup.parse(html).select("table.roster-duties tr")) {
            List<String> cells = new ArrayList<String>();
            for (Element cell : row.select("td")) {
                cells.add(cell.text());
            }
            if (cells.size() < 9) {
                continue;
            }
            try {
                Date start = time.parse(cells.get(0) + " " + cells.get(5));
                Date end = time.parse(cells.get(0) + " " + cells.get(7));
                if (end.before(start)) {
                    end = new Date(end.getTime() + DAY);
                }
                duties.add(new Duty(cells.get(1), cells.get(2), cells.get(3), cells.get(4), cells.get(6), start, end,
                        cells.get(8)));
            } catch (ParseException e) {
                // not a duty row
            }
        }
        JsonArray events = new JsonArray();
        for (int i = 0; i < duties.size(); i++) {
            Duty duty = duties.get(i);
            if ("FLT".equals(duty.type) && (i == 0 || !sameDayFlight(duties.get(i - 1), duty))) {
                int last = i;
                while (last + 1 < duties.size() && sameDayFlight(duty, duties.get(last + 1))) {
                    last++;
                }
                Duty lastFlight = duties.get(last);
                events.add(event(7, "DP", "Duty period", duty.from, lastFlight.to,
                        new Date(duty.start.getTime() - signIn * 60000L), new Date(lastFlight.end.getTime() + signOut * 60000L),
                        "", baseZone));
            }
            int type = "FLT".equals(duty.type) ? 1 : "SIM".equals(duty.type) ? 2 : "SBY".equals(duty.type) ? 4
                    : "OFF".equals(duty.type) ? 5 : "HTL".equals(duty.type) ? 6 : 3;
            String description = type == 1 ? duty.from + "-" + duty.to : type == 6 ? "Hotel " + duty.from
                    : type == 5 ? "Day off" : type == 4 ? "Standby" : type == 2 ? "Simulator" : "Ground duty";
            events.add(event(type, duty.code, description, duty.from, duty.to, duty.start, duty.end, duty.crew, baseZone));
        }
        return events;
    }

    private static boolean sameDayFlight(Duty a, Duty b) {
        return "FLT".equals(a.type) && "FLT".equals(b.type)
                && utc("yyyyMMdd").format(a.start).equals(utc("yyyyMMdd").format(b.start));
    }

    private static JsonObject event(int type, String code, String description, String from, String to, Date start,
            Date end, String crew, String baseZone) {
        JsonObject event = new JsonObject();
        long startUtc = start.getTime() / 1000;
        long endUtc = end.getTime() / 1000;
        TimeZone base = TimeZone.getTimeZone(baseZone == null || baseZone.isEmpty() ? "UTC" : baseZone);
        event.addProperty("eventID", utc("yyyyMMddHHmm").format(start) + "-" + code + "-" + from);
        event.addProperty("dutyType", type);
        event.addProperty("eventCode", code);
        event.addProperty("eventDescription", description);
        event.addProperty("departure", from);
        event.addProperty("destination", to);
        event.addProperty("location", from);
        event.addProperty("startUTC", startUtc);
        event.addProperty("endUTC", endUtc);
        event.addProperty("startBase", startUtc + base.getOffset(start.getTime()) / 1000);
        event.addProperty("endBase", endUtc + base.getOffset(end.getTime()) / 1000);
        event.addProperty("startLocal", startUtc + zone(from).getOffset(start.getTime()) / 1000);
        event.addProperty("endLocal", endUtc + zone(to).getOffset(end.getTime()) / 1000);
        event.addProperty("startTimezone", zone(from).getID());
        event.addProperty("endTimezone", zone(to).getID());
        event.addProperty("totalTime", endUtc - startUtc);
        event.addProperty("distance", distance(from, to));
        event.addProperty("year", utc("yyyy").format(start));
        event.addProperty("month", utc("MM").format(start));
        event.addProperty("notes", "");
        JsonArray names = new JsonArray();
        for (String name : crew.split(";")) {
            if (!name.trim().isEmpty()) {
                JsonObject member = new JsonObject();
                member.addProperty("name", name.trim());
                names.add(member);
            }
        }
        event.add("crew", names);
        return event;
    }

    private static TimeZone zone(String icao) {
        Object[] airport = airport(icao);
        return TimeZone.getTimeZone(airport == null ? "UTC" : (String) airport[0]);
    }

    /** The airfield's row in AIRFIELDS: time zone and position (degrees, east and north positive); null if none. */
    private static Object[] airport(String icao) {
        try {
            String sql = new String(Files.readAllBytes(Paths.get(AIRFIELDS)), StandardCharsets.UTF_8);
            Matcher row = Pattern.compile("\\d, '" + Pattern.quote(icao)
                    + "', '\\w*', '(?:[^']|'')*', (-?\\d+), (-?\\d+), -?\\d+, \\d+, (\\d+),").matcher(sql);
            if (!row.find()) {
                return null;
            }
            Matcher zone = Pattern.compile("\\('([^']+)', " + row.group(3) + ",").matcher(sql);
            zone.find();
            return new Object[] {zone.group(1), degrees(row.group(1)), -degrees(row.group(2))};
        } catch (IOException e) {
            throw new IllegalStateException(AIRFIELDS, e);
        }
    }

    /** A Latitude or Longitude of AIRFIELDS: degrees, minutes and tenths of a minute in one int. */
    private static double degrees(String packed) {
        int value = Integer.parseInt(packed);
        return Math.signum(value) * (Math.abs(value) / 1000 + Math.abs(value) % 1000 / 600.0);
    }

    /** Great-circle distance in metres; 0 for an unknown airport or the same one. */
    private static long distance(String from, String to) {
        Object[] a = airport(from);
        Object[] b = airport(to);
        if (a == null || b == null || from.equals(to)) {
            return 0;
        }
        double lat1 = Math.toRadians((Double) a[1]);
        double lat2 = Math.toRadians((Double) b[1]);
        double dLon = Math.toRadians((Double) b[2] - (Double) a[2]);
        double angle = Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        return Math.round(angle * 6371000);
    }
}
