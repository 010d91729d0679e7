/*
 * Tests of the roster download task against the AIMS portal. DownloadFlow.airline sets the company
 * code and crew login, and open().tap(action).waitForEnd() runs a download to the end. Each test
 * checks the status text, the HTML pages saved under the external files "html" directory, and the
 * stored event codes. Codes are compared with those parsed from RosterPages tables, limited by
 * demo() to the first 20, the number the demo mode stores.
 */
package com.SolriRel.roster.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.fragments.DownloadFlow;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonElement;

import standins.Aims;
import standins.Device;
import standins.RosterPages;

/** The download from the AIMS portals (DownloadAIMSTask): a company without an extranet, Air Astana's extranet. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAIMSTaskTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() {
        Device.up();
    }

    @Test
    public void downloadStoresTwo28DayBlocks() throws IOException {
        // Logs in with the crew pair from Aims.CREW.
        DownloadFlow.airline("GFA", Aims.CREW[0], Aims.CREW[1]);
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();

        // The flow's log is the assertion message, so a failure shows how the download went.
        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        List<File> pages = pages(" - GFA - Gulf Air");
        assertEquals(2, pages.size());
        Date today = RosterPages.today();
        // Both pages together hold the codes of a table running 56 days from today, which is two
        // blocks of 28 days.
        assertEquals(codes(RosterPages.table(today, new Date(today.getTime() + 56 * DAY))), codes(read(pages)));
        // Only the first 20 codes are stored.
        assertEquals(demo(codes(read(pages))), DownloadFlow.storedEvents());
    }

    @Test
    public void extranetDownloadStoresThreeMonthBlocks() throws IOException {
        DownloadFlow.airline("KZR", Aims.CREW[0], Aims.CREW[1]);
        // The extranet password is stored encrypted, as the app stores it, and "1" is the value of
        // pref_download_roster_from.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_extranet_account", Aims.EXTRANET[0])
                .putString("pref_extranet_password", SecurityUtils.encrypt(Aims.EXTRANET[1]))
                .putString("pref_download_roster_from", "1")
                .commit();
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        // Three pages, and their HTML includes DESCRIPTION.
        assertEquals(3, pages(" - KZR - Air Astana").size());
        assertTrue(read(pages(" - KZR - Air Astana")).contains("DESCRIPTION"));
        Date today = RosterPages.today();
        // The stored codes are the first 20 of a table running 60 days from today.
        assertEquals(demo(codes(RosterPages.table(today, new Date(today.getTime() + 60 * DAY)))), DownloadFlow.storedEvents());
    }

    @Test
    public void sevenDayDownloadStoresOneWeek() throws IOException {
        DownloadFlow.airline("GFA", Aims.CREW[0], Aims.CREW[1]);
        // A single page covering 7 days from today.
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_7day).waitForEnd();

        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertEquals(1, pages(" - GFA - Gulf Air").size());
        Date today = RosterPages.today();
        assertEquals(demo(codes(RosterPages.table(today, new Date(today.getTime() + 7 * DAY)))), DownloadFlow.storedEvents());
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorAndStoresNothing() {
        // "11111" is a wrong password for the crew account.
        DownloadFlow.airline("GFA", Aims.CREW[0], "11111");
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();

        assertEquals(flow.activity.getString(R.string.fragment_download_error), flow.status());
        assertTrue(flow.log(), flow.log().contains(flow.activity.getString(R.string.dialog_invalid_info)));
        // After the failed login nothing is stored and no page is saved.
        assertTrue(DownloadFlow.storedEvents().isEmpty());
        assertTrue(pages(" - GFA - Gulf Air").isEmpty());
    }

    /** The saved pages of the company, by name. */
    private static List<File> pages(String company) {
        // listFiles returns null when the html directory is missing; that case becomes an empty
        // list below.
        File[] files = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "html")
                .listFiles((dir, name) -> name.contains(company) && name.endsWith(".html"));
        List<File> pages = new ArrayList<File>(files == null ? Arrays.<File>asList() : Arrays.asList(files));
        // sort(null) uses File's natural order, by path, so pages are concatenated in name order.
        pages.sort(null);
        return pages;
    }

    private static String read(List<File> pages) throws IOException {
        StringBuilder html = new StringBuilder();
        for (File page : pages) {
            // readFileToString reads with the platform's default charset.
            html.append(FileUtils.readFileToString(page));
        }
        return html.toString();
    }

    /** The first 20, as many as the demo mode (licence refused) stores. */
    private static List<String> demo(List<String> codes) {
        // Math.min keeps short lists whole, so 12 codes come back as all 12 and 30 come back as
        // the first 20.
        return codes.subList(0, Math.min(20, codes.size()));
    }

    /** Event codes of the duties in the roster tables of html, as the cloud's parse gives them. */
    private static List<String> codes(String html) {
        List<String> codes = new ArrayList<String>();
        // Uses the same zone and parse arguments as SettingsFragmentTest's store().
        for (JsonElement event : RosterPages.parse(html, "Europe/London", 60, 30)) {
            codes.add(event.getAsJsonObject().get("eventCode").getAsString());
        }
        return codes;
    }
}
