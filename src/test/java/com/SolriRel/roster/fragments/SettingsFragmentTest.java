/*
 * Robolectric tests of the settings screen and its menu for clearing the app's events from the
 * device calendar. Before each test, a roster window is parsed and saved to the app's events
 * database, and each duty gets a copy in device calendar 1 flagged true. One personal "Dentist"
 * event flagged false is added beside them. open() starts SettingActivity and finds its fragment,
 * and clear() picks the menu item and then a range from its popup. Each test compares the titles
 * left in calendar 1, where Dentist is expected to outlive every clear.
 */
package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.StoredRoster;
import com.SolriRel.roster.activity.SettingActivity;
import com.SolriRel.roster.db.DeviceCalendar;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.fragments.setting.SettingsPreferenceFragment;
import com.SolriRel.roster.models.EventResponse;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import standins.Device;
import standins.RosterPages;

/** The settings activity, its preferences and its popup that clears the app's events from the device calendar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Robolectric's application, used for intents, string resources and the events database.
     */
    private Context app;

    @Before
    public void setUp() {
        Device.up();
        app = RuntimeEnvironment.getApplication();
        // the roster from two days ago to tomorrow, stored as the app stores it, each duty with its copy in the device calendar
        long day = 24 * DeviceCalendar.HOUR;
        // Both bounds are TODAY shifted by whole days of 24 hours, in the milliseconds that Date
        // takes.
        store(RosterPages.table(new Date(DeviceCalendar.TODAY - 2 * day), new Date(DeviceCalendar.TODAY + 2 * day)));
        // Flagged false, unlike every duty that store() adds with true, so it is the event that
        // each clear must leave in place.
        DeviceCalendar.add(1, "Dentist", DeviceCalendar.TODAY, false);
    }

    /**
     * Saves a roster table as the app would, linking each duty to its own device-calendar event.
     */
    private void store(String table) {
        ArrayList<EventResponse> events = new ArrayList<EventResponse>();
        // The table is parsed in Europe/London time, with the same 60 and 30 arguments that
        // DownloadAIMSTaskTest passes when reading codes.
        for (JsonElement json : RosterPages.parse(table, "Europe/London", 60, 30)) {
            EventResponse event = new EventResponse(json.getAsJsonObject());
            // getStartUTC is scaled by 1000L to milliseconds for the calendar. The id returned by
            // add is stored as the event's calendarId, so the database row points at its calendar
            // copy.
            event.setCalendarId(String.valueOf(DeviceCalendar.add(1, event.getType(), event.getStartUTC() * 1000L, true)));
            events.add(event);
        }
        // All events go in with one insert after the loop, so the database gains nothing until
        // every calendar event exists.
        new EventsDataAccess(app).insertEvents(events);
    }

    /**
     * Starts SettingActivity and returns the SettingsFragment placed in R.id.container.
     */
    private SettingsFragment open() {
        SettingActivity screen = (SettingActivity) Device.start(new Intent(app, SettingActivity.class));
        // Idling the main looper lets the pending fragment transaction run; before that,
        // findFragmentById can still return null.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Sends the clear item straight to onOptionsItemSelected, then taps the popup entry whose text
     * is the range's string, so range must name one of the action_clear_* strings.
     */
    private static void clear(SettingsFragment settings, int range) {
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_calendar_clear));
        DownloadFlow.tapPopupItem(settings.getString(range));
    }

    @Test
    public void settingsShowTheirPreferencesAndClearAllTheAppsEvents() {
        SettingsFragment settings = open();
        ListView preferences = settings.getActivity().findViewById(android.R.id.list);
        assertEquals(2, preferences.getAdapter().getCount());
        assertEquals("Show hours in", ((android.preference.Preference) preferences.getAdapter().getItem(0)).getTitle());

        clear(settings, R.string.action_clear_all_events);
        assertEquals(Collections.singletonList("Dentist"), DeviceCalendar.titles(1));
        assertEquals(app.getString(R.string.dialog_clear_all_events), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTheScreenIsRecreatedOnePreferenceListIsAttached() {
        // setup() takes the activity through create, start and resume before it is recreated.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // A count of exactly 1 means recreation did not attach a second SettingsPreferenceFragment
        // beside the restored one.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SettingsPreferenceFragment).count());
    }

    @Test
    public void todayPastAndFutureClearTheirDays() {
        SettingsFragment settings = open();
        // Nine titles, in the order titles(1) returns them: the window's duties with Dentist among
        // them.
        assertEquals(Arrays.asList("DP", "BA2490", "BA2491", "OFF", "SBY", "Dentist", "DP", "BA117", "HTL"), DeviceCalendar.titles(1));

        // the past ends at today's 00:00 UTC whatever the hour: this morning's duty stays
        store(StoredRoster.table("0 OTHER OFC - EGLL 11:00 EGLL 11:30 -"));
        // Clearing the past removes DP, BA2490, BA2491, OFF and SBY. It keeps Dentist, this
        // morning's 11:00 OFC and the later duties.
        clear(settings, R.string.action_clear_past_events);
        assertEquals(Arrays.asList("Dentist", "OFC", "DP", "BA117", "HTL"), DeviceCalendar.titles(1));
        // Clearing today removes only OFC. Dentist is dated today too but stays, because it is not
        // flagged as the app's.
        clear(settings, R.string.action_clear_today_events);
        assertEquals(Arrays.asList("Dentist", "DP", "BA117", "HTL"), DeviceCalendar.titles(1));
        // Clearing the future removes the remaining DP, BA117 and HTL.
        clear(settings, R.string.action_clear_future_events);
        assertEquals(Collections.singletonList("Dentist"), DeviceCalendar.titles(1));
    }
}
