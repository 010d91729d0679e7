package com.SolriRel.roster.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.fragments.Grid;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standins.Cloud;
import standins.Device;

/** The user's cloud account as the app keeps it, and what its dialogs say. */
public final class Account {
    public static final String EMAIL = "anne.crew@mail.example";
    public static final String PASSWORD = "secret1";

    private Account() {
    }

    /**
     * An account that exists on the cloud, kept on the device with this password (encrypted, as
     * the app stores it) and known as a registered user.
     */
    public static void signedIn(String password) {
        Cloud.addUser(EMAIL, PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("AccountEmail", EMAIL)
                .putString("AccountPassword", SecurityUtils.encrypt(password))
                .putBoolean("registeredUser", true)
                .commit();
    }

    /** Settings opened from the overflow grid, once its profile refresh, if any, is done. */
    public static SettingsNavigationAcitivty settings() {
        SettingsNavigationAcitivty settings = (SettingsNavigationAcitivty) Grid.open(Grid.home(), R.id.setting);
        final Dialog refreshing = ShadowDialog.getLatestDialog();
        if (refreshing instanceof ProgressDialog) {
            Grid.idleUntil(() -> !refreshing.isShowing());
        }
        return settings;
    }

    /** The screen that a row of the settings opens. */
    public static Activity open(SettingsNavigationAcitivty settings, int row) {
        settings.findViewById(row).performClick();
        return Device.start(shadowOf(settings).getNextStartedActivity());
    }

    /** The message of an alert dialog. */
    public static String message(Dialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
