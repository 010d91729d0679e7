/*
 * Drives the roster-code screen that the HTML tab's menu opens, checking the list it shows, its
 * reload, its search box, its letter index bar and its help-desk mail. Each test starts from
 * setUp, which runs Device.up and Cloud.reset and stores "GFA" as pref_company. Every test reaches
 * the screen through openRosterCodes, then reads rows through codes or the adapter. The reload
 * tests wait on a toast or a dialog with Grid.idleUntil and then repeat the same condition as an
 * assert, so a timeout still fails on a readable check.
 */
package com.SolriRel.roster.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.Grid;
import com.SolriRel.roster.fragments.HtmlViewFragment;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.Cloud;
import standins.Device;
import standins.StandIns;

/** The roster codes of the company. */
@RunWith(RobolectricTestRunner.class)
public class RosterCodeActivityTest {
    private Application app;
    private SharedPreferences prefs;

    /**
     * The company must be stored before the screen opens, because the reload and the help-desk
     * mail both depend on pref_company.
     */
    @Before
    public void setUp() {
        Device.up();
        Cloud.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("pref_company", "GFA").commit();
    }

    /** The HTML tab's roster-code menu item. */
    private static RosterCodeActivity openRosterCodes() {
        MainActivity home = Grid.home();
        // Tab index 2 is the one whose fragment is found below by the HTML title tag. The looper
        // is idled so the fragment is attached before it is looked up.
        home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        HtmlViewFragment html = (HtmlViewFragment) home.getSupportFragmentManager()
                .findFragmentByTag(home.getString(R.string.title_fragment_html_view));
        // The menu item is fed to the fragment directly, and the activity it starts is then
        // launched from the intent that the home screen recorded.
        html.onOptionsItemSelected(new RoboMenuItem(R.id.roster_code));
        return (RosterCodeActivity) Device.start(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Builds a fresh row view for each adapter position, passing a null convertView, and reads its
     * code text. The result is in adapter order, so it reflects the current sort and filter.
     */
    private static String[] codes(ListView list) {
        String[] codes = new String[list.getAdapter().getCount()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.code)).getText().toString();
        }
        return codes;
    }

    /** Touches the letter of the index bar at the list's right edge. */
    private static void touchIndex(ListView list, char letter) {
        // The bar is taken as 36 equal bands, digits first and then letters, so a letter's band is
        // its index in this string. For example 'S' is 10 + 18 = 28, giving y = 28.5 * height /
        // 36, the middle of its band.
        int section = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter);
        float y = (section + 0.5f) * list.getHeight() / 36;
        long now = SystemClock.uptimeMillis();
        // x is two pixels inside the right edge, so the touch lands on the index bar and not on a
        // row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codesOfTheBundledListAreReloadedFromTheCloudSearchedIndexedAndAskedOfTheHelpDesk() {
        RosterCodeActivity codes = openRosterCodes();
        ListView list = (ListView) codes.findViewById(R.id.listview);
        // Before any reload the list holds the six bundled codes, sorted.
        assertArrayEquals(new String[] {"DP", "HTL", "OFC", "OFF", "SBY", "SIM"}, codes(list));
        codes.onOptionsItemSelected(new RoboMenuItem(R.id.action_reload));
        String reloaded = app.getString(R.string.reload_rostercode_success);
        Grid.idleUntil(() -> reloaded.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.reload_rostercode_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A successful reload also stores the user id that Cloud derives from the account email.
        assertEquals(Cloud.userID("test.user@dispatch.example"), prefs.getString("pref_user_id", null));

        // The reloaded list gains FLT, which sorts between DP and HTL.
        assertArrayEquals(new String[] {"DP", "FLT", "HTL", "OFC", "OFF", "SBY", "SIM"}, codes(list));

        EditText search = (EditText) codes.findViewById(R.id.searchbox);
        // No code contains "standby", so the single SBY match shows that the search also looks
        // beyond the code text.
        search.setText("standby");
        assertArrayEquals(new String[] {"SBY"}, codes(list));
        codes.findViewById(R.id.deleteSearchbox).performClick();
        // Clearing the box restores all seven rows.
        assertEquals(7, list.getAdapter().getCount());

        touchIndex(list, 'S');
        // SBY sits at position 5 of DP, FLT, HTL, OFC, OFF, SBY, SIM.
        assertEquals(5, list.getSelectedItemPosition());
        touchIndex(list, 'G');
        // No code starts with G, and the selection lands on position 1, FLT, the last code before
        // the H band.
        assertEquals(1, list.getSelectedItemPosition());

        codes.onOptionsItemSelected(new RoboMenuItem(R.id.action_contact_helpdesk));
        Intent mail = shadowOf(codes).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body names the company stored as pref_company.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Gulf Air"));
    }

    @Test
    public void aDefinitionWithACommaIsShownWholeAfterTheReload() {
        RosterCodeActivity codes = openRosterCodes();
        // The translate value is itself a JSON text. Wrapping it in a JsonPrimitive quotes and
        // escapes it, so the reply carries it as one string field whose only definition contains a
        // comma.
        StandIns.serve("https://api.roster.example", exchange -> StandIns.reply(exchange, 200, "application/json",
                "{\"status\":100,\"companies\":[{\"companyID\":\"GFA\",\"name\":\"Gulf Air\",\"translate\":"
                        + new JsonPrimitive("{\"X\":\"Rest, home\"}") + "}]}"));
        codes.onOptionsItemSelected(new RoboMenuItem(R.id.action_reload));
        String reloaded = app.getString(R.string.reload_rostercode_success);
        Grid.idleUntil(() -> reloaded.equals(ShadowToast.getTextOfLatestToast()));

        ListView list = (ListView) codes.findViewById(R.id.listview);
        // X is the only code served, so it is row 0. The whole definition must survive, including
        // the part after the comma.
        assertEquals("Rest, home", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.code_definition)).getText().toString());
    }

    @Test
    public void registeringWithAWrongPasswordOrAReplyThatCannotBeKeptClosesTheProgress() {
        Account.signedIn("not-the-password");
        RosterCodeActivity codes = openRosterCodes();
        codes.onOptionsItemSelected(new RoboMenuItem(R.id.action_reload));
        Dialog progress = ShadowDialog.getLatestDialog();
        String wrong = app.getString(R.string.toast_error_register_cloud_password_fail);
        // With the wrong password, the progress dialog must close and the error dialog must
        // appear.
        Grid.idleUntil(() -> wrong.equals(Account.message(ShadowDialog.getLatestDialog())));
        assertEquals(wrong, Account.message(ShadowDialog.getLatestDialog()));
        assertFalse(progress.isShowing());

        // This reply has status 100 but a text/html content type and only a timestamp. The test
        // expects the registration dialog to close without storing a user id.
        StandIns.serve("https://api.dispatch.example", exchange -> StandIns.reply(exchange, 200,
                "text/html", "{\"status\":100,\"timestamp\":\"1458000000\"}"));
        Account.signedIn(Account.PASSWORD);
        codes.onOptionsItemSelected(new RoboMenuItem(R.id.action_reload));
        Dialog registering = ShadowDialog.getLatestDialog();
        // The registering dialog is captured while it shows, so the wait below checks this same
        // dialog closing and not a newer one.
        assertTrue(registering.isShowing());
        Grid.idleUntil(() -> !registering.isShowing());
        assertFalse(registering.isShowing());
        assertFalse(prefs.contains("pref_user_id"));
    }
}
