package com.SolriRel.roster.activity;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.SolriRel.roster.common.utils.SecurityUtils;

import org.robolectric.RuntimeEnvironment;

import standins.Cloud;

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

    /** The message of an alert dialog. */
    public static String message(Dialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
