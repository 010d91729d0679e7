/*
 * Checks that items in the home screen's overflow grid lead to the right screens, driving
 * everything through the Grid helpers. Grid.home reaches MainActivity from the launcher, Grid.tap
 * clicks the overflow item and then a grid item and returns the intent that was started, and
 * Grid.open also starts that intent. One test walks a table of item, activity class and header
 * text. The other checks that direct login starts nothing and shows a warning until three
 * preferences are written, and then starts DirectLoginActivity. Page text is searched with the
 * recursive texts helper.
 */
package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.ChatActivity;
import com.SolriRel.roster.activity.CompanyActivity;
import com.SolriRel.roster.activity.DirectLoginActivity;
import com.SolriRel.roster.activity.FindAndMeetActivity;
import com.SolriRel.roster.activity.FindAndVisitActivity;
import com.SolriRel.roster.activity.HistoryActivity;
import com.SolriRel.roster.activity.InFlightRestActivity;
import com.SolriRel.roster.activity.MainActivity;
import com.SolriRel.roster.activity.MyProfileActivity;
import com.SolriRel.roster.activity.PickupActivity;
import com.SolriRel.roster.activity.RosterShareActivity;
import com.SolriRel.roster.activity.SettingsNavigationAcitivty;
import com.SolriRel.roster.activity.WalletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standins.Device;

/** The overflow grid's screens. */
@RunWith(RobolectricTestRunner.class)
public class GridScreensTest {

    @Before
    public void setUp() {
        Device.up();
    }

    @Test
    public void eachGridItemOpensItsScreenWithItsPage() {
        // One home screen serves every item. Grid.tap reopens the overflow menu on each pass and
        // asserts that the popup closed after the click.
        MainActivity home = Grid.home();
        // Each row holds three values in a fixed order: the grid item id, the activity class it
        // must open, and the string resource that must appear on that page. The rows are Object
        // arrays, so the ids are cast back to Integer below.
        Object[][] screens = {
                {R.id.company, CompanyActivity.class, R.string.company_header},
                {R.id.chat, ChatActivity.class, R.string.chat_header},
                {R.id.roster_share, RosterShareActivity.class, R.string.roster_share_header},
                {R.id.find_meet, FindAndMeetActivity.class, R.string.find_meet_header},
                {R.id.find_visit, FindAndVisitActivity.class, R.string.find_visit_header},
                {R.id.wallet, WalletActivity.class, R.string.wallet_header},
                {R.id.in_flight_rest, InFlightRestActivity.class, R.string.in_flight_rest_header},
                {R.id.pickup, PickupActivity.class, R.string.pickup_header},
                {R.id.history, HistoryActivity.class, R.string.history_header},
        };
        for (Object[] screen : screens) {
            Activity opened = Grid.open(home, (Integer) screen[0]);
            // Compares the exact class object, so an activity of any other class, even a subclass,
            // fails.
            assertEquals(screen[1], opened.getClass());
            // List.contains matches whole strings, so the header must be the full text of one
            // TextView under R.id.container, not part of a longer text.
            assertTrue(texts(opened.findViewById(R.id.container)).contains(opened.getString((Integer) screen[2])));
        }
        // These two items are only checked by the class name in the intent; their screens are
        // never started, so their pages are not inspected.
        assertEquals(MyProfileActivity.class.getName(), Grid.tap(home, R.id.my_profile).getComponent().getClassName());
        assertEquals(SettingsNavigationAcitivty.class.getName(), Grid.tap(home, R.id.setting).getComponent().getClassName());
    }

    @Test
    public void directLoginOpensOnlyWithALicence() {
        MainActivity home = Grid.home();
        // With none of the preferences below written, the tap starts no activity, so
        // getNextStartedActivity returns null and a dialog is shown instead.
        assertNull(Grid.tap(home, R.id.direct_login));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        // The dialog's text is collected from its decor view with the same recursive search used
        // for pages.
        assertTrue(texts(warning.getWindow().getDecorView()).contains(home.getString(R.string.function_cannot_use_in_demomode)));

        // The keys are used as they stand. The date value is in seconds, 30 days ahead:
        // currentTimeMillis / 1000 + 30 × 86400, which is 2,592,000 s after now. commit writes
        // synchronously, so the next tap already reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("expired", "0")
                .putString("pref_expired_date_cc", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 86400))
                .putBoolean("registeredUser", true).commit();
        // The same home activity is reused without a restart; this second tap on the same item now
        // yields an intent.
        assertEquals(DirectLoginActivity.class.getName(), Grid.tap(home, R.id.direct_login).getComponent().getClassName());
    }

    /**
     * Gathers text depth-first, in child order. A view that is neither a TextView nor a ViewGroup
     * adds nothing, and so does null, because instanceof is false for it.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
