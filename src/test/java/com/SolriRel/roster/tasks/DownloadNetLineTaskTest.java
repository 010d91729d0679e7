/*
 * Checks a full download for the SXS airline code, using NetLine.CREW as the account. It turns on
 * the setting that keeps the Download tab shown, opens the flow, taps download-all and waits for
 * the end. The result must be the completed status with no stored events. There must also be
 * exactly one PDF in the app's external html folder whose first page contains SBY.
 */
package com.SolriRel.roster.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.DownloadFlow;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standins.Device;
import standins.NetLine;

/** The download from NetLine's crew link (SunExpress): the roster is kept as the portal's PDF, no events. */
@RunWith(RobolectricTestRunner.class)
public class DownloadNetLineTaskTest {

    @Before
    public void setUp() {
        Device.up();
    }

    @Test
    public void downloadSavesTheDutyPlanPdf() throws Exception {
        DownloadFlow.airline("SXS", NetLine.CREW[0], NetLine.CREW[1]);
        // Settings: the Download tab stays shown after a download.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_after_download_display", "0").commit();
        DownloadFlow flow = DownloadFlow.open().tap(R.id.action_download_all).waitForEnd();

        // The log is the assertion message, so a wrong status shows what the download wrote.
        assertEquals(flow.log(), flow.activity.getString(R.string.fragment_download_completed), flow.status());
        assertTrue(DownloadFlow.storedEvents().isEmpty());
        File[] pdfs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "html").listFiles(
                (dir, name) -> name.endsWith(" - SXS - SunExpress.pdf"));
        // Only names ending in the SXS suffix are kept, and the count must be one before the PDF
        // is read.
        assertEquals(1, pdfs.length);
        PdfReader pdf = new PdfReader(pdfs[0].getPath());
        assertTrue(PdfTextExtractor.getTextFromPage(pdf, 1).contains("SBY"));
    }
}
