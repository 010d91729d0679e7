/*
 * Runs the download for "VIR", which needs a captcha code typed between tapping download-all and
 * waiting for the end. tap starts the flow, and typeTheCaptcha pumps the main looper and the
 * browser until the captcha dialog shows a picture. It then types the code for CrewPortal.CREW[0]
 * and presses Done, and only after that does waitForEnd run. The wrong-password test types the
 * same captcha code as the success test, so only the password differs between them.
 */
package com.SolriRel.roster.tasks.WebRequestTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.DownloadFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standins.CrewPortal;
import standins.Device;

/** The download from the crew web portal of Virgin Atlantic: the captcha picture's code, three monthly rosters. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.Recorder.class)
public class DownloadCrewPortalTest {

    @Before
    public void setUp() {
        Device.up();
    }

    @Test
    public void webViewFlowStoresThePortalsRosterAfterTheCaptcha() throws InterruptedException {
        DownloadFlow.airline("VIR", CrewPortal.CREW[0], CrewPortal.CREW[1]);
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all);
        typeTheCaptcha(browser);
        flow.waitForEnd(browser);

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(DownloadFlow.storedEvents().contains("BA117"));
    }

    @Test
    public void wrongPasswordEndsWithTheLoginError() throws InterruptedException {
        DownloadFlow.airline("VIR", CrewPortal.CREW[0], "wrong");
        DownloadFlow flow = DownloadFlow.open();
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all);
        typeTheCaptcha(browser);
        flow.waitForEnd(browser);

        assertEquals(flow.activity.getString(R.string.fragment_download_error), flow.status());
        assertTrue(DownloadFlow.storedEvents().isEmpty());
    }

    /** Opens the login page, waits for the captcha picture and types its code with Done. */
    private static void typeTheCaptcha(Browser browser) throws InterruptedException {
        // The ten-second limit is measured on the wall clock; when it runs out the loop stops even
        // without a picture, and the lines after it then fail on a missing dialog or field.
        long end = System.currentTimeMillis() + 10000;
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only once it is showing and its img_capcha view holds a drawable, so a
        // dialog that is still waiting for its picture keeps the loop going.
        while (!(dialog != null && dialog.isShowing() && dialog.findViewById(R.id.img_capcha) != null
                && ((ImageView) dialog.findViewById(R.id.img_capcha)).getDrawable() != null)
                && System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 50 ms, running what has come due, then steps the
            // browser until step() returns false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            while (browser.step()) {
                // the login page, which brings up the captcha dialog
            }
            Thread.sleep(20);
            dialog = ShadowDialog.getLatestDialog();
        }
        EditText code = (EditText) dialog.findViewById(R.id.edt_captcha);
        code.setText(CrewPortal.code(CrewPortal.CREW[0]));
        // The code is submitted through the Done editor action, as a keyboard would send it;
        // idle() then runs the main-thread work this posts before the caller waits for the end.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
