/*
 * Drives the terms-of-use screen from the grid's Settings screen with Robolectric. It clicks the
 * terms entry, starts the activity that the click asked for, and checks that the WebView loaded
 * the bundled asset page. It then picks the help-desk menu item and compares the file attached to
 * the send intent byte for byte with that asset. Finally it checks that the Up item finishes the
 * screen.
 */
package com.SolriRel.roster.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.Grid;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import standins.Device;

/** The terms of use, from the Settings screen of the grid. */
@RunWith(RobolectricTestRunner.class)
public class TermOfUseActivityTest {

    @Before
    public void setUp() {
        Device.up();
    }

    @Test
    public void termsOfUseShowTheBundledPageAndMailItAttached() throws Exception {
        Activity settings = Grid.open(Grid.home(), R.id.setting);
        settings.findViewById(R.id.isn_terms_of_use).performClick();
        // Under Robolectric the click only records the intent, so Device.start is needed to turn
        // it into a running activity whose views and menu can be used.
        TermOfUseActivity terms = (TermOfUseActivity) Device.start(shadowOf(settings).getNextStartedActivity());
        WebView page = (WebView) terms.findViewById(R.id.webView);
        assertEquals("file:///android_asset/TermsofUse.htm", shadowOf(page).getLastLoadedUrl());

        assertTrue(shadowOf(terms).clickMenuItem(R.id.action_contact_helpdesk));
        Intent mail = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The stream extra is read as a plain file path, so this only works for a file Uri.
        File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (InputStream asset = terms.getAssets().open("TermsofUse.htm")) {
            assertArrayEquals(IOUtils.toByteArray(asset), Files.readAllBytes(attached.toPath()));
        }

        // android.R.id.home is the action bar's Up item, and the screen must be finishing after it
        // is clicked.
        assertTrue(shadowOf(terms).clickMenuItem(android.R.id.home));
        assertTrue(terms.isFinishing());
    }
}
