/*
 * Stores a parsed roster from today to 20 days ahead, opens the details of flight BA107 and
 * reaches each airfield screen through that duty page's departure (EGLL) and arrival (OMDB) menus.
 * setUp finds the flight's event id and its EventInfoFragment. open() then selects an airfield
 * item and a screen item on that fragment and starts the activity the details screen requested.
 * The tests check name, zone, coordinates, sun times, flag and zone-rule dialog, the loaded web
 * addresses, the route map's markers, line and camera, and the weather reports, including the
 * dialog shown when a station has none.
 */
package com.SolriRel.roster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.fragments.EventInfoFragment;
import com.SolriRel.roster.models.EventResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import standins.Device;
import standins.RosterPages;
import standins.Weather;

/** The airfield screens, opened from the details of the roster's flight BA107 EGLL-OMDB. */
@RunWith(RobolectricTestRunner.class)
public class AirfieldScreensTest {
    private Application app;
    private EventInfoActivity details;
    /**
     * Set in setUp to the details page of the flight; open() selects its menu items.
     */
    private EventInfoFragment page;

    @Before
    public void setUp() {
        Device.up();
        app = RuntimeEnvironment.getApplication();
        Date today = RosterPages.today();
        // 86400000 ms is one day, so the table runs from today to 20 days on.
        String html = RosterPages.table(today, new Date(today.getTime() + 20 * 86400000L));
        ArrayList<EventResponse> events = new ArrayList<EventResponse>();
        // The roster must contain BA107; otherwise flight stays null and the fragment lookup below
        // throws.
        String flight = null;
        for (JsonElement event : RosterPages.parse(html, "Europe/London", 60, 30)) {
            events.add(new EventResponse(event.getAsJsonObject()));
            if ("BA107".equals(event.getAsJsonObject().get("eventCode").getAsString())) {
                flight = event.getAsJsonObject().get("eventID").getAsString();
            }
        }
        new EventsDataAccess(app).insertEvents(events);
        details = (EventInfoActivity) Device.start(new Intent(app, EventInfoActivity.class)
                .putExtra(EventInfoActivity.KEY_EVENT_ID, flight));
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            // Only the page whose eventID argument is the flight's is kept, whatever other
            // fragments the activity holds.
            if (fragment instanceof EventInfoFragment && flight.equals(fragment.getArguments().getString("eventID"))) {
                page = (EventInfoFragment) fragment;
            }
        }
    }

    /** Picks the airfield item of the duty's menu, then the screen in its sub-menu. */
    private Activity open(int airfield, int screen) {
        // The airfield item must come first; it chooses which airfield the screen item then opens.
        page.onOptionsItemSelected(new RoboMenuItem(airfield));
        page.onOptionsItemSelected(new RoboMenuItem(screen));
        // Takes the intent the details screen asked to start and runs that activity.
        return Device.start(shadowOf(details).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The time in that zone at the moment of the call, as HH:mm.
     */
    private static String clock(String zone) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date());
    }

    @Test
    public void localTimeOfBothAirfieldsWithTheirZoneSunAndDstRule() {
        // Read before the screen opens and again in the assertion, so a minute that ticks over
        // meanwhile still matches one of the two.
        String londonClock = clock("Europe/London");
        Activity london = open(R.id.action_dep_airfield, R.id.action_def_local_time);
        assertEquals("London Heathrow Airport", text(london, R.id.tv_af_name));
        assertEquals("United Kingdom", text(london, R.id.tv_af_country_name));
        assertEquals("EGLL", text(london, R.id.tv_af_icao));
        assertEquals("LHR", text(london, R.id.tv_af_iata));
        assertEquals("N 51° 28.5", text(london, R.id.tv_latitude));
        assertEquals("W 000° 27.7", text(london, R.id.tv_longitude));
        // Depends on the device date: +1 in British summer time, +0 otherwise. The DST suffix
        // marks a zone with a daylight-saving rule.
        boolean summer = TimeZone.getTimeZone("Europe/London").inDaylightTime(new Date());
        assertEquals(summer ? "UTC+1  DST" : "UTC+0  DST", text(london, R.id.tv_time_zone));
        assertTrue(text(london, R.id.tv_local_time).endsWith(londonClock) || text(london, R.id.tv_local_time).endsWith(clock("Europe/London")));
        // Hour ranges wide enough to hold the sun times on any day of the year.
        assertTrue(text(london, R.id.tv_sunrise).matches("0[3-8]:\\d\\d UTC"));
        assertTrue(text(london, R.id.tv_sunset).matches("(1[5-9]|20):\\d\\d UTC"));
        // The flag is checked by the resource id its drawable was made from.
        assertEquals(R.drawable.flag_237, shadowOf(((ImageView) london.findViewById(R.id.iv_flag)).getDrawable()).getCreatedFromResId());
        london.findViewById(R.id.bt_detail).performClick();
        Dialog rule = ShadowDialog.getLatestDialog();
        String message = ((TextView) rule.findViewById(android.R.id.message)).getText().toString();
        // Only the start is fixed, so any text after it is allowed.
        assertTrue(message, message.startsWith("United Kingdom (Europe/London): standard time UTC+0:00; daylight saving time adds +1:00."));

        String dubaiClock = clock("Asia/Dubai");
        Activity dubai = open(R.id.action_arr_airfield, R.id.action_local_time);
        assertEquals("Dubai International Airport", text(dubai, R.id.tv_af_name));
        assertEquals("United Arab Emirates", text(dubai, R.id.tv_af_country_name));
        assertEquals("N 25° 15.2", text(dubai, R.id.tv_latitude));
        assertEquals("E 055° 21.9", text(dubai, R.id.tv_longitude));
        // The trailing space with no DST suffix marks a zone without daylight saving.
        assertEquals("UTC+4 ", text(dubai, R.id.tv_time_zone));
        assertTrue(text(dubai, R.id.tv_local_time).endsWith(dubaiClock) || text(dubai, R.id.tv_local_time).endsWith(clock("Asia/Dubai")));
        assertTrue(text(dubai, R.id.tv_sunrise).matches("0[1-3]:\\d\\d UTC"));
        assertTrue(text(dubai, R.id.tv_sunset).matches("1[3-5]:\\d\\d UTC"));
        assertEquals(R.drawable.flag_236, shadowOf(((ImageView) dubai.findViewById(R.id.iv_flag)).getDrawable()).getCreatedFromResId());
        dubai.findViewById(R.id.bt_detail).performClick();
        message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals("United Arab Emirates (Asia/Dubai): no daylight saving time, UTC+4:00 all year.", message);
    }

    @Test
    public void webPagesOfTheAirfield() {
        // Row i holds the departure and arrival addresses expected for the screen in row i of
        // items below. They are built from the station codes, the decimal coordinates or the city
        // name.
        String[][] pages = {
                {"http://maps.google.com/maps?q=51.475,-0.46166667 (EGLL)&z=13", "http://maps.google.com/maps?q=25.253334,55.365 (OMDB)&z=13"},
                {"http://skyvector.com/airport/EGLL", "http://skyvector.com/airport/OMDB"},
                {"https://en.m.wikipedia.org/wiki/EGLL", "https://en.m.wikipedia.org/wiki/OMDB"},
                {"https://www.tripadvisor.com/Search?q=London", "https://www.tripadvisor.com/Search?q=Dubai"},
                {"http://m.weather.com/weather/today/l/51.475,-0.46166667", "http://m.weather.com/weather/today/l/25.253334,55.365"}};
        // Column 0 holds the departure sub-menu ids and column 1 the arrival ids; the two menus
        // use different ids.
        int[][] items = {{R.id.action_def_google_earth, R.id.action_google_earth}, {R.id.action_def_sky_vector, R.id.action_sky_vector},
                {R.id.action_def_wikipedia, R.id.action_wikipedia}, {R.id.action_def_trip_advisor, R.id.action_trip_advisor},
                {R.id.action_def_weather_yahoo, R.id.action_weather_yahoo}};
        for (int i = 0; i < pages.length; i++) {
            // Each pass opens a new screen, and its web view's last loaded address must be the
            // expected one.
            WebView london = open(R.id.action_dep_airfield, items[i][0]).findViewById(R.id.wv_content);
            assertEquals(pages[i][0], shadowOf(london).getLastLoadedUrl());
            WebView dubai = open(R.id.action_arr_airfield, items[i][1]).findViewById(R.id.wv_content);
            assertEquals(pages[i][1], shadowOf(dubai).getLastLoadedUrl());
        }
    }

    @Test
    public void routeMapShowsBothAirfieldsAndTheLine() {
        details.findViewById(R.id.google_earth_route).performClick();
        RouteAirfieldGoogleEarthActivity route = (RouteAirfieldGoogleEarthActivity) Device.start(shadowOf(details).getNextStartedActivity());
        assertEquals("EGLL - OMDB", route.getSupportActionBar().getTitle());
        GoogleMap map = ((SupportMapFragment) route.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Markers come in departure, arrival order.
        assertEquals(2, map.getMarkers().size());
        assertEquals("EGLL", map.getMarkers().get(0).getTitle());
        assertEquals(51.475, map.getMarkers().get(0).getPosition().latitude, 0.001);
        assertEquals(-0.4617, map.getMarkers().get(0).getPosition().longitude, 0.001);
        assertEquals("OMDB", map.getMarkers().get(1).getTitle());
        assertEquals(25.2533, map.getMarkers().get(1).getPosition().latitude, 0.001);
        assertEquals(55.365, map.getMarkers().get(1).getPosition().longitude, 0.001);
        assertEquals(1, map.getPolylines().size());
        // The line joins just the two airfields.
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals(Color.RED, map.getPolylines().get(0).getColor());
        // The camera targets the plain average of the two positions: (51.475 + 25.2533) / 2 =
        // 38.364 and (-0.4617 + 55.365) / 2 = 27.452.
        assertEquals(38.364, map.getCameraTarget().latitude, 0.001);
        assertEquals(27.452, map.getCameraTarget().longitude, 0.001);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void metarAndTafOfTheStationAndNoReportForTheOther() throws InterruptedException {
        // Rounded down to a whole minute, so the time given with the reports has no seconds,
        // matching the minute-precision text checked below.
        Date now = new Date(System.currentTimeMillis() / 60000 * 60000);
        Weather.metar("EGLL", now, "EGLL 162150Z 24012KT 9999 -RA BKN012 09/07 Q1012");
        Weather.taf("EGLL", now, "TAF EGLL 161658Z 1618/1724 24012KT 9999 BKN012");
        // A null report for both kinds gives OMDB no weather at all.
        Weather.metar("OMDB", null, null);
        Weather.taf("OMDB", null, null);

        Activity london = open(R.id.action_dep_airfield, R.id.action_def_weather_metar);
        waitForDownloads(london);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = utc.format(now);
        // Each field shows the report's UTC time, a newline, the report text and a closing
        // newline.
        assertEquals(time + "\nEGLL 162150Z 24012KT 9999 -RA BKN012 09/07 Q1012\n", text(london, R.id.tv_metar));
        assertEquals(time + "\nTAF EGLL 161658Z 1618/1724 24012KT 9999 BKN012\n", text(london, R.id.tv_taf));
        assertEquals(Color.BLACK, ((TextView) london.findViewById(R.id.tv_metar)).getCurrentTextColor());
        assertEquals(R.drawable.wx_bknra, shadowOf(((ImageView) london.findViewById(R.id.iv_weather)).getDrawable()).getCreatedFromResId());

        // Clears earlier dialogs, so the latest dialog read below can only come from Dubai's
        // screen.
        ShadowDialog.reset();
        Activity dubai = open(R.id.action_arr_airfield, R.id.action_weather_metar);
        waitForDownloads(dubai);
        // With no report the text stays empty and a dialog says there is no weather result.
        assertEquals("", text(dubai, R.id.tv_metar));
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals(app.getString(R.string.dialog_no_weather_result), message);
    }

    /** Runs the main thread until both downloads have ended (the bar is hidden then). */
    static void waitForDownloads(Activity weather) throws InterruptedException {
        // Polls for at most 10 s; past that it returns anyway and the assertions that follow see
        // whatever the screen then shows.
        long end = System.currentTimeMillis() + 10000;
        while (weather.findViewById(R.id.pb_loading).getVisibility() == android.view.View.VISIBLE && System.currentTimeMillis() < end) {
            // The sleep gives background downloads time to run; idle then runs whatever they
            // posted to the main thread, including hiding the bar.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
