package com.SolriRel.roster.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MainApplication is not in the build yet
public class DbUserHelperTest {

    @Test
    public void opensTheBundledUserDatabase() {
        SQLiteDatabase db = new DbUserHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor likes = db.rawQuery("SELECT name FROM likes ORDER BY id", null);
             Cursor events = db.rawQuery("SELECT * FROM events", null)) {
            assertTrue(likes.moveToFirst());
            assertEquals("Aviation", likes.getString(0));
            assertEquals("eventID", events.getColumnName(0));
            assertEquals(31, events.getColumnCount());
        }
    }
}
