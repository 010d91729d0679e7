/*
 * Stores a roster of a flight followed by a hotel stay, opens the home screen on a tab, taps a
 * duty and checks the details screen that opens. details() starts the activity the home screen
 * asked for and settles the roster; shown() finds the page on screen, and text() reads a view from
 * it. The tests start from the list tab and from the week tab, follow the route button and the
 * menu, and swipe to the next duty. They also check a flight moved over from the old database.
 */
package com.SolriRel.roster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.StoredRoster;
import com.SolriRel.roster.adapters.ListViewPagerAdapter;
import com.SolriRel.roster.adapters.WeekViewPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import standins.Device;

/** The duty details: a pager of the duties, opened on the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class EventInfoActivityTest {

    @Before
    public void setUp() {
        Device.up();
        StoredRoster.store("Europe/London", "0 FLT KL871 KL871 EHAM 13:25 VIDP 20:35 P. Brown;M. Green",
                "0 HTL HTL - VIDP 21:30 VIDP 23:30 -");
    }

    /** The details opened from the tab's tap. */
    private static EventInfoActivity details(MainActivity home) {
        // Takes the intent the tap queued on the home screen and starts it. It then settles so the
        // pager's pages exist before they are read.
        EventInfoActivity details = (EventInfoActivity) Device.start(shadowOf(home).getNextStartedActivity());
        StoredRoster.settle();
        return details;
    }

    /** The page shown: the one pager page whose menu is visible. */
    private static View shown(EventInfoActivity details) {
        // A ViewPager makes only its current fragment's menu visible, so the first such fragment
        // is the page on screen. null comes back when none is.
        for (Fragment page : details.getSupportFragmentManager().getFragments()) {
            if (page.isMenuVisible()) {
                return page.getView();
            }
        }
        return null;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aTappedFlightShowsItsTimesCrewAndDistanceAndLeadsToTheRouteAndItsAirfields() {
        MainActivity home = StoredRoster.home(1);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        ExpandableListView list = ((ListViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(0).getListView();
        // The route text sits two levels below the list row, so its grandparent is the row the
        // click is meant for.
        View row = (View) StoredRoster.find(list, TextView.class, "EHAM-VIDP").getParent().getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        EventInfoActivity details = details(home);

        View flight = shown(details);
        assertEquals("KL871     EHAM-VIDP", text(flight, R.id.tv_flight_number));
        // Sign-in is one hour before the 13:25 departure, and 20:35 − 13:25 gives the 7:10
        // duration.
        assertEquals("12:25", text(flight, R.id.tv_sign_in));
        assertEquals("13:25", text(flight, R.id.tv_from));
        assertEquals("20:35", text(flight, R.id.tv_until));
        assertEquals("Local 02:05", text(flight, R.id.tv_until_local));
        assertEquals("7:10", text(flight, R.id.tv_duration));
        // The crew names, separated by a semicolon in the stored line, show one per line, each
        // ending in a newline.
        assertEquals("P. Brown\nM. Green\n", text(flight, R.id.tv_description_crew));
        assertEquals("6.363 km", text(flight, R.id.tv_distance_in_km));

        flight.findViewById(R.id.google_earth_route).performClick();
        Intent route = shadowOf(details).getNextStartedActivity();
        assertEquals(RouteAirfieldGoogleEarthActivity.class.getName(), route.getComponent().getClassName());
        // The route screen gets the arrival airfield's code.
        assertEquals("VIDP", route.getStringExtra("roster.airfieldgoogleearthactivity.key.AIRFIELD_TO_CODE"));

        // Choosing the arrival airfield and then its local time must lead to the local-time screen
        // for the arrival code.
        details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_arr_airfield));
        details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_local_time));
        Intent airfield = shadowOf(details).getNextStartedActivity();
        assertEquals(AirfieldLocalTimeActivity.class.getName(), airfield.getComponent().getClassName());
        assertEquals("VIDP", airfield.getStringExtra(AirfieldLocalTimeActivity.KEY_AIRFIELD_CODE));
    }

    @Test
    public void aFlightOfTheOldDatabaseWithoutAFlightNumberShowsItsActivityInTheListAndTheDetails() {
        // moved over on start, its description is the activity alone, without a colon
        String today = StoredRoster.day(0).replace("-", "");
        SQLiteDatabase old = MainActivityTest.oldDatabase(RuntimeEnvironment.getApplication());
        // The flight-number column is NULL and the activity column holds XX100. 75 is the minutes
        // from 06:40 to 07:55, and the month is the first six characters of today's date without
        // dashes.
        old.execSQL("INSERT INTO Duty VALUES (1, 0, 1, '" + today.substring(0, 6) + "', '" + today + "', NULL, '06:40', "
                + "'07:55', 60, 30, 0, 60, 0, 'LHR', 'AMS', '', '', 'XX100', 75, 'UTC')");
        old.close();

        MainActivity home = StoredRoster.home(1);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        ExpandableListView list = ((ListViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(0).getListView();
        // The list must show the activity in place of the missing flight number.
        TextView number = StoredRoster.find(list, TextView.class, "XX100");
        assertNotNull(number);
        View row = (View) number.getParent().getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);

        assertEquals("XX100", text(shown(details(home)), R.id.tv_flight_number));
    }

    @Test
    public void aDutyPeriodOpensItsFirstFlightAndSwipingShowsTheHotelWithoutTimes() {
        MainActivity home = StoredRoster.home(0);
        ViewPager weeks = (ViewPager) home.findViewById(R.id.pager);
        View week = ((WeekViewPagerAdapter) weeks.getAdapter()).getRegisteredFragment(weeks.getCurrentItem()).getView();
        // The week tab shows the duty period as a button labelled with its 12:25 sign-in; tapping
        // it opens the details.
        StoredRoster.find(week, Button.class, "12:25").performClick();
        EventInfoActivity details = details(home);
        assertEquals("KL871     EHAM-VIDP", text(shown(details), R.id.tv_flight_number));

        ViewPager duties = (ViewPager) details.findViewById(R.id.pager);
        // Moves to the next duty and settles, so its page is built and its menu made visible
        // before shown() looks.
        duties.setCurrentItem(duties.getCurrentItem() + 1);
        StoredRoster.settle();

        View hotel = shown(details);
        assertEquals("HTL", text(hotel, R.id.tv_flight_number));
        // The hotel page hides the departure-time row.
        assertEquals(View.GONE, hotel.findViewById(R.id.ll_from).getVisibility());
        assertEquals(details.getString(R.string.activity_event_info_hotel), details.getSupportActionBar().getTitle());
    }
}
