/*
 * Tests of changing and resetting the signed-in account's password. type() taps a field row, fills
 * the input of the AlertDialog that the tap opens and confirms it. changeTo() does this for the
 * current, new and repeated passwords and then presses change. Each test compares two copies of
 * the password: the one Cloud holds for Account.EMAIL and the local one under "AccountPassword",
 * which is stored encrypted and read back with SecurityUtils.decrypt. A change or reset finishes
 * the screen with its own result code, and a wrong current password leaves both copies untouched.
 */
package com.SolriRel.roster.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.Account;
import com.SolriRel.roster.activity.SettingsNavigationAcitivty;
import com.SolriRel.roster.activity.UserPasswordActivity;
import com.SolriRel.roster.common.utils.SecurityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standins.Cloud;
import standins.Device;

/** The user account's password, changed or reset through the cloud. */
@RunWith(RobolectricTestRunner.class)
public class UserPasswordFragmentTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Device.up();
        Cloud.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private UserPasswordActivity openPasswordScreen() {
        // Reached from the settings navigation through its isn_account row.
        return (UserPasswordActivity) Account.open(Account.settings(), R.id.isn_account);
    }

    private static void type(Activity screen, int row, String text) {
        screen.findViewById(row).performClick();
        // The row's tap opens a fresh dialog, so the latest AlertDialog is the one for that row.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the callbacks posted by the positive button before the next row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void changeTo(Activity screen, String current, String newPassword) {
        type(screen, R.id.current_password_field, current);
        type(screen, R.id.new_password_field, newPassword);
        // The new password is typed twice so that the repeat matches it.
        type(screen, R.id.repeat_new_password_field, newPassword);
        screen.findViewById(R.id.change_password_button).performClick();
    }

    @Test
    public void passwordIsChangedOnTheCloudAndKeptEncryptedOrResetThroughTheCloud() {
        Account.signedIn(Account.PASSWORD);
        UserPasswordActivity screen = openPasswordScreen();
        changeTo(screen, Account.PASSWORD, "newpass22");
        // Waits for the change to come back from the cloud and for the screen to finish.
        Grid.idleUntil(screen::isFinishing);
        // Result code 2110 marks a completed change; 2111 below marks a reset.
        assertEquals(2110, shadowOf(screen).getResultCode());
        assertEquals("newpass22", Cloud.password(Account.EMAIL));
        // The stored value differs from the plain text but decrypts to it.
        assertNotEquals("newpass22", prefs.getString("AccountPassword", ""));
        assertEquals("newpass22", SecurityUtils.decrypt(prefs.getString("AccountPassword", "")));

        screen = openPasswordScreen();
        screen.findViewById(R.id.reset_password_button).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Grid.idleUntil(screen::isFinishing);
        assertEquals(2111, shadowOf(screen).getResultCode());
        assertNotEquals("newpass22", Cloud.password(Account.EMAIL));
        // The default is null, so "" here shows that the key is kept but emptied.
        assertEquals("", prefs.getString("AccountPassword", null));
    }

    @Test
    public void aWrongCurrentPasswordChangesNothing() {
        Account.signedIn(Account.PASSWORD);
        UserPasswordActivity screen = openPasswordScreen();
        changeTo(screen, "wrongpass", "newpass22");
        String incorrect = app.getString(R.string.error_current_password_incorrect);
        // Waits until the latest dialog shows the incorrect-password message.
        Grid.idleUntil(() -> incorrect.equals(Account.message(ShadowDialog.getLatestDialog())));
        assertEquals(incorrect, Account.message(ShadowDialog.getLatestDialog()));
        assertFalse(screen.isFinishing());
        assertEquals(Account.PASSWORD, Cloud.password(Account.EMAIL));
        assertEquals(Account.PASSWORD, SecurityUtils.decrypt(prefs.getString("AccountPassword", "")));
    }
}
