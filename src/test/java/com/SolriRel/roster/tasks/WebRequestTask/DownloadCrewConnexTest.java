/*
 * Runs the CrewConnex downloads through the WebView, with Browser.Recorder as its shadow, for FLI
 * and DTR using the same CrewConnex.CREW account. Each test opens the flow, takes its Browser,
 * taps download-all and waits with that Browser. FLI must store SIM and BA107, and DTR must store
 * BA107. A wrong FLI password must end with the error status and nothing stored.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.DownloadFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standins.CrewConnex;
import standins.Device;

/** The download from the CrewConnex WebView portals (Atlantic Airways, Danish Air Transport). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.Recorder.class)
public class DownloadCrewConnexTest {

    @Before
    public void setUp() {
        Device.up();
    }

    /** Login (a password with a quote), the week view, this week chosen, then each next week. */
    @Test
    public void weekByWeekFlowStoresThePortalsRoster() {
        DownloadFlow.airline("FLI", CrewConnex.CREW[0], CrewConnex.CREW[1]);
        DownloadFlow flow = DownloadFlow.open();
        // The Browser is taken before the tap, and it is the one handed to waitForEnd.
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForEnd(browser);

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        List<String> events = DownloadFlow.storedEvents();
        // Both events must be stored, and the list is printed when either is missing.
        assertTrue(events.toString(), events.contains("SIM") && events.contains("BA107"));
    }

    /** Danish Air Transport's roster page is taken as it comes, without the week view. */
    @Test
    public void rosterPagesWithoutTheWeekViewAreStored() {
        DownloadFlow.airline("DTR", CrewConnex.CREW[0], CrewConnex.CREW[1]);
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForEnd(browser);

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(DownloadFlow.storedEvents().contains("BA107"));
    }

    @Test
    public void wrongPasswordEndsWithTheLoginError() {
        // Same account as the week-by-week test, with only the password changed.
        DownloadFlow.airline("FLI", CrewConnex.CREW[0], "wrong");
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForEnd(browser);

        assertEquals(flow.activity.getString(R.string.fragment_download_error), flow.status());
        assertTrue(DownloadFlow.storedEvents().isEmpty());
    }
}
