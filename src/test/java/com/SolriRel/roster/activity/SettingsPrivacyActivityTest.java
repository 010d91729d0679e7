/*
 * Covers the privacy and "other" settings screens and the reload menu item on the privacy, profile
 * and airline screens. The helpers choose and type tap a row and answer its dialog, and
 * description reads the value shown on a row, so each test checks both the stored preference and
 * what the screen shows. Privacy changes only raise the sync flag, and the cloud receives them
 * when the settings menu itself is left. Reload is hidden in demo mode, and once visible it can
 * report a wrong password.
 */
package com.SolriRel.roster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.Grid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.Cloud;
import standins.Device;

/** Privacy and other settings, and the menus that reload the profile from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPrivacyActivityTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Device.up();
        Cloud.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Runs the main looper's queued work so dialog callbacks and row refreshes have happened
     * before asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String description(Activity screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.txt_setting_description)).getText().toString();
    }

    /** Taps the row, then the choice of its dialog. */
    private static void choose(Activity screen, int row, int choice) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id are passed as the same number. The view is null because only the index
        // is needed.
        dialog.getListView().performItemClick(null, choice, choice);
        idle();
    }

    private static void type(Activity screen, int row, String text) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void privacyAndOtherSettingsAreSavedAndThePrivacyReachesTheCloudOnLeavingSettings() {
        Account.signedIn(Account.PASSWORD);
        SettingsNavigationAcitivty settings = Account.settings();

        Activity privacy = Account.open(settings, R.id.isn_privacy);
        // Item 3 of the contact-email dialog stores and shows "Only me".
        choose(privacy, R.id.isp_contact_email, 3);
        assertEquals("Only me", prefs.getString("pref_privacy_contact_email", null));
        assertEquals("Only me", description(privacy, R.id.isp_contact_email));
        privacy.findViewById(R.id.cb_birth_day).performClick();
        // Toggling the birthday checkbox stores share_age as "0" and raises the sync flag.
        assertEquals("0", prefs.getString("pref_privacy_share_age", null));
        assertTrue(prefs.getBoolean("pref_flag_sync_data", false));
        privacy.onBackPressed();
        // Leaving the privacy screen only finishes it. Nothing reaches the cloud until the
        // settings menu is left below.
        assertTrue(privacy.isFinishing());

        Activity other = Account.open(settings, R.id.isn_other);
        type(other, R.id.setting_orther_email_roster, "no address");
        // An invalid address shows the invalid-email toast and stores nothing.
        assertEquals(app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("pref_email_roster"));
        type(other, R.id.setting_orther_email_roster, "roster.copy@mail.example");
        assertEquals("roster.copy@mail.example", prefs.getString("pref_email_roster", null));
        assertEquals("roster.copy@mail.example", description(other, R.id.setting_orther_email_roster));

        // Leaving the settings menu pushes the privacy choices raised earlier.
        settings.onBackPressed();
        Grid.idleUntil(settings::isFinishing);
        assertEquals("Only me", Cloud.field(Account.EMAIL, "privacy_email"));
        assertEquals("0", Cloud.field(Account.EMAIL, "shareAge"));
    }

    @Test
    public void reloadMenusBringBackTheCloudsProfile() {
        Account.signedIn(Account.PASSWORD);
        prefs.edit().putString("FirstName", "Anne").putString("pref_privacy_contact_email", "Only me")
                .putBoolean("pref_flag_sync_data", true).commit();
        SettingsNavigationAcitivty settings = Account.settings();
        // Opening settings pushes "Anne" and "Only me" first, so the cloud holds them before they
        // are overwritten locally without a flag.
        Grid.idleUntil(() -> !prefs.getBoolean("pref_flag_sync_data", true));
        prefs.edit().putString("FirstName", "Nobody").putString("pref_privacy_contact_email", "Everyone").commit();

        Activity privacy = Account.open(settings, R.id.isn_privacy);
        privacy.onOptionsItemSelected(new RoboMenuItem(R.id.action_reload));
        // The privacy reload must restore the cloud's value on screen and in preferences.
        Grid.idleUntil(() -> "Only me".equals(description(privacy, R.id.isp_contact_email)));
        assertEquals("Only me", description(privacy, R.id.isp_contact_email));
        assertEquals("Only me", prefs.getString("pref_privacy_contact_email", null));

        prefs.edit().putString("FirstName", "Nobody").commit();
        Activity profile = Account.open(settings, R.id.isn_profile);
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_reload));
        Grid.idleUntil(() -> "Anne".equals(description(profile, R.id.item_my_profile_first_name)));
        assertEquals("Anne", description(profile, R.id.item_my_profile_first_name));

        // Here the sync flag is raised along with the local change. After the airline reload the
        // first name is the cloud's "Anne" again and the flag ends cleared.
        prefs.edit().putString("FirstName", "Nobody").putBoolean("pref_flag_sync_data", true).commit();
        Activity airline = Account.open(settings, R.id.isn_airline);
        airline.onOptionsItemSelected(new RoboMenuItem(R.id.action_reload));
        Grid.idleUntil(() -> "Anne".equals(prefs.getString("FirstName", null)));
        assertEquals("Anne", prefs.getString("FirstName", null));
        Grid.idleUntil(() -> !prefs.getBoolean("pref_flag_sync_data", true));
        assertFalse(prefs.getBoolean("pref_flag_sync_data", true));
    }

    @Test
    public void reloadIsNotOfferedInDemoModeAndAWrongPasswordIsReported() {
        SettingsNavigationAcitivty settings = Account.settings();
        // Without a sign-in, the three screens build their menus with reload hidden. A fresh
        // RoboMenu is filled through onCreateOptionsMenu to read it.
        for (int row : new int[] {R.id.isn_privacy, R.id.isn_profile, R.id.isn_airline}) {
            Activity screen = Account.open(settings, row);
            RoboMenu menu = new RoboMenu(screen);
            screen.onCreateOptionsMenu(menu);
            assertFalse(menu.findItem(R.id.action_reload).isVisible());
        }

        // After signing in, even with a wrong password, reload is offered and its use reports the
        // incorrect password.
        Account.signedIn("not-the-password");
        Activity privacy = Account.open(settings, R.id.isn_privacy);
        RoboMenu menu = new RoboMenu(privacy);
        privacy.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_reload).isVisible());
        privacy.onOptionsItemSelected(new RoboMenuItem(R.id.action_reload));
        String incorrect = app.getString(R.string.setting_user_password_incorrect);
        Grid.idleUntil(() -> incorrect.equals(Account.message(ShadowDialog.getLatestDialog())));
        assertEquals(incorrect, Account.message(ShadowDialog.getLatestDialog()));
    }
}
