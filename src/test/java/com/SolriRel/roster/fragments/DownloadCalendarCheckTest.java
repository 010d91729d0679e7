/*
 * Sets the export target to device calendar 3, stores a portal account and starts a full download
 * from the Download tab. The tab then shows the calendar-access warning. Tapping its negative
 * button opens SettingsExportActivity. Once that screen has started, calendar 3 holds no events
 * and the events table is empty, so nothing was exported or stored.
 */
package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.SettingsExportActivity;
import com.SolriRel.roster.db.DeviceCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standins.CalendarProvider;
import standins.CrewDock;
import standins.Device;

/** The Download tab's calendar check before an export: a calendar the app may only read leads to the export settings. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCalendarCheckTest {

    @Before
    public void setUp() {
        Device.up();
    }

    @Test
    public void readOnlyCalendarIsReselectedInTheExportSettingsWithNothingExported() {
        // The three preferences turn on the system calendar and pick id 3, named
        // CalendarProvider.ACCOUNT, as the target. commit writes them before the tab opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_system_calendar", true).putString("pref_default_calendar", "3")
                .putString("pref_name_calendar", CalendarProvider.ACCOUNT).commit();
        DownloadFlow.airline("TCX", CrewDock.PILOT[0], CrewDock.PILOT[1]);
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all);
        // Idling lets the check posted after the tap run so its dialog is showing before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(flow.activity.getString(R.string.permission_warning_access_calendar),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // The negative button is the one that leads to the export settings instead of going on
        // with the download.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(flow.activity).getNextStartedActivity();
        assertEquals(SettingsExportActivity.class.getName(), next.getComponent().getClassName());
        // Starting the settings screen runs whatever it does on start before the calendar and the
        // table are checked.
        Device.start(next);
        assertTrue(DeviceCalendar.titles(3).isEmpty());
        assertTrue(DownloadFlow.storedEvents().isEmpty());
    }
}
