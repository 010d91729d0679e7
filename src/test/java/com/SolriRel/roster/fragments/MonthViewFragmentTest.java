/*
 * Checks the Month tab with the sw600dp qualifier on every test. A tap on a day cell opens the
 * details of the duty shown there, and cells reused for a month with no duties are blank and open
 * nothing. The tab also comes back after the activity is recreated, deleting today's duties with a
 * licence keeps the other days, and the fridge calendar PDF of the shown month is previewed. cell
 * walks up from a duty's text to its day cell. Stored data and menus go through StoredRoster.
 */
package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.StoredRoster;
import com.SolriRel.roster.activity.EventInfoActivity;
import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.common.utils.DbUserHelper;
import com.google.gson.JsonArray;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import standins.Device;
import standins.RosterPages;

/** The Month tab (tablets), deleting today's duties from its menu, its fridge PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class MonthViewFragmentTest {

    @Before
    public void setUp() {
        Device.up();
    }

    /** The day cell showing that duty. */
    private static View cell(MainActivity home, String duty) {
        View view = StoredRoster.find(home.findViewById(R.id.container), TextView.class, duty);
        // Climbs parent by parent, so the duty text must lie inside a view with id custom_cell.
        while (view.getId() != R.id.custom_cell) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void monthTabShowsTheDutiesInTheDayCellsAndATapOpensTheFirst() {
        JsonArray events = StoredRoster.store();
        MainActivity home = StoredRoster.home(0);

        // The click goes to the whole cell, not to the text view inside it.
        cell(home, "SBY").performClick();

        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(StoredRoster.id(events, "SBY"), details.getStringExtra(EventInfoActivity.KEY_EVENT_ID));
    }

    @Test
    public void daysOfAMonthWithoutDutiesShowNoneAndOpenNothingWhenTheGridsCellsAreReused() {
        StoredRoster.store();
        MainActivity home = StoredRoster.home(0);
        // The calendar is a child fragment, calendar1, inside the fragment held in R.id.container.
        CaldroidFragment months = (CaldroidFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.calendar1);

        // the pager has four month grids: this month's comes round again four months on, its cells reused
        for (int i = 0; i < 4; i++) {
            // Each settle runs before the next page turn, so every month grid is laid out in turn.
            months.nextMonth();
            StoredRoster.settle();
        }

        // The current virtual position picks the grid now on screen out of the pager's fragments.
        GridView days = months.getFragments().get(months.getCurrentVirtualPosition()).getGridView();
        // 42 cells, six weeks of seven days.
        assertEquals(42, days.getChildCount());
        for (int i = 0; i < days.getChildCount(); i++) {
            assertEquals("", ((TextView) days.getChildAt(i).findViewById(R.id.tv_event_1)).getText().toString());
            days.getChildAt(i).performClick();
        }
        // getNextStartedActivity returns the first queued start, so null proves that none of the
        // 42 clicks started anything.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theMonthTabComesBackAfterTheScreenTurns() {
        StoredRoster.store();
        // Built directly instead of through the launcher so the controller can recreate the
        // activity. setup runs it through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().getSupportActionBar().getTabAt(0).select();
        StoredRoster.settle();

        controller.recreate();
        StoredRoster.settle();
        // The tab is selected again after recreation before the cell is searched.
        controller.get().getSupportActionBar().getTabAt(0).select();
        StoredRoster.settle();

        // isShown is true only if the cell and every ancestor are visible and attached.
        assertTrue(cell(controller.get(), "SBY").isShown());
    }

    @Test
    public void deletingTodaysDutiesWithALicenceLeavesTheOtherDays() {
        // Four duties: an OFF yesterday, an SBY and an office duty today, and an OFF tomorrow.
        StoredRoster.store("Europe/London", "-1 OFF OFF - EGLL 00:00 EGLL 23:59 -",
                "0 SBY SBY - EGLL 00:00 EGLL 23:59 -", "0 OTHER OFC - EGLL 09:00 EGLL 17:00 -",
                "1 OFF OFF - EGLL 00:00 EGLL 23:59 -");
        StoredRoster.licence();
        MainActivity home = StoredRoster.home(0);

        StoredRoster.menu(home, R.id.action_delete_today_events);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StoredRoster.settle();

        // The second column is 1 when a duty starts before today's start in seconds, and 0
        // otherwise.
        try (Cursor rows = new DbUserHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT eventCode, startUTC < ? FROM events ORDER BY startUTC",
                        new String[] { String.valueOf(RosterPages.today().getTime() / 1000) })) {
            // Both duties of today are gone. Yesterday's row comes first with 1, then tomorrow's
            // with 0.
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals(1, rows.getInt(1));
            rows.moveToNext();
            assertEquals(0, rows.getInt(1));
        }
    }

    @Test
    public void theShownMonthIsPreviewedAsAFridgeCalendarPdf() {
        StoredRoster.store();
        StoredRoster.apps();
        MainActivity home = StoredRoster.home(0);

        StoredRoster.menu(home, R.id.action_print_pdf);
        // Waits up to 10 s for a started activity and leaves it queued for the next line.
        Grid.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent preview = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        // The expected name uses today's year and month, formatted as yyyyMM in UTC.
        SimpleDateFormat month = new SimpleDateFormat("yyyyMM");
        month.setTimeZone(TimeZone.getTimeZone("UTC"));
        File pdf = new File(preview.getData().getPath());
        assertEquals("roster_" + month.format(RosterPages.today()) + ".pdf", pdf.getName());
        // The file must not be empty.
        assertTrue(pdf.length() > 0);
    }
}
