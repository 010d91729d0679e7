/*
 * Checks the HTML tab against three saved portal pages. It covers which page the web view loads
 * first and after stepping back, the roster code item, deleting one page and then all of them with
 * a licence, and the demo warning that keeps every page without a licence. setUp writes the pages
 * into the app's external html folder before each test. Tests then use menu items through
 * StoredRoster.menu and accept dialogs through confirm.
 */
package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.StoredRoster;
import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.activity.RosterCodeActivity;
import com.SolriRel.roster.adapters.HtmlViewPagerAdapter;
import com.SolriRel.roster.widgets.HtmlViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standins.Device;

/** The HTML tab: the saved portal pages, deleting them, mailing the one shown, roster codes. */
@RunWith(RobolectricTestRunner.class)
public class HtmlViewFragmentTest {
    /**
     * Index order follows age: pages[0] is the oldest (offset -14), pages[2] the newest (offset
     * -12).
     */
    private File[] pages;

    /** Portal pages saved as a download saves them, named after their day (chars 4-7 = MMdd). */
    @Before
    public void setUp() throws IOException {
        Device.up();
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getExternalFilesDir(null), "html");
        folder.mkdirs();
        pages = new File[3];
        for (int i = 0; i < pages.length; i++) {
            // With i = 0, 1, 2 the offsets are -14, -13 and -12. Dashes are stripped so the day
            // forms the leading part of the file name described above.
            String day = StoredRoster.day(i - 14).replace("-", "");
            // Every name follows the pattern day + " - 1 - Airline.html", so the three names
            // differ only in their day.
            pages[i] = new File(folder, day + " - 1 - Airline.html");
            // Each body contains its day, so the three pages also differ in content.
            Files.write(pages[i].toPath(), ("<html><body>Roster " + day + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        StoredRoster.apps();
    }

    private static HtmlViewPager pager(MainActivity home) {
        return (HtmlViewPager) home.findViewById(R.id.pager);
    }

    private static String shownUrl(MainActivity home) {
        // Reads the URL that the web view of the adapter's frag field loaded last.
        return shadowOf((WebView) ((HtmlViewPagerAdapter) pager(home).getAdapter()).frag.getWebviewContent()).getLastLoadedUrl();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs after the positive button is clicked, so the deletion completes before the caller
        // checks the files.
        StoredRoster.settle();
    }

    @Test
    public void htmlTabShowsTheLastSavedPageThenTheOnesBeforeAndOpensTheRosterCodes() {
        MainActivity home = StoredRoster.home(2);
        // endsWith checks only the tail of the URL, so the folder prefix in front of /html/ does
        // not matter.
        assertTrue(shownUrl(home).endsWith("/html/" + pages[2].getName()));

        // Stepping back moves from pages[2] to pages[1].
        StoredRoster.menu(home, R.id.action_prev);
        assertTrue(shownUrl(home).endsWith("/html/" + pages[1].getName()));

        StoredRoster.menu(home, R.id.roster_code);
        assertEquals(RosterCodeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterADeleteThePageShownIsTheOneMailedAndAfterDeletingAllNoneIs() {
        // The licence is set before the home screen is built.
        StoredRoster.licence();
        MainActivity home = StoredRoster.home(2);
        // Moving to pages[1] first makes it the page that delete_this_html removes.
        StoredRoster.menu(home, R.id.action_prev);

        StoredRoster.menu(home, R.id.delete_this_html);
        confirm();
        assertFalse(pages[1].exists());
        StoredRoster.menu(home, R.id.email_html);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // After pages[1] is deleted, the page mailed is pages[2]. The Uri path in EXTRA_STREAM is
        // compared with the file path.
        assertEquals(pages[2].getPath(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        StoredRoster.menu(home, R.id.delete_all_html);
        confirm();
        // Deleting all removes the two pages still left, pages[0] and pages[2].
        assertFalse(pages[0].exists() || pages[2].exists());
        StoredRoster.menu(home, R.id.email_html);
        // With no page left, mailing starts no activity at all.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withoutALicenceDeletingShowsTheDemoWarningAndKeepsThePages() {
        MainActivity home = StoredRoster.home(2);

        // No licence call is made in this test, so the menu item brings up the demo dialog instead
        // of a confirmation.
        StoredRoster.menu(home, R.id.delete_all_html);

        // The message is read through android.R.id.message, the standard alert dialog message
        // view.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.canot_delete_in_demomode), message.getText().toString());
        assertTrue(pages[0].exists() && pages[1].exists() && pages[2].exists());
    }
}
