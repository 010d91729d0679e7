/*
 * Checks that the app's declared backup agent is BackupUtils and that one backup run writes the
 * default shared preferences file as a single entity. The nested shadow replaces the platform's
 * native file backup, which Robolectric does not run: it reads each listed file whole and writes
 * it under its key. The test writes one preference, runs onBackup through BackupAgentController,
 * and reads back the entities that ShadowBackupDataOutput recorded.
 */
package com.SolriRel.roster.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.content.pm.PackageManager;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.ShadowBackupDataOutput;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The settings in the Android backup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupUtilsTest.ShadowFileBackupHelperBase.class)
public class BackupUtilsTest {

    /** The platform's file backup (native on a device): each file whole, under its key. */
    @Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
    public static class ShadowFileBackupHelperBase {
        /**
         * Files and keys are paired by index, so keys needs at least as many entries as files.
         * Both state descriptors are ignored, so every run writes every file in full.
         */
        @Implementation
        protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
                ParcelFileDescriptor newState, String[] files, String[] keys) throws IOException {
            for (int i = 0; i < files.length; i++) {
                byte[] content = Files.readAllBytes(Paths.get(files[i]));
                // Each entity needs a header before its data, and the size in the header equals
                // the number of bytes written just after it.
                data.writeEntityHeader(keys[i], content.length);
                data.writeEntityData(content, content.length);
            }
        }
    }

    @Test
    public void backupHoldsTheSettingsOfTheDefaultPreferences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The agent name comes from the manifest's application entry, so this fails if another
        // agent class is declared there.
        assertEquals(BackupUtils.class.getName(), app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).backupAgentName);
        // The value 42 gives the preferences XML a line that can be searched for in the backed-up
        // bytes.
        StorageUtils.writeStringToSharedPref(app, "pref_company", "42");

        File dir = app.getCacheDir();
        // Both files live in the cache dir and are created if absent; the second one is passed to
        // onBackup as the new state.
        ParcelFileDescriptor out = ParcelFileDescriptor.open(new File(dir, "data"),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(dir, "state"),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        BackupDataOutput data = new BackupDataOutput(out.getFileDescriptor());
        // create() runs the agent's onCreate before onBackup, and the old state is null, as on a
        // first backup.
        BackupAgentController.of(new BackupUtils()).create().get().onBackup(null, data, state);

        List<BackupDataEntity> entities = ((ShadowBackupDataOutput) Shadow.extract(data)).getEntities();
        // A single entity means only the default preferences file is backed up. Its key ends with
        // the package name followed by _preferences, and its data is the file's XML text.
        assertEquals(1, entities.size());
        assertTrue(entities.get(0).key().endsWith("com.SolriRel.roster_preferences"));
        assertTrue(new String(entities.get(0).data(), StandardCharsets.UTF_8).contains("name=\"pref_company\">42<"));
    }
}
