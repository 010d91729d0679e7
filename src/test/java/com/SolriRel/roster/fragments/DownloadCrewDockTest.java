/*
 * Sets a CrewDock pilot account, runs a full download from the menu and waits for it to end. The
 * status must be the completion text, and the stored events must include BA117. Exactly one saved
 * page whose name ends with the company's suffix must be in the html folder of the external files
 * dir.
 */
package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SolriRel.roster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import standins.CrewDock;
import standins.Device;

/** The download from a jsoup portal: CrewDock. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCrewDockTest {

    @Before
    public void setUp() {
        Device.up();
    }

    @Test
    public void downloadStoresThePortalsRosterAndItsPage() {
        DownloadFlow.airline("TCX", CrewDock.PILOT[0], CrewDock.PILOT[1]);
        // waitForEnd also returns after 30 s, so the status check is what tells completion apart
        // from an error or a timeout.
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();

        assertEquals(flow.activity.getString(R.string.fragment_download_completed), flow.status());
        List<String> events = DownloadFlow.storedEvents();
        assertTrue(events.toString(), events.contains("BA117"));
        // Only the ending of each file name is matched, and the count of 1 shows the page was
        // saved once.
        File[] pages = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "html").listFiles(
                (dir, name) -> name.endsWith(" - TCX - Thomas Cook Airlines.html"));
        assertEquals(1, pages.length);
    }
}
