/*
 * Tests of the export settings screen. tapRow() finds a preference by its title, and fragment()
 * finds the screen's fragment by its tag. clear() picks a range from the clear menu, then a button
 * of the dialog that asks whether to clear one calendar or all of them. Device calendar events are
 * flagged true for the app's own and false for others; titles(n) lists what is left in calendar n.
 * The tests check the saved preferences, which events each clear removes, the messages for
 * calendars 3 and 9, and the warning shown on back.
 */
package com.SolriRel.roster.fragments.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.SettingsExportActivity;
import com.SolriRel.roster.activity.SettingsNavigationAcitivty;
import com.SolriRel.roster.db.DeviceCalendar;
import com.SolriRel.roster.fragments.DownloadFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import standins.CalendarProvider;
import standins.Device;

/** The export settings, their calendar choice, switches and clearing of the app's calendar events. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceExportFragmentTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Device.up();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Taps the preference row with that title. */
    private static void tapRow(Activity screen, String title) {
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns a null title into "null" instead of throwing, so rows without a
            // title are simply skipped.
            if (title.equals(String.valueOf(((android.preference.Preference) list.getAdapter().getItem(i)).getTitle()))) {
                // A null view is enough for the list's click listener; the adapter's own item id
                // is passed along.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing title fails the test with its name instead of doing nothing.
        throw new AssertionError("no row " + title);
    }

    private static PreferenceExportFragment fragment(Activity screen) {
        // Looked up by the tag "SettingsExportFragment", so it throws a ClassCastException if the
        // screen was started some other way.
        return (PreferenceExportFragment) ((SettingsExportActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("SettingsExportFragment");
    }

    /** Clear calendar, the range's popup item, then a button of the dialog that asks which calendars. */
    private static void clear(Activity screen, int range, int button) {
        fragment(screen).onOptionsItemSelected(new RoboMenuItem(R.id.action_calendar_clear));
        DownloadFlow.tapPopupItem(screen.getString(range));
        // tv_yes clears the current calendar only; tv_all_calendar clears every calendar.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity exportSettings() {
        return Device.start(new Intent(app, SettingsExportActivity.class));
    }

    @Test
    public void settingsExportRowOpensTheCalendarChoiceAndTheSwitchesThatAreSaved() {
        Activity settings = Robolectric.buildActivity(SettingsNavigationAcitivty.class).setup().get();
        settings.findViewById(R.id.isn_export).performClick();
        // Starts the activity intent that the export row's click recorded.
        Activity screen = Device.start(shadowOf(settings).getNextStartedActivity());

        // Export is switched on first; the calendar choice then lists Roster and Personal.
        tapRow(screen, "Export to the device calendar");
        tapRow(screen, "Calendar");
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView calendars = choice.getListView();
        assertEquals(2, calendars.getAdapter().getCount());
        assertEquals("Roster", calendars.getAdapter().getItem(0).toString());
        assertEquals("Personal", calendars.getAdapter().getItem(1).toString());
        // Picks position 1, Personal. Below it is saved as calendar id "2".
        calendars.performItemClick(null, 1, 1);
        tapRow(screen, "Export with colours");
        tapRow(screen, "Wake-up alert (minutes, -1 = off)");
        ((EditTextPreference) fragment(screen).findPreference("pref_wake_up_alert")).getEditText().setText("60");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs.getBoolean("pref_system_calendar", false));
        assertEquals("2", prefs.getString("pref_default_calendar", null));
        assertEquals("Personal", ((android.preference.Preference) fragment(screen).findPreference("pref_default_calendar")).getSummary());
        // Choosing a calendar also saves its account name.
        assertEquals(CalendarProvider.ACCOUNT, prefs.getString("pref_name_calendar", null));
        assertTrue(prefs.getBoolean("pref_system_export_with_color", false));
        assertEquals("60", prefs.getString("pref_wake_up_alert", null));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void clearThisCalendarThenAllCalendarsRemovesOnlyTheAppsEvents() {
        // Calendar 1 gets the app's SBY and a personal Dentist; calendar 2 gets the app's OFF.
        DeviceCalendar.add(1, "SBY", DeviceCalendar.TODAY, true);
        DeviceCalendar.add(1, "Dentist", DeviceCalendar.TODAY, false);
        DeviceCalendar.add(2, "OFF", DeviceCalendar.TODAY, true);
        Activity screen = exportSettings();

        // Clearing only the current calendar removes SBY from calendar 1 but leaves OFF in
        // calendar 2.
        clear(screen, R.string.action_clear_all_events, R.id.tv_yes);
        assertEquals(Collections.singletonList("Dentist"), DeviceCalendar.titles(1));
        assertEquals(Collections.singletonList("OFF"), DeviceCalendar.titles(2));
        assertEquals(app.getString(R.string.dialog_clear_all_events), ShadowToast.getTextOfLatestToast());

        // Clearing all calendars removes OFF as well. Dentist, which is not the app's, stays.
        clear(screen, R.string.action_clear_all_events, R.id.tv_all_calendar);
        assertEquals(Collections.singletonList("Dentist"), DeviceCalendar.titles(1));
        assertTrue(DeviceCalendar.titles(2).isEmpty());
    }

    @Test
    public void rangesCutAtTheStartOfTheUtcDay() {
        // One event an hour before TODAY, one at TODAY and one 25 hours after, so each range
        // removes exactly one of them.
        DeviceCalendar.add(1, "yesterday", DeviceCalendar.TODAY - DeviceCalendar.HOUR, true);
        DeviceCalendar.add(1, "today", DeviceCalendar.TODAY, true);
        DeviceCalendar.add(1, "tomorrow", DeviceCalendar.TODAY + 25 * DeviceCalendar.HOUR, true);
        Activity screen = exportSettings();

        // Past removes only "yesterday", as its time falls before TODAY.
        clear(screen, R.string.action_clear_past_events, R.id.tv_yes);
        assertEquals(Arrays.asList("today", "tomorrow"), DeviceCalendar.titles(1));
        // Today removes the event at TODAY but not the one 25 hours later, which belongs to the
        // next day.
        clear(screen, R.string.action_clear_today_events, R.id.tv_yes);
        assertEquals(Collections.singletonList("tomorrow"), DeviceCalendar.titles(1));
        clear(screen, R.string.action_clear_future_events, R.id.tv_yes);
        assertTrue(DeviceCalendar.titles(1).isEmpty());
    }

    @Test
    public void aReadOnlyOrMissingCalendarIsNotCleared() {
        // Calendar 3 is made the default, under the provider's account name.
        prefs.edit().putString("pref_default_calendar", "3").putString("pref_name_calendar", CalendarProvider.ACCOUNT).commit();
        DeviceCalendar.add(3, "SBY", DeviceCalendar.TODAY, true);
        Activity screen = exportSettings();

        // The SBY event in calendar 3 is left in place, and the cannot-access message is shown.
        clear(screen, R.string.action_clear_all_events, R.id.tv_all_calendar);
        assertEquals(Collections.singletonList("SBY"), DeviceCalendar.titles(3));
        assertMessage(R.string.calendar_account_cannot_access);

        // Id 9 gets the no-longer-exists message instead.
        prefs.edit().putString("pref_default_calendar", "9").commit();
        clear(screen, R.string.action_clear_today_events, R.id.tv_yes);
        assertMessage(R.string.calendar_account_no_longer_exist);
    }

    /**
     * Reads the platform message view of the latest dialog.
     */
    private void assertMessage(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void backWarnsWhenTheWakeUpAlertHasNoEventToRideOn() {
        // Export is on, grouping is off and a 60-minute wake-up alert is set: the case in which
        // back warns first.
        prefs.edit().putBoolean("pref_system_calendar", true).putBoolean("pref_group_event", false)
                .putString("pref_wake_up_alert", "60").commit();
        Activity screen = exportSettings();

        screen.onBackPressed();
        // Back alone does not finish the screen; confirming the support dialog does.
        assertFalse(screen.isFinishing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
