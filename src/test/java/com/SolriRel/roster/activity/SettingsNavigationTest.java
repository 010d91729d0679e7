/*
 * Checks that the settings menu pushes a pending profile and profile picture to the cloud when it
 * opens, fetches the profile when nothing is pending, and opens the right screen for each row. It
 * also checks that leaving the menu pushes changes made meanwhile before the activity finishes.
 * Pending work is marked by the pref_flag_sync_data and pref_flag_sync_profile_picture booleans,
 * which pendingProfile sets and synced reads. Other tests cover a wrong password, an unknown
 * account, and a demo mode that sends nothing until a licence is stored.
 */
package com.SolriRel.roster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.SolriRel.roster.R;
import com.SolriRel.roster.fragments.Grid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standins.Cloud;
import standins.Device;

/** The settings menu and the profile sync with the cloud on open and on leave. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNavigationTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Device.up();
        Cloud.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private SettingsNavigationAcitivty openSettings() {
        return (SettingsNavigationAcitivty) Grid.open(Grid.home(), R.id.setting);
    }

    private void pendingProfile(String firstName) {
        // Stores a first name and a privacy choice, and raises the data sync flag so they count as
        // pending.
        prefs.edit().putString("FirstName", firstName).putString("pref_privacy_contact_email", "Only me")
                .putBoolean("pref_flag_sync_data", true).commit();
    }

    private boolean synced() {
        // Both flags default to true, so a missing key counts as not yet synced.
        return !prefs.getBoolean("pref_flag_sync_data", true) && !prefs.getBoolean("pref_flag_sync_profile_picture", true);
    }

    @Test
    public void settingsPushPendingProfileAndPictureOnOpenFetchTheProfileOtherwiseAndOpenEachRow() throws Exception {
        Account.signedIn(Account.PASSWORD);
        pendingProfile("Anne");
        File picture = new File(app.getExternalFilesDir(null), "picked.png");
        // Writes a 40 by 40 solid blue PNG into the external files directory and points
        // ProfileImage at it with its own sync flag, so opening settings has a picture to upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.edit().putString("ProfileImage", picture.getPath()).putBoolean("pref_flag_sync_profile_picture", true).commit();

        SettingsNavigationAcitivty settings = openSettings();
        // Waits until both the data and picture flags are cleared, then checks that the cloud
        // holds the fields and a picture.
        Grid.idleUntil(this::synced);
        assertTrue(synced());
        assertEquals("Anne", Cloud.field(Account.EMAIL, "firstName"));
        assertEquals("Only me", Cloud.field(Account.EMAIL, "privacy_email"));
        assertNotNull(Cloud.picture(Account.EMAIL));

        int[] rows = {R.id.isn_airline, R.id.isn_profile, R.id.isn_account, R.id.isn_export, R.id.isn_privacy,
                R.id.isn_other, R.id.isn_terms_of_use};
        Class<?>[] screens = {SettingsAirlineActivity.class, MyProfileActivity.class, UserPasswordActivity.class,
                SettingsExportActivity.class, SettingsPrivacyActivity.class, SettingsOtherActivity.class,
                TermOfUseActivity.class};
        // rows and screens are paired by index, so both arrays must keep the same length and
        // order.
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        // on another device: nothing pending, the profile comes from the cloud
        prefs.edit().remove("FirstName").remove("pref_privacy_contact_email").commit();
        // With nothing pending and the local fields removed, opening settings must download them
        // from the cloud.
        openSettings();
        Grid.idleUntil(() -> prefs.contains("FirstName"));
        assertEquals("Anne", prefs.getString("FirstName", null));
        assertEquals("Only me", prefs.getString("pref_privacy_contact_email", null));
    }

    @Test
    public void leavingPushesWhatChangedMeanwhileAndThenCloses() {
        Account.signedIn(Account.PASSWORD);
        SettingsNavigationAcitivty settings = Account.settings();
        // The change is made after settings opened, so only the leave path can push it.
        pendingProfile("Annie");

        settings.onBackPressed();
        // The activity finishes only after the push, so the wait is on isFinishing.
        Grid.idleUntil(settings::isFinishing);
        assertTrue(settings.isFinishing());
        assertEquals("Annie", Cloud.field(Account.EMAIL, "firstName"));
        assertFalse(prefs.getBoolean("pref_flag_sync_data", true));
    }

    @Test
    public void aWrongPasswordOrAnUnknownAccountKeepsTheChangesPendingAndSaysWhy() {
        Account.signedIn("not-the-password");
        pendingProfile("Anne");
        openSettings();
        Grid.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && app.getString(R.string.setting_user_password_incorrect).equals(Account.message(ShadowDialog.getLatestDialog())));
        assertEquals(app.getString(R.string.setting_user_password_incorrect), Account.message(ShadowDialog.getLatestDialog()));
        // A failed push leaves the sync flag raised and the cloud without a first name.
        assertTrue(prefs.getBoolean("pref_flag_sync_data", false));
        assertNull(Cloud.field(Account.EMAIL, "firstName"));

        // An email unknown to the cloud gives the register-first message instead.
        prefs.edit().putString("AccountEmail", "nobody@mail.example").commit();
        openSettings();
        Grid.idleUntil(() -> app.getString(R.string.setting_user_account_need_register_first)
                .equals(Account.message(ShadowDialog.getLatestDialog())));
        assertEquals(app.getString(R.string.setting_user_account_need_register_first), Account.message(ShadowDialog.getLatestDialog()));
        assertTrue(prefs.getBoolean("pref_flag_sync_data", false));
    }

    @Test
    public void inDemoModeNothingIsSentAndALicenceAloneIsEnoughToSync() {
        Account.signedIn(Account.PASSWORD);
        // With registeredUser false, leaving finishes at once without idling, and the sync flag
        // stays raised.
        prefs.edit().putBoolean("registeredUser", false).commit();
        pendingProfile("Anne");
        SettingsNavigationAcitivty settings = openSettings();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertTrue(prefs.getBoolean("pref_flag_sync_data", false));
        assertNull(Cloud.field(Account.EMAIL, "firstName"));

        // expired "0" plus a licence date 30 * 86400 = 2,592,000 seconds past the current time in
        // seconds is enough for the next open to sync and mark the user registered.
        prefs.edit().putString("expired", "0")
                .putString("pref_expired_date_cc", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 86400)).commit();
        openSettings();
        Grid.idleUntil(() -> !prefs.getBoolean("pref_flag_sync_data", true));
        assertEquals("Anne", Cloud.field(Account.EMAIL, "firstName"));
        assertTrue(prefs.getBoolean("registeredUser", false));
    }
}
