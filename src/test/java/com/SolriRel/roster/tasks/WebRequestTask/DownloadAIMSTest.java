/*
 * Runs the AIMS downloads for PTI and BEE with Browser.Recorder as the WebView shadow. Browser
 * fetches the pages the WebView is asked to load. Each test sets the airline, the account and the
 * extra secret that portal asks for. It takes the flow's Browser before tapping download-all and
 * hands it to waitForEnd. Success means the completed status, an event BA2612 and two saved HTML
 * pages for the company.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.fragments.DownloadFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import standins.Aims;
import standins.Device;

/** The download from the AIMS portals driven through the WebView (DownloadAIMS): PrivatAir, Flybe. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.Recorder.class)
public class DownloadAIMSTest {

    @Before
    public void setUp() {
        Device.up();
    }

    @Test
    public void privatAirLogsInThroughItsGateAndStoresTheRoster() {
        DownloadFlow.airline("PTI", Aims.CREW[0], Aims.CREW[1]);
        // PrivatAir's gate needs a second account, and its password is stored only after passing
        // through SecurityUtils.encrypt.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_extranet_account", Aims.EXTRANET[0])
                .putString("pref_extranet_password", SecurityUtils.encrypt(Aims.EXTRANET[1]))
                .commit();
        DownloadFlow flow = DownloadFlow.open();
        // The Browser is taken after open and before the tap, so it exists when the download asks
        // the WebView for its first page.
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForEnd(browser);

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(DownloadFlow.storedEvents().contains("BA2612"));
        assertEquals(2, pages(" - PTI - Privatair").length);
    }

    @Test
    public void flybeLogsInWithItsMatrixCodeAndStoresTheRoster() {
        DownloadFlow.airline("BEE", Aims.FLYBE[0], Aims.FLYBE[1]);
        // Flybe's portal asks for a matrix code, taken from the third entry of Aims.FLYBE.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_matrix_a1_code", Aims.FLYBE[2])
                .commit();
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForEnd(browser);

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(DownloadFlow.storedEvents().contains("BA2612"));
        assertEquals(2, pages(" - BEE - Flybe").length);
    }

    /**
     * Keeps any HTML file whose name contains the company text, so one company can have several
     * pages. If the folder is missing, null comes back and the length check throws.
     */
    private static File[] pages(String company) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "html")
                .listFiles((dir, name) -> name.contains(company) && name.endsWith(".html"));
    }
}
