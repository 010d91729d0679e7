/*
 * Exercises the Download tab through DownloadFlow, with the Browser.Recorder shadow active. It
 * covers cancelling a download that drives a portal in the tab's WebView, pressing back during a
 * CrewDock roster read, the slow-connectivity switch, and mailing the sync log. The download tests
 * end by checking the status text and the rows of the events table, so a stopped download must
 * leave the table as it was. The step helper runs main-looper tasks one at a time so a dialog can
 * be answered at an exact point in the log.
 */
package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.models.EventResponse;
import com.SolriRel.roster.tasks.WebRequestTask.Browser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import standins.CrewDock;
import standins.Device;
import standins.RosterPages;
import standins.Sabre;

/** Stopping a download, slow connectivity, mailing the sync log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.Recorder.class)
public class DownloadFragmentTest {

    @Before
    public void setUp() {
        Device.up();
    }

    /**
     * This takes the latest dialog as an AlertDialog, so it must be called right after the code
     * shows the confirmation to answer.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Runs the main thread's tasks one by one until the log shows that line, so Yes comes before the next step. */
    private static void step(DownloadFlow flow, int line) throws InterruptedException {
        String text = flow.activity.getString(line);
        // Whenever the looper is idle, the outer loop sleeps 1 ms so background work can post more
        // tasks. It gives up after 30 s even if the line never appears, which lets the next
        // assertion fail instead of the test hanging.
        for (long end = System.currentTimeMillis() + 30000; !flow.log().contains(text) && System.currentTimeMillis() < end; Thread.sleep(1)) {
            while (!shadowOf(Looper.getMainLooper()).isIdle() && !flow.log().contains(text)) {
                // Checking the log between single tasks stops the run just after the line is
                // logged, before later tasks can move the download on.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    @Test
    public void cancelButtonStopsARunningDownload() {
        DownloadFlow.airline("HFY", Sabre.CREW[0], Sabre.CREW[1]);
        DownloadFlow flow = DownloadFlow.open();
        // The browser is made before the tap, and waitForPortal then returns once the WebView is
        // asked for the portal's first page.
        Browser browser = flow.browser();
        flow.tap(R.id.action_download_all).waitForPortal();
        flow.activity.findViewById(R.id.ib_cancel).performClick();
        // Yes is pressed on the confirmation shown by the cancel button.
        yes();

        // Twenty browser steps give the download time to react to the cancel. There is no wait
        // loop afterward, so the error status must already be set.
        for (int i = 0; i < 20; i++) {
            browser.step();
        }
        assertEquals(flow.activity.getString(R.string.fragment_download_error), flow.status());
        assertTrue(flow.log().contains(flow.activity.getString(R.string.dialog_cancelled)));
        assertTrue(DownloadFlow.storedEvents().isEmpty());
    }

    @Test
    public void backDuringTheRosterReadAsksThenStopsAndStoresNothing() throws Exception {
        Date today = RosterPages.today();
        ArrayList<EventResponse> stored = new ArrayList<EventResponse>();
        // One event, parsed from a one-day table starting today, is stored first. This lets the
        // test show that the cancelled download leaves existing rows untouched, not only that it
        // adds none.
        stored.add(new EventResponse(RosterPages.parse(RosterPages.table(today, new Date(today.getTime() + 86400000L)), "UTC", 60, 30).get(0).getAsJsonObject()));
        new EventsDataAccess(RuntimeEnvironment.getApplication()).insertEvents(stored);
        List<String> before = DownloadFlow.storedEvents();
        DownloadFlow.airline("TCX", CrewDock.PILOT[0], CrewDock.PILOT[1]);
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all);
        step(flow, R.string.fragment_download_log_login_start_crewdock);
        // Clearing the recorded dialogs makes the next getLatestDialog return the one shown on
        // back press, not the earlier download notice.
        ShadowDialog.reset();

        flow.activity.onBackPressed();
        // While a download runs, back must not close the activity and must show the
        // sync-in-progress dialog instead.
        assertFalse(flow.activity.isFinishing());
        assertEquals(flow.activity.getString(R.string.dialog_sync_in_progress_content),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Yes is pressed only once the parse line is logged, so the cancel lands during the roster
        // read.
        step(flow, R.string.fragment_download_log_parse_roster);
        yes();
        flow.waitForEnd();
        Thread.sleep(1000); // the cloud's answer to the roster read comes in
        // Idling runs the main-thread tasks that arrived during the one-second wait before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(flow.activity.getString(R.string.fragment_download_error), flow.status());
        // The cancel message must be the last line of the log, so nothing is logged after it.
        assertTrue(flow.log().endsWith(flow.activity.getString(R.string.dialog_cancelled) + "\n"));
        // The rows must match the ones from before the download, in the same order.
        assertEquals(before, DownloadFlow.storedEvents());
    }

    @Test
    public void slowConnectivitySwitchLengthensTheTimeoutAndIsKept() {
        DownloadFlow flow = DownloadFlow.open();
        ((Switch) flow.activity.findViewById(R.id.sw_slow_connectivity)).setChecked(true);
        // Checking the switch sets Constants.TIME_OUT to 60000 ms and stores slow_connectivity as
        // true, and unchecking it sets the timeout back to 30000.
        assertEquals(60000, Constants.TIME_OUT);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(flow.activity).getBoolean("slow_connectivity", false));

        ((Switch) flow.activity.findViewById(R.id.sw_slow_connectivity)).setChecked(false);
        assertEquals(30000, Constants.TIME_OUT);
    }

    @Test
    public void syncLogIsMailedWithTheZippedData() throws Exception {
        // A mail client registered for SEND_MULTIPLE with the message/rfc822 type lets the log's
        // send intent resolve.
        IntentFilter mail = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        mail.addDataType("message/rfc822");
        ComponentName client = new ComponentName("mail.client", "mail.client.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(client);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(client, mail);
        DownloadFlow.airline("TCX", CrewDock.PILOT[0], CrewDock.PILOT[1]);
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();

        // For this item, tap presses no OK button afterward.
        flow.tap(R.id.action_email_synclog);
        Intent sent = shadowOf(flow.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        // The log is trimmed first, so its surrounding whitespace does not have to match the mail
        // body.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(flow.log().trim()));
        ArrayList<Uri> files = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first stream Uri is read as a file path, and that file must be a zip holding
        // user.sqlite.
        try (ZipFile zip = new ZipFile(new File(files.get(0).getPath()))) {
            assertTrue(zip.getEntry("user.sqlite") != null);
        }
    }
}
