/*
 * Drives the Sabre downloads for RAM and TNT and checks the stored events and saved HTML pages.
 * The TNT test cannot simply wait for the end. It taps download-all, polls until the RSA input
 * dialog appears, enters Sabre.RSA_TOKEN and presses the positive button. It then idles the main
 * looper before waiting. After that it checks that the saved page links its stylesheet and logo by
 * relative paths, with those files present beside it. The failure test runs two downloads on the
 * same state and expects nothing stored by either.
 */
package com.SolriRel.roster.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.DownloadFlow;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import standins.Device;
import standins.Sabre;

/** The download from the jsoup Sabre crew web portals: the generic CWP portal (RAM) and TNT behind its RSA gateway. */
@RunWith(RobolectricTestRunner.class)
public class DownloadSabreTaskTest {

    @Before
    public void setUp() {
        Device.up();
    }

    @Test
    public void downloadStoresThePortalsRosterAndItsPage() {
        DownloadFlow.airline("RAM", Sabre.CREW[0], Sabre.CREW[1]);
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        List<String> events = DownloadFlow.storedEvents();
        assertTrue(events.toString(), events.contains("BA117"));
        assertEquals(1, pages(" - RAM - Royal Air Maroc.html").length);
    }

    @Test
    public void tntDownloadsWithTheRsaTokenAndKeepsThePortalsStyle() throws IOException, InterruptedException {
        DownloadFlow.airline("TNT", Sabre.CREW[0], Sabre.CREW[1]);
        // No waitForEnd yet: the RSA dialog has to be found and answered first.
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all);
        AlertDialog rsa = rsaDialog();
        ((EditText) rsa.findViewById(R.id.edt_input_rsa)).setText(Sabre.RSA_TOKEN);
        rsa.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before waiting for the download to
        // end.
        shadowOf(Looper.getMainLooper()).idle();
        flow.waitForEnd();

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(DownloadFlow.storedEvents().contains("BA117"));
        File[] pages = pages(" - TNT - TNT Airways.html");
        String page = FileUtils.readFileToString(pages[0]);
        // Both paths are relative, so the existence checks below resolve them against the page's
        // own folder.
        assertTrue(page.contains("href=\"css/CWP_2006.css\"") && page.contains("src=\"custom/CWP_logo.png\""));
        assertTrue(new File(pages[0].getParentFile(), "css/CWP_2006.css").exists());
        assertTrue(new File(pages[0].getParentFile(), "custom/CWP_logo.png").exists());
    }

    @Test
    public void wrongPasswordAndCompulsoryNoticesEndWithTheirErrorsAndStoreNothing() {
        DownloadFlow.airline("RAM", Sabre.CREW[0], "wrong");
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();
        assertEquals(flow.activity.getString(R.string.fragment_download_error), flow.status());
        assertTrue(flow.log(), flow.log().contains(flow.activity.getString(R.string.dialog_invalid_info)));

        // A second run with the COMPULSORY account, whose login must end with the
        // dialog_compulsory text instead.
        DownloadFlow.airline("RAM", Sabre.COMPULSORY[0], Sabre.COMPULSORY[1]);
        flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();
        assertEquals(flow.activity.getString(R.string.fragment_download_error), flow.status());
        assertTrue(flow.log(), flow.log().contains(flow.activity.getString(R.string.dialog_compulsory)));

        // Checked after both runs, so neither failed download may have left events or a RAM page.
        assertTrue(DownloadFlow.storedEvents().isEmpty());
        assertEquals(0, pages(" - RAM - Royal Air Maroc.html").length);
    }

    /** The RSA dialog, once the account check before the download has shown it. */
    private static AlertDialog rsaDialog() throws InterruptedException {
        // Polls for at most ten seconds of wall time. Each round advances the main looper by 50 ms
        // and sleeps 20 ms, letting the download post its dialog.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog().findViewById(R.id.edt_input_rsa) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // When the deadline passes without the RSA input, the latest dialog is still returned, and
        // the lines after the call fail.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static File[] pages(String suffix) {
        File[] pages = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "html").listFiles(
                (dir, name) -> name.endsWith(suffix));
        // listFiles gives null when the html folder is missing, so an empty array lets the failure
        // test count zero pages.
        return pages == null ? new File[0] : pages;
    }
}
