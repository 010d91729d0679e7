/*
 * Checks that a download with calendar export on writes its duties into calendar 2 with a
 * 60-minute wake-up reminder. Before downloading, it sets the preferences and seeds calendar 2
 * with two events. After the TCX download it checks the titles in calendars 1 and 2. It then reads
 * every stored row with dutyType 7 and looks up its calendarID in the Events and Reminders
 * providers. The matching event must be in calendar 2, titled Duty period, with a 60-minute
 * reminder.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.DbUserHelper;
import com.SolriRel.roster.db.DeviceCalendar;
import com.SolriRel.roster.fragments.DownloadFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.CalendarProvider;
import standins.CrewDock;
import standins.Device;

/** The download's calendar part: a download with the export on replaces the app's events in the chosen calendar with the duties and their wake-up
 * reminders, and leaves the user's own. */
@RunWith(RobolectricTestRunner.class)
public class CalendarExportTest {

    @Before
    public void setUp() {
        Device.up();
    }

    @Test
    public void downloadWritesTheDutiesToTheChosenCalendarAndKeepsTheirIds() {
        Context app = RuntimeEnvironment.getApplication();
        // Committed before the flow opens, so the download starts with export on, calendar 2, the
        // CalendarProvider account name and a 60-minute alert.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_system_calendar", true)
                .putString("pref_default_calendar", "2").putString("pref_name_calendar", CalendarProvider.ACCOUNT)
                .putString("pref_wake_up_alert", "60").commit();
        // The two seeded events differ in time and in the last argument. The checks below expect
        // the true one removed and the false one kept.
        DeviceCalendar.add(2, "earlier export", DeviceCalendar.TODAY + DeviceCalendar.HOUR, true);
        DeviceCalendar.add(2, "Piano lesson", DeviceCalendar.TODAY + 2 * DeviceCalendar.HOUR, false);
        DownloadFlow.airline("TCX", CrewDock.PILOT[0], CrewDock.PILOT[1]);
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();

        assertEquals(flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(flow.log(), flow.log().contains("(Personal)"));
        // Calendar 1 must stay empty, so the duties go only to the calendar chosen in preferences.
        assertTrue(DeviceCalendar.titles(1).isEmpty());
        assertFalse(DeviceCalendar.titles(2).contains("earlier export"));
        assertTrue(DeviceCalendar.titles(2).contains("Piano lesson"));
        assertTrue(DeviceCalendar.titles(2).contains("SBY"));
        // each stored duty period has its calendar event, titled as one and carrying the wake-up reminder
        ContentResolver calendar = app.getContentResolver();
        // Counts the duty-period rows, so an empty result cannot pass the loop's checks unnoticed.
        int periods = 0;
        try (Cursor rows = new DbUserHelper(app).getReadableDatabase()
                .rawQuery("SELECT calendarID FROM events WHERE dutyType = 7", null)) {
            while (rows.moveToNext()) {
                periods++;
                assertNotNull("a duty period without its calendar id", rows.getString(0));
                try (Cursor event = calendar.query(Events.CONTENT_URI, new String[] {Events.CALENDAR_ID, Events.TITLE},
                        Events._ID + " = ?", new String[] {rows.getString(0)}, null);
                     Cursor reminder = calendar.query(Reminders.CONTENT_URI, new String[] {Reminders.MINUTES},
                        Reminders.EVENT_ID + " = ?", new String[] {rows.getString(0)}, null)) {
                    // The row's calendarID is used as both the event _ID and the reminder
                    // EVENT_ID, and both cursors must find a row before their columns are read.
                    assertTrue(rows.getString(0), event.moveToFirst() && reminder.moveToFirst());
                    assertEquals(2, event.getInt(0));
                    assertEquals("Duty period", event.getString(1));
                    // The minutes must equal the pref_wake_up_alert value set above, 60.
                    assertEquals(60, reminder.getInt(0));
                }
            }
        }
        // the demo stores the first duties only, so how many periods they hold depends on the day
        assertTrue(periods > 0);
    }
}
