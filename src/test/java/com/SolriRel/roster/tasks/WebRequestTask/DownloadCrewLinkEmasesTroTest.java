/*
 * Runs the whole download for the "BAW" airline code under Robolectric. setUp stores the profile
 * preference, and each test sets the airline and credentials, opens the flow, taps download-all
 * and waits while the browser runs. Then it checks the status text and the stored events. With the
 * right password the status must be the completed string and "BA117" must be stored; with "wrong"
 * it must be the error string and nothing may be stored.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.DownloadFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standins.CrewLink;
import standins.Device;

/** The download from the crew portal of British Airways: a flight crew member's current and history rosters. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.Recorder.class)
public class DownloadCrewLinkEmasesTroTest {

    @Before
    public void setUp() {
        Device.up();
        // the profile's function: flight crew
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_function", "1").commit();
    }

    @Test
    public void flightCrewRostersWithOneHistoryEntryAreStored() {
        DownloadFlow.airline("BAW", CrewLink.CREW[0], CrewLink.CREW[1]);
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForEnd(browser);

        // flow.log() is the JUnit assertion message, so a failing run prints the flow's log next
        // to the unexpected status.
        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(DownloadFlow.storedEvents().contains("BA117"));
    }

    @Test
    public void wrongPasswordEndsWithTheLoginError() {
        DownloadFlow.airline("BAW", CrewLink.CREW[0], "wrong");
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForEnd(browser);

        assertEquals(flow.activity.getString(R.string.fragment_download_error), flow.status());
        // An empty store shows that a failed login saves nothing, not even part of a roster.
        assertTrue(DownloadFlow.storedEvents().isEmpty());
    }
}
