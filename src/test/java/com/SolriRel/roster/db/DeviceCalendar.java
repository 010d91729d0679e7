package com.SolriRel.roster.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract.Events;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The device calendar as the tests see it: events put in it and the titles it holds. */
public final class DeviceCalendar {
    /** 00:00 UTC today, in milliseconds. */
    public static final long TODAY = System.currentTimeMillis() - System.currentTimeMillis() % (24 * 3600 * 1000L);
    public static final long HOUR = 3600 * 1000L;

    private DeviceCalendar() {
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Adds an event of an hour to the calendar, the app's (its description ends with the app's footnote) or the user's own. */
    public static long add(int calendarId, String title, long start, boolean app) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.TITLE, title);
        values.put(Events.DESCRIPTION, app ? "Duty\n\n#crewCONNECT" : "Dentist");
        values.put(Events.DTSTART, start);
        values.put(Events.DTEND, start + HOUR);
        values.put(Events.EVENT_TIMEZONE, "UTC");
        return ContentUris.parseId(resolver().insert(Events.CONTENT_URI, values));
    }

    /** Titles of the calendar's events, by start. */
    public static List<String> titles(int calendarId) {
        List<String> titles = new ArrayList<String>();
        try (Cursor rows = resolver().query(Events.CONTENT_URI, new String[] {Events.TITLE}, Events.CALENDAR_ID + " = ?",
                new String[] {String.valueOf(calendarId)}, Events.DTSTART + ", " + Events._ID)) {
            while (rows.moveToNext()) {
                titles.add(rows.getString(0));
            }
        }
        return titles;
    }
}
