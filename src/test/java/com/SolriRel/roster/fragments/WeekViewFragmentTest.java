/*
 * Tests of the Week tab in MainActivity. Each test stores a roster through StoredRoster and opens
 * the home screen. shownWeek() then returns the view of the fragment for the pager's current page,
 * and buttons are found by their text. Tests cover opening event details from a button, the
 * placement of all-day, timed and flight duties, and deleting every duty from the menu.
 */
package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.SolriRel.roster.R;
import com.SolriRel.roster.StoredRoster;
import com.SolriRel.roster.activity.EventInfoActivity;
import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.adapters.WeekViewPagerAdapter;
import com.SolriRel.roster.common.utils.DbUserHelper;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standins.Device;

/** The Week tab, and deleting all duties from its menu. */
@RunWith(RobolectricTestRunner.class)
public class WeekViewFragmentTest {

    @Before
    public void setUp() {
        Device.up();
    }

    private static View shownWeek(MainActivity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Asks the adapter for the fragment it registered for the current page, rather than asking
        // the fragment manager.
        return ((WeekViewPagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem()).getView();
    }

    @Test
    public void weekTabShowsThisWeeksDutiesAndATapOpensTheirDetails() {
        // The stored events are kept so the SBY event's id can be looked up.
        JsonArray events = StoredRoster.store();
        MainActivity home = StoredRoster.home(0);

        Button standby = StoredRoster.find(shownWeek(home), Button.class, "SBY");
        standby.performClick();

        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), details.getComponent().getClassName());
        // The details screen must receive the SBY event's id under KEY_EVENT_ID.
        assertEquals(StoredRoster.id(events, "SBY"), details.getStringExtra(EventInfoActivity.KEY_EVENT_ID));
    }

    @Test
    public void allDayDutiesGoInTheDayStripTimedOnesInTheHoursAndFlightsInsideTheirDutyPeriod() {
        // Europe/London times: OFF spans 00:00 to 23:59, SIM runs 09:00 to 13:00 and the flight
        // BA1 runs 15:00 to 17:00.
        StoredRoster.store("Europe/London", "0 OFF OFF - EGLL 00:00 EGLL 23:59 -",
                "0 SIM SIM - EGLL 09:00 EGLL 13:00 -", "0 FLT BA1 BA1 EGLL 15:00 LPFR 17:00 -");
        View week = shownWeek(StoredRoster.home(0));

        View dayOff = (View) StoredRoster.find(week, Button.class, "OFF").getParent();
        View simulator = (View) StoredRoster.find(week, Button.class, "SIM").getParent();
        // The duty period holding BA1 appears as a button labelled "14:00".
        View dutyPeriod = (View) StoredRoster.find(week, Button.class, "14:00").getParent();
        String strip = week.getResources().getResourceEntryName(dayOff.getId());
        assertTrue(strip.startsWith("rl_all_day_"));
        // The SIM container's name is the strip's name with "all_day_" swapped for "day_", so for
        // instance rl_all_day_3 would pair with rl_day_3.
        assertEquals(strip.replace("all_day_", "day_"), week.getResources().getResourceEntryName(simulator.getId()));
        // The duty period shares its parent with SIM, in the same day's hour area.
        assertEquals(simulator, dutyPeriod);
        // No button carries the flight number, so the flight is drawn only inside its duty period.
        assertNull(StoredRoster.find(week, Button.class, "BA1"));
    }

    @Test
    public void deletingAllDutiesWithALicenceEmptiesTheUserDatabase() {
        StoredRoster.store();
        StoredRoster.licence();
        MainActivity home = StoredRoster.home(0);

        // Picks delete-all from the menu and confirms the support dialog. settle() then waits for
        // the deletion to finish.
        StoredRoster.menu(home, R.id.action_delete_all_events);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StoredRoster.settle();

        // try-with-resources closes the cursor. Zero rows means the deletion reached the user
        // database itself.
        try (Cursor rows = new DbUserHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT * FROM events", null)) {
            assertEquals(0, rows.getCount());
        }
    }
}
