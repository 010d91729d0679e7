/*
 * Tests of the user guide screen, opened from the home grid. The first test stands in for the
 * system download manager: it reads the request the fragment enqueued, fetches its URL into the
 * request's destination, and sends ACTION_DOWNLOAD_COMPLETE broadcasts. A broadcast with another
 * download id must change nothing. The matching id must save the guide's version, unregister the
 * receiver and enable the display button, which starts a chooser around an ACTION_VIEW intent for
 * the PDF. The second test stores the current version and file first, and expects the button to be
 * enabled with no request made.
 */
package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.UserGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standins.Device;
import standins.UserGuideServer;

/** The user guide. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideFragmentTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Device.up();
        app = RuntimeEnvironment.getApplication();
        // The default preferences, where the fragment keeps its download id under DOWNLOAD_ID and
        // the guide version under "pref_user_guide_version".
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void newGuideIsDownloadedIgnoringOtherDownloadsItsVersionKeptAndItOpens() throws Exception {
        UserGuideActivity guide = (UserGuideActivity) Grid.open(Grid.home(), R.id.user_guide);
        final ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // Waits until the fragment has enqueued exactly one download.
        Grid.idleUntil(() -> downloads.getRequestCount() == 1);

        // The id the fragment saved for its request. -1 means none was saved.
        long id = prefs.getLong(UserGuideFragment.DOWNLOAD_ID, -1);
        // meanwhile another download ends: not the guide's
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // A copy of complete carries id + 1, so complete itself still has no id until it is reused
        // below. The version stays 0 and the receiver stays registered.
        app.sendBroadcast(new Intent(complete).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("pref_user_guide_version", 0));
        assertTrue(shadowOf(app).hasReceiverForIntent(complete));

        // the test plays the download manager: it fetches the request into its destination
        DownloadManager.Request request = downloads.getRequest(id);
        Uri source = shadowOf(request).getUri();
        // The request's source host is checked before the test downloads from that URL itself.
        assertEquals("docs.example", source.getHost());
        File pdf = new File(shadowOf(request).getDestination().getPath());
        // The test copies the URL's content into the destination file, replacing any existing
        // file, as the download manager would have done.
        try (InputStream in = new URL(source.toString()).openStream()) {
            Files.copy(in, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Now the broadcast carries the guide's own id.
        app.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(UserGuideServer.VERSION, prefs.getInt("pref_user_guide_version", 0));
        // The bytes are compared as ISO-8859-1, which maps each byte to one char, so a PDF's
        // binary content survives the round trip.
        assertEquals(UserGuideServer.PDF, new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1));
        assertFalse(shadowOf(app).hasReceiverForIntent(complete));
        Button open = (Button) guide.findViewById(R.id.bt_display);
        assertTrue(open.isEnabled());
        open.performClick();
        // The started activity wraps the viewing intent in EXTRA_INTENT, so the test unwraps it
        // before checking action, file Uri and MIME type.
        Intent view = shadowOf(guide).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void guideOfAnUnchangedVersionIsNotDownloadedAgain() throws Exception {
        // commit() writes synchronously, so the fragment reads this version as soon as it opens.
        prefs.edit().putInt("pref_user_guide_version", UserGuideServer.VERSION).commit();
        // Puts the guide's bytes under this file name in the external files directory before the
        // screen opens.
        Files.write(new File(app.getExternalFilesDir(null), "mccRosterUserGuide.pdf").toPath(),
                UserGuideServer.PDF.getBytes(StandardCharsets.ISO_8859_1));

        UserGuideActivity guide = (UserGuideActivity) Grid.open(Grid.home(), R.id.user_guide);
        final Button open = (Button) guide.findViewById(R.id.bt_display);
        // Waits for the button to be enabled, then checks that no download request was ever made.
        Grid.idleUntil(open::isEnabled);
        assertTrue(open.isEnabled());
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
