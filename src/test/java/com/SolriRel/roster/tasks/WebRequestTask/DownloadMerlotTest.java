/*
 * Runs the download for "WEN", whose portal sits behind a separate sign-in. setUp stores the
 * sign-in account and its password, the password passed through SecurityUtils.encrypt. The success
 * test expects the completed status and a stored "SIM" event.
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

import standins.Device;
import standins.Merlot;

/** The download from the Merlot WebView portals (WestJet Encore, behind the airline's sign-in). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.Recorder.class)
public class DownloadMerlotTest {

    @Before
    public void setUp() {
        Device.up();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_extranet_account", Merlot.SIGN_IN[0])
                .putString("pref_extranet_password", SecurityUtils.encrypt(Merlot.SIGN_IN[1]))
                .commit();
    }

    @Test
    public void signInLogonAndBothRosterPagesStoreThePortalsRoster() {
        DownloadFlow.airline("WEN", Merlot.CREW[0], Merlot.CREW[1]);
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForEnd(browser);

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(DownloadFlow.storedEvents().contains("SIM"));
    }

    /** The logon page again after the password is the login error, not a second submit. */
    @Test
    public void wrongPasswordEndsWithTheLoginError() {
        // Only the crew password is wrong; the sign-in account and password from setUp stay valid,
        // so the error has to come from the portal's own logon, and the test expects the error
        // status with nothing stored.
        DownloadFlow.airline("WEN", Merlot.CREW[0], "wrong");
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForEnd(browser);

        assertEquals(flow.activity.getString(R.string.fragment_download_error), flow.status());
        assertTrue(DownloadFlow.storedEvents().isEmpty());
    }
}
