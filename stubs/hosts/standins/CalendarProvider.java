/*
 * Stand-in for the device's calendar provider (CalendarContract, a device part that Robolectric
 * lacks): the calendars, events and reminders tables with the columns the app reads and writes,
 * kept in SQLite. It holds the calendars of one account: two that the owner may write and one
 * that he may only read. The tests and the start register it for the calendar authority.
 */
package standins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

/**
 * Unlike the platform's calendar provider, this one knows only the calendars, events, events/# and
 * reminders uris, and any other uri, such as instances or attendees, throws
 * IllegalArgumentException in match.
 */
public class CalendarProvider extends ContentProvider {
    public static final String ACCOUNT = "crew.member@mail.example";

    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int EVENT = 3;
    private static final int REMINDERS = 4;
    private static final String[] TABLES = {null, "calendars", "events", "events", "reminders"};

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mMatcher.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        mMatcher.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        mMatcher.addURI(CalendarContract.AUTHORITY, "events/#", EVENT);
        mMatcher.addURI(CalendarContract.AUTHORITY, "reminders", REMINDERS);
        mHelper = new SQLiteOpenHelper(getContext(), "calendar-stand-in.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (" + Calendars._ID + " INTEGER PRIMARY KEY, "
                        + Calendars.ACCOUNT_NAME + " TEXT, " + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
                        + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER)");
                db.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY, " + Events.CALENDAR_ID
                        + " INTEGER, " + Events.TITLE + " TEXT, " + Events.DESCRIPTION + " TEXT, " + Events.DTSTART
                        + " INTEGER, " + Events.DTEND + " INTEGER, " + Events.ALL_DAY + " INTEGER, "
                        + Events.EVENT_TIMEZONE + " TEXT, " + Events.EVENT_COLOR + " INTEGER)");
                db.execSQL("CREATE TABLE reminders (" + Reminders._ID + " INTEGER PRIMARY KEY, " + Reminders.EVENT_ID
                        + " INTEGER, " + Reminders.MINUTES + " INTEGER, " + Reminders.METHOD + " INTEGER)");
                addCalendar(db, "Roster", Calendars.CAL_ACCESS_OWNER);
                addCalendar(db, "Personal", Calendars.CAL_ACCESS_OWNER);
                addCalendar(db, "Holidays", Calendars.CAL_ACCESS_READ);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static void addCalendar(SQLiteDatabase db, String name, int access) {
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, ACCOUNT);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, access);
        db.insert("calendars", null, values);
    }

    private int match(Uri uri) {
        int match = mMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return match;
    }

    /** The selection, narrowed to the row of an events/# uri. */
    private static String select(int match, Uri uri, String selection) {
        if (match != EVENT) {
            return selection;
        }
        String row = Events._ID + " = ?";
        return selection == null ? row : "(" + selection + ") AND " + row;
    }

    /** The arguments, with the row id of an events/# uri last. */
    private static String[] args(int match, Uri uri, String[] args) {
        if (match != EVENT) {
            return args;
        }
        String[] all = new String[args == null ? 1 : args.length + 1];
        if (args != null) {
            System.arraycopy(args, 0, all, 0, args.length);
        }
        all[all.length - 1] = String.valueOf(ContentUris.parseId(uri));
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        int match = match(uri);
        return mHelper.getReadableDatabase().query(TABLES[match], projection, select(match, uri, selection),
                args(match, uri, args), null, null, sortOrder);
    }

    /**
     * Values go in as given. The platform provider rejects an event that lacks a calendar id, a
     * start or a time zone, and it marks an event as having an alarm when a reminder is added.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        long id = mHelper.getWritableDatabase().insert(TABLES[match], null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int match = match(uri);
        return mHelper.getWritableDatabase().delete(TABLES[match], select(match, uri, selection), args(match, uri, args));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int match = match(uri);
        return mHelper.getWritableDatabase().update(TABLES[match], values, select(match, uri, selection), args(match, uri, args));
    }

    /**
     * This gives null for every uri, where the platform provider returns MIME types for events and
     * reminders.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
