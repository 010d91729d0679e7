/*
 * Opens About from the grid and checks the version text and where each link leads: rating goes to
 * the store's market URI, terms go to a web page through ACTION_VIEW, and the help desk goes to
 * HelpDeskActivity. The second test registers only an https browser and turns on activity
 * checking. The market intent then has nothing to resolve it, so rating must fall back to the
 * store's https page.
 */
package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.AboutActivity;
import com.SolriRel.roster.activity.HelpDeskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.Device;

/** About. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    /**
     * Set in setUp and used by the second test to reach the package manager.
     */
    private Application app;

    @Before
    public void setUp() {
        Device.up();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aboutShowsTheVersionAndLeadsToTheStoreTheDisclaimerAndTheHelpDesk() {
        AboutActivity about = (AboutActivity) Grid.open(Grid.home(), R.id.about);
        // Only the end of the version text is checked.
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().endsWith("Build 20160224"));

        about.findViewById(R.id.tv_review).performClick();
        // With activity checking off, which is the default, any started intent is recorded, so the
        // market URI shows up here even with no store app present.
        assertEquals("market://details?id=com.SolriRel.roster", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.tv_terms_and_conditions).performClick();
        Intent disclaimer = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, disclaimer.getAction());
        assertEquals("http://www.vendor-site.example/disclaimer.html", disclaimer.getDataString());
        about.findViewById(R.id.tv_contact_helpdesk).performClick();
        assertEquals(HelpDeskActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAStoreAppRatingOpensTheStorePageInTheBrowser() {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browse");
        // The filter matches VIEW with the DEFAULT category and the https scheme, which is what an
        // implicit start needs in order to resolve to this component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // Once this is on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, as it would on a device.
        shadowOf(app).checkActivities(true);

        AboutActivity about = (AboutActivity) Grid.open(Grid.home(), R.id.about);
        about.findViewById(R.id.tv_review).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.SolriRel.roster",
                shadowOf(about).getNextStartedActivity().getDataString());
    }
}
