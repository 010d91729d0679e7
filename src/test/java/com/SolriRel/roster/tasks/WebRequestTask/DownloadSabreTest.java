/*
 * Runs the same download for three airline codes, "HFY", "JST" and "AZU", with the same
 * credentials. Each test expects the completed status and a stored "SIM" event. The "AZU" test
 * also checks where the browser ended up: its final page must be the roster page for CREW[0].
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

import standins.Device;
import standins.Sabre;

/** The download from the WebView portals of Sabre's crew web portal (Hi Fly, Jetstar, Azul). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.Recorder.class)
public class DownloadSabreTest {

    @Before
    public void setUp() {
        Device.up();
    }

    @Test
    public void webViewFlowStoresThePortalsRoster() {
        DownloadFlow.airline("HFY", Sabre.CREW[0], Sabre.CREW[1]);
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForEnd(browser);

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(DownloadFlow.storedEvents().contains("SIM"));
    }

    @Test
    public void jetstarFlowStoresThePortalsRoster() {
        DownloadFlow.airline("JST", Sabre.CREW[0], Sabre.CREW[1]);
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForEnd(browser);

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(DownloadFlow.storedEvents().contains("SIM"));
    }

    @Test
    public void azulFlowFollowsTheMenusRosterLinkAndStoresTheRoster() {
        DownloadFlow.airline("AZU", Sabre.CREW[0], Sabre.CREW[1]);
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForEnd(browser);

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        // The browser's current page location must end with the roster path carrying CREW[0] as
        // EMPNO, so a run that stops on a menu page or on another crew number fails; with a
        // hypothetical CREW[0] of 123, the location must end in "EMPNO=123".
        assertTrue(browser.page().location().endsWith("/CWP_WA/CWP_RosterTW.aspx?EMPNO=" + Sabre.CREW[0]));
        assertTrue(DownloadFlow.storedEvents().contains("SIM"));
    }

    @Test
    public void wrongPasswordEndsWithTheLoginError() {
        // The wrong-password case is checked for "HFY" alone; neither of the other two codes has
        // an error test in this class.
        DownloadFlow.airline("HFY", Sabre.CREW[0], "wrong");
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForEnd(browser);

        assertEquals(flow.activity.getString(R.string.fragment_download_error), flow.status());
        assertTrue(DownloadFlow.storedEvents().isEmpty());
    }
}
