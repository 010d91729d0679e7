/*
 * Runs the OpsMan download flow for two airline codes, TOM and TFL, and checks what each leaves
 * behind. Every test picks the airline and account, taps download-all and waits for the end. A
 * success must report the completed status and store an event BA117. It must also save exactly one
 * HTML page, containing BA117, in the app's external html folder. The failure tests give a wrong
 * password or a wrong memorable word. They expect the error status, the matching dialog text in
 * the log, and no stored events.
 */
package com.SolriRel.roster.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.DownloadFlow;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import standins.Device;
import standins.OpsMan;

/** The download from the OpsMan (IDPS) portals: the TOM crew portal with its memorable word, and the LDAP intranet. */
@RunWith(RobolectricTestRunner.class)
public class DownloadOpsManTaskTest {

    @Before
    public void setUp() {
        Device.up();
    }

    /**
     * Saves the word under pref_memorable_word with commit, which writes it at once, so it is in
     * place before the flow opens. Only the TOM tests call it.
     */
    private static void memorableWord(String word) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_memorable_word", word).commit();
    }

    /**
     * Keeps the html folder's files whose names end in the suffix, requires exactly one, and
     * returns its text. If the folder does not exist, listFiles returns null and the length check
     * throws.
     */
    private static String savedPage(String suffix) throws IOException {
        File[] pages = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "html").listFiles(
                (dir, name) -> name.endsWith(suffix));
        assertEquals(1, pages.length);
        return FileUtils.readFileToString(pages[0]);
    }

    @Test
    public void tomDownloadWithTheMemorableWordStoresTheRosterAndItsPage() throws IOException {
        DownloadFlow.airline("TOM", OpsMan.TOM_CREW[0], OpsMan.TOM_CREW[1]);
        // The third entry of TOM_CREW is the word used with that account.
        memorableWord(OpsMan.TOM_CREW[2]);
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(DownloadFlow.storedEvents().toString(), DownloadFlow.storedEvents().contains("BA117"));
        assertTrue(savedPage(" - TOM - Thomson Airways.html").contains("BA117"));
    }

    @Test
    public void ldapDownloadStoresTheDutySheet() throws IOException {
        DownloadFlow.airline("TFL", OpsMan.LDAP_CREW[0], OpsMan.LDAP_CREW[1]);
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(DownloadFlow.storedEvents().toString(), DownloadFlow.storedEvents().contains("BA117"));
        assertTrue(savedPage(" - TFL - Arkefly.html").contains("BA117"));
    }

    @Test
    public void wrongPasswordEndsWithTheLoginFailureAndStoresNothing() {
        // Only the password differs from the LDAP success test, so the failure comes from the
        // login.
        DownloadFlow.airline("TFL", OpsMan.LDAP_CREW[0], "wrong");
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();

        assertEquals(flow.activity.getString(R.string.fragment_download_error), flow.status());
        assertTrue(flow.log(), flow.log().contains(flow.activity.getString(R.string.dialog_invalid_info)));
        assertTrue(DownloadFlow.storedEvents().isEmpty());
    }

    @Test
    public void wrongMemorableWordEndsWithItsMessage() {
        DownloadFlow.airline("TOM", OpsMan.TOM_CREW[0], OpsMan.TOM_CREW[1]);
        // The TOM account is the same as in the success test, but the word is not TOM_CREW[2].
        memorableWord("nightjar");
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();

        assertEquals(flow.activity.getString(R.string.fragment_download_error), flow.status());
        assertTrue(flow.log(), flow.log().contains(flow.activity.getString(R.string.dialog_invalid_memo)));
        assertTrue(DownloadFlow.storedEvents().isEmpty());
    }
}
