/*
 * Runs the download for "UAE", where the tokencode dialog comes up twice on success: once before
 * the download, then again when the portal asks for the token's next code. The success test
 * therefore answers with TOKENCODES[0] and then TOKENCODES[1]. setUp stores Foip.PIN as
 * pref_prefix_rsa, and enterTokencode checks that the dialog's field already holds exactly that
 * PIN before appending the tokencode and pressing the positive button. The wrong-password test
 * answers only the first dialog, then expects the error status with nothing stored.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.DownloadFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standins.Device;
import standins.Foip;

/** The download from the flight operations portal (Emirates): PIN and tokencode, the token's next code, two monthly reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.Recorder.class)
public class DownloadFOIPTest {

    @Before
    public void setUp() {
        Device.up();
        // commit() writes synchronously, so the PIN is in the preferences before any test starts
        // the flow.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_prefix_rsa", Foip.PIN).commit();
    }

    @Test
    public void webViewFlowStoresThePortalsRosterAfterTheNextTokencode() throws InterruptedException {
        DownloadFlow.airline("UAE", Foip.CREW[0], Foip.CREW[1]);
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all);
        enterTokencode(browser, Foip.TOKENCODES[0]);
        enterTokencode(browser, Foip.TOKENCODES[1]);
        flow.waitForEnd(browser);

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(DownloadFlow.storedEvents().contains("BA117"));
    }

    @Test
    public void wrongPasswordEndsWithTheLoginError() throws InterruptedException {
        DownloadFlow.airline("UAE", Foip.CREW[0], "wrong");
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all);
        enterTokencode(browser, Foip.TOKENCODES[0]);
        flow.waitForEnd(browser);

        assertEquals(flow.activity.getString(R.string.fragment_download_error), flow.status());
        assertTrue(DownloadFlow.storedEvents().isEmpty());
    }

    /**
     * Waits for the dialog that asks for the tokencode (before the download, then when the portal
     * asks for the token's next code), types the tokencode after the PIN it shows, and taps Yes.
     */
    private static void enterTokencode(Browser browser, String tokencode) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Waits only for a showing dialog that has the edt_input_rsa field. On the second call,
        // the first dialog must already be gone or hidden; if it is not, the loop ends at once and
        // reuses that dialog.
        while (!(dialog != null && dialog.isShowing() && dialog.findViewById(R.id.edt_input_rsa) != null)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            while (browser.step()) {
                // the logon, up to the token's question
            }
            Thread.sleep(20);
            dialog = ShadowDialog.getLatestDialog();
        }
        EditText input = (EditText) dialog.findViewById(R.id.edt_input_rsa);
        // The field comes pre-filled with the PIN, and append puts the tokencode after it, so for
        // instance a PIN 1234 and a code 567890 are sent as 1234567890.
        assertEquals(Foip.PIN, input.getText().toString());
        input.append(tokencode);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the click before the caller goes on to the next
        // dialog or to waitForEnd.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
