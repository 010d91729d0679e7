/*
 * Registers the app's default shared preferences file with Android's backup framework under one
 * key, so those settings are saved and restored with device backups.
 */
package com.SolriRel.roster.common.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class BackupUtils extends BackupAgentHelper {
	
    private static final String MY_PREFS_BACKUP_KEY = "myprefs";

    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper preferencesBackupHelper = new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences");
        addHelper(MY_PREFS_BACKUP_KEY, preferencesBackupHelper);
    }

}
