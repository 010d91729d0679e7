package com.SolriRel.roster.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.SolriRel.roster.models.AccountCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The device's calendars (CalendarContract) and the events the app exported to them, which end
 * their description with the app's footnote.
 */
public class CalendarDataAccess {

	/** Ends the description of every event the app exports. */
	private static final String FOOTNOTE = "#crewCONNECT";

	private final ContentResolver mResolver;

	public CalendarDataAccess(Context context) {
		mResolver = context.getContentResolver();
	}

	/** The calendars the app may write to: 0 id, 1 account name, 2 display name. */
	public Cursor getCursorCalendars() {
		return mResolver.query(Calendars.CONTENT_URI,
				new String[] { Calendars._ID, Calendars.ACCOUNT_NAME, Calendars.CALENDAR_DISPLAY_NAME },
				Calendars.CALENDAR_ACCESS_LEVEL + " >= ?", new String[] { String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR) },
				Calendars._ID + " ASC");
	}

	/** The calendar with that id (and that account name, when one is given), or null. */
	public AccountCalendar getAccountById(String calendarId, String accountName) {
		String selection = Calendars._ID + " = ?";
		String[] args = { calendarId };
		if (!TextUtils.isEmpty(accountName)) {
			selection += " AND " + Calendars.ACCOUNT_NAME + " = ?";
			args = new String[] { calendarId, accountName };
		}
		Cursor cursor = mResolver.query(Calendars.CONTENT_URI,
				new String[] { Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_ACCESS_LEVEL }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? new AccountCalendar(cursor.getString(0), cursor.getInt(1)) : null;
		} finally {
			cursor.close();
		}
	}

	/** The app's events of the calendar that start between from and to (milliseconds). */
	public ArrayList<Long> getEventCalendar(long from, long to, int calendarId) {
		return queryApp(" AND " + Events.CALENDAR_ID + " = ? AND " + Events.DTSTART + " >= ? AND " + Events.DTSTART + " <= ?",
				String.valueOf(calendarId), String.valueOf(from), String.valueOf(to));
	}

	/** The app's events in every calendar. */
	public ArrayList<Long> getEventCalendarContaintCrewConnect() {
		return queryApp("");
	}

	public ArrayList<Long> getEventCalendarContaintCrewConnect(int calendarId) {
		return queryApp(" AND " + Events.CALENDAR_ID + " = ?", String.valueOf(calendarId));
	}

	/** The app's events that start at or after from (milliseconds). */
	public ArrayList<Long> getEventCalendarContaintCrewConnectFrom(long from) {
		return queryApp(" AND " + Events.DTSTART + " >= ?", String.valueOf(from));
	}

	public ArrayList<Long> getEventCalendarContaintCrewConnectFrom(int calendarId, long from) {
		return queryApp(" AND " + Events.CALENDAR_ID + " = ? AND " + Events.DTSTART + " >= ?",
				String.valueOf(calendarId), String.valueOf(from));
	}

	/** The app's events that start before until (milliseconds). */
	public ArrayList<Long> getPastEventCalendar(long until) {
		return queryApp(" AND " + Events.DTSTART + " < ?", String.valueOf(until));
	}

	public ArrayList<Long> getPastEventCalendar(int calendarId, long until) {
		return queryApp(" AND " + Events.CALENDAR_ID + " = ? AND " + Events.DTSTART + " < ?",
				String.valueOf(calendarId), String.valueOf(until));
	}

	/** The app's events that start today (UTC). */
	public ArrayList<Long> getTodayEventCalendar() {
		long[] today = today();
		return queryApp(" AND " + Events.DTSTART + " >= ? AND " + Events.DTSTART + " < ?",
				String.valueOf(today[0]), String.valueOf(today[1]));
	}

	public ArrayList<Long> getTodayEventCalendar(int calendarId) {
		long[] today = today();
		return queryApp(" AND " + Events.CALENDAR_ID + " = ? AND " + Events.DTSTART + " >= ? AND "
				+ Events.DTSTART + " < ?", String.valueOf(calendarId), String.valueOf(today[0]), String.valueOf(today[1]));
	}

	/** Deletes the calendar events with those ids. */
	public static void deleteEventsFromGoogleCalendar(Context context, ArrayList<Long> eventIds) {
		ContentResolver resolver = context.getContentResolver();
		for (Long id : eventIds) {
			resolver.delete(ContentUris.withAppendedId(Events.CONTENT_URI, id), null, null);
		}
	}

	/** The app's events (by the footnote of their description) that also match the condition. */
	private ArrayList<Long> queryApp(String condition, String... args) {
		String[] all = new String[args.length + 1];
		all[0] = "%" + FOOTNOTE + "%";
		System.arraycopy(args, 0, all, 1, args.length);
		return query(Events.DESCRIPTION + " LIKE ?" + condition, all);
	}

	private static long[] today() {
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long start = day.getTimeInMillis();
		return new long[] { start, start + 24 * 3600 * 1000L };
	}

	private ArrayList<Long> query(String selection, String... args) {
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor cursor = mResolver.query(Events.CONTENT_URI, new String[] { Events._ID }, selection, args, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ids.add(cursor.getLong(0));
			}
			cursor.close();
		}
		return ids;
	}
}
