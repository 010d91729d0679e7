/*
 * Stores and reads roster events in a single SQLite table, converting rows to Event objects and
 * back. Nearly every public method opens the database, runs one query or write, and closes it
 * again, so no connection stays open between calls. The exception is getCursorDuties, which leaves
 * both the cursor and the database for the caller to close. Queries work in one of two time modes,
 * matching either the UTC start and end columns or the base-time columns. Many of them compare
 * days or months as yyyyMMdd or yyyyMM text, which SQLite strftime produces from Unix-second
 * values. Row reading depends on the positional PROJECTION array and its index constants, which
 * also fix the element order that insertEvent expects.
 */
package com.SolriRel.roster.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.DbUserHelper;
import com.SolriRel.roster.models.Event;
import com.SolriRel.roster.models.EventResponse;
import com.SolriRel.roster.models.Position;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.TimeZone;

public class EventsDataAccess {

	/**
	 * Reassigned on every open() and usable only between an open() and the matching close().
	 */
	private SQLiteDatabase db;
	/**
	 * The one helper for this instance, used by both open() and close(). A nested call that closes
	 * it therefore also ends the database session of the method that called it.
	 */
	private DbUserHelper mDbHelper;

	/**
	 * Creates only the helper; no database is opened until a method calls open().
	 */
	public EventsDataAccess(Context ctx) {
		mDbHelper = new DbUserHelper(ctx);
	}

	/**
	 * Fetches the writable database from the helper again on each call; it throws SQLException if
	 * the database cannot be opened.
	 */
	public void open() throws SQLException {
		db = mDbHelper.getWritableDatabase();
	}

	/**
	 * Closes the database through the helper; db keeps the old reference until the next open()
	 * replaces it.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Expects at least 31 strings laid out in PROJECTION order, with index 28 the calendar ID and
	 * 29 and 30 the local start and end. Numeric fields are parsed, so a non-numeric value throws
	 * NumberFormatException and a shorter array throws ArrayIndexOutOfBoundsException, both before
	 * anything is written.
	 */
	public void insertEvent(String[] eventModel) {
		open();

		ContentValues values = new ContentValues();
		values.put(EventsTable.COLUMN_EVENT_ID, eventModel[0]);
		values.put(EventsTable.COLUMN_EVENT_CODE, eventModel[1]);
		values.put(EventsTable.COLUMN_START_UTC, Long.parseLong(eventModel[2]));
		values.put(EventsTable.COLUMN_YEAR, Integer.parseInt(eventModel[3]));
		values.put(EventsTable.COLUMN_MONTH, Integer.parseInt(eventModel[4]));
		values.put(EventsTable.COLUMN_EVENT_DESCRIPTION, eventModel[5]);
		values.put(EventsTable.COLUMN_TOTAL_TIME,
				Integer.parseInt(eventModel[6]));
		values.put(EventsTable.COLUMN_DISTANCE, Integer.parseInt(eventModel[7]));
		values.put(EventsTable.COLUMN_DEPARTURE, eventModel[8]);
		values.put(EventsTable.COLUMN_DESTINATION, eventModel[9]);
		values.put(EventsTable.COLUMN_NOTES, eventModel[10]);
		values.put(EventsTable.COLUMN_END_UTC, Long.parseLong(eventModel[11]));
		values.put(EventsTable.COLUMN_ACT_OUT, Integer.parseInt(eventModel[12]));
		values.put(EventsTable.COLUMN_ACT_IN, Integer.parseInt(eventModel[13]));
		values.put(EventsTable.COLUMN_BLOCK_TIME,
				Integer.parseInt(eventModel[14]));
		values.put(EventsTable.COLUMN_ACT_OFF, Integer.parseInt(eventModel[15]));
		values.put(EventsTable.COLUMN_ACT_ON, Integer.parseInt(eventModel[16]));
		values.put(EventsTable.COLUMN_FLIGHT_TIME,
				Integer.parseInt(eventModel[17]));
		values.put(EventsTable.COLUMN_PAID_PER_TYPE,
				Integer.parseInt(eventModel[18]));
		values.put(EventsTable.COLUMN_AMOUNT_PER_HOUR,
				Float.parseFloat(eventModel[19]));
		values.put(EventsTable.COLUMN_EXTRA_PER_HOUR,
				Float.parseFloat(eventModel[20]));
		values.put(EventsTable.COLUMN_FLIGHT_PAY,
				Float.parseFloat(eventModel[21]));
		values.put(EventsTable.COLUMN_CREW, eventModel[22]);
		values.put(EventsTable.COLUMN_START_BASE, eventModel[23]);
		values.put(EventsTable.COLUMN_END_BASE, eventModel[24]);
		values.put(EventsTable.COLUMN_AWAIT_SYNC,
				Integer.parseInt(eventModel[25]));
		values.put(EventsTable.COLUMN_ENROLL_ID, eventModel[26]);
		values.put(EventsTable.COLUMN_DUTY_TYPE, eventModel[27]);
		values.put(EventsTable.COLUMN_START_LOCAL, eventModel[29]);
		values.put(EventsTable.COLUMN_ENDLOCAL, eventModel[30]);
		values.put(EventsTable.COLUMN_CALENDAR_ID, eventModel[28]);

		// The returned row ID, or -1 on failure, is not used.
		db.insert(EventsTable.TABLE_NAME, null, values);

		close();
	}

	/**
	 * Writes each EventResponse with the actual-time and pay columns set to
	 * Constants.STR_DEFAULT_VALUE, awaitSync 0 and enrollID empty, so only the schedule fields
	 * come from the response. The whole list shares one open/close pair.
	 */
	public void insertEvents(ArrayList<EventResponse> eventsResponseModel) {
		open();
		ContentValues values;

		// An empty list still opens and closes the database but writes nothing.
		for (EventResponse model : eventsResponseModel) {
			values = new ContentValues();
			values.put(EventsTable.COLUMN_EVENT_ID, model.getEventID());
			values.put(EventsTable.COLUMN_EVENT_CODE, model.getType());
			values.put(EventsTable.COLUMN_START_UTC, model.getStartUTC());
			values.put(EventsTable.COLUMN_YEAR, model.getYear());
			values.put(EventsTable.COLUMN_MONTH, model.getMonth());
			values.put(EventsTable.COLUMN_EVENT_DESCRIPTION,
					model.getEventTitle());
			values.put(EventsTable.COLUMN_TOTAL_TIME, model.getTotalTime());
			values.put(EventsTable.COLUMN_DISTANCE, model.getDistance());
			values.put(EventsTable.COLUMN_DEPARTURE, model.getDeparture());
			values.put(EventsTable.COLUMN_DESTINATION, model.getDestination());
			values.put(EventsTable.COLUMN_NOTES, model.getNotes());

			values.put(EventsTable.COLUMN_END_UTC, model.getEndUTC());

			values.put(EventsTable.COLUMN_ACT_OUT,
					Constants.STR_DEFAULT_VALUE);
			values.put(EventsTable.COLUMN_ACT_IN, Constants.STR_DEFAULT_VALUE);
			values.put(EventsTable.COLUMN_BLOCK_TIME,
					Constants.STR_DEFAULT_VALUE);
			values.put(EventsTable.COLUMN_ACT_OFF,
					Constants.STR_DEFAULT_VALUE);
			values.put(EventsTable.COLUMN_ACT_ON, Constants.STR_DEFAULT_VALUE);
			values.put(EventsTable.COLUMN_FLIGHT_TIME,
					Constants.STR_DEFAULT_VALUE);
			values.put(EventsTable.COLUMN_PAID_PER_TYPE,
					Constants.STR_DEFAULT_VALUE);
			values.put(EventsTable.COLUMN_AMOUNT_PER_HOUR,
					Constants.STR_DEFAULT_VALUE);
			values.put(EventsTable.COLUMN_EXTRA_PER_HOUR,
					Constants.STR_DEFAULT_VALUE);
			values.put(EventsTable.COLUMN_FLIGHT_PAY,
					Constants.STR_DEFAULT_VALUE);

			values.put(EventsTable.COLUMN_CREW, model.getCrew());
			values.put(EventsTable.COLUMN_START_BASE, model.getStartBase());
			values.put(EventsTable.COLUMN_END_BASE, model.getEndBase());
			values.put(EventsTable.COLUMN_AWAIT_SYNC, 0);
			values.put(EventsTable.COLUMN_ENROLL_ID, "");
			values.put(EventsTable.COLUMN_DUTY_TYPE, model.getDutyType());
			values.put(EventsTable.COLUMN_CALENDAR_ID, model.getCalendarId());
			values.put(EventsTable.COLUMN_START_LOCAL, model.getStartLocal());
			values.put(EventsTable.COLUMN_ENDLOCAL, model.getEndLocal());

			// insert event. If it already exists, keep the existing row.
			db.insertWithOnConflict(EventsTable.TABLE_NAME, null, values,
					SQLiteDatabase.CONFLICT_IGNORE);
		}
		close();
	}

	/**
	 * Deletes events whose UTC start day, as yyyyMMdd text, is on or after fromDate and whose
	 * startUTC is below toTime. An empty fromDate skips the call entirely without touching the
	 * database. fromDate is bound as an argument, while toTime is spliced into the SQL as a quoted
	 * literal.
	 */
	public void deleteFromDateEventsByUTC(String fromDate, int toTime) {
		if (!fromDate.isEmpty()) {
			open();
			db.delete(EventsTable.TABLE_NAME, "strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_UTC
					+ ", 'unixepoch')) >= ? and " + EventsTable.COLUMN_START_UTC
					+ " < '" + toTime + "'", new String[] { fromDate });
			close();
		}
	}

	/**
	 * Returns the calendarID values, sorted ascending, of every event starting at or before time
	 * (seconds). It reads startBase in base-time mode and startUTC otherwise. deletePastEvents
	 * uses the same predicate, so calling this first with the same arguments lists exactly the
	 * rows that call removes.
	 */
	public ArrayList<Long> getPastEventIds(boolean isBasetimeMode, int time) {
		open();
		ArrayList<Long> eventIds = new ArrayList<Long>();
		Cursor cursor;

		if (isBasetimeMode) {
			cursor = db.query(EventsTable.TABLE_NAME,
					new String[] { EventsTable.COLUMN_CALENDAR_ID },
					EventsTable.COLUMN_START_BASE + " <= " + time, null, null,
					null, EventsTable.COLUMN_CALENDAR_ID + " ASC");
		} else {
			cursor = db.query(EventsTable.TABLE_NAME,
					new String[] { EventsTable.COLUMN_CALENDAR_ID },
					EventsTable.COLUMN_START_UTC + " <= " + time, null, null,
					null, EventsTable.COLUMN_CALENDAR_ID + " ASC");
		}
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop adds
		// nothing and an empty list is returned.
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				eventIds.add(cursor.getLong(0));
				cursor.moveToNext();
			}
			cursor.close();
		}
		close();
		return eventIds;
	}

	/**
	 * Uses the same inclusive boundary as getPastEventIds, so an event starting exactly at curtime
	 * is deleted.
	 */
	public void deletePastEvents(boolean isBasetimeMode, int curtime) {
		open();
		if (isBasetimeMode) // Base time mode
		{
			db.delete(EventsTable.TABLE_NAME, EventsTable.COLUMN_START_BASE + " <= "
					+ curtime, null);
		} else // UTC time mode
		{
			db.delete(EventsTable.TABLE_NAME, EventsTable.COLUMN_START_UTC + " <= "
					+ curtime, null);
		}
		close();
	}

	/**
	 * Removes events whose UTC start day string sorts strictly before date. countOldEventInsert
	 * counts the same rows, so it can report beforehand how many this call will delete.
	 */
	public void deleteEventsOlderThan(String date) {
		open();
		db.delete(EventsTable.TABLE_NAME, "strftime('%Y%m%d', datetime("
				+ EventsTable.COLUMN_START_UTC + ", 'unixepoch')) < ?", new String[] { date });
		close();
	}

	/**
	 * Deletes events whose start falls in the closed range from curtime to nextday, with both ends
	 * included. For example, curtime 1000 and nextday 87400 remove starts at 1000 and at 87400
	 * alike.
	 */
	public void deleteTodayEvents(boolean isBasetimeMode, int curtime,
								  int nextday) {
		open();
		if (isBasetimeMode) // Base time mode
		{
			db.delete(
					EventsTable.TABLE_NAME,
					"("
							+ curtime
							+ " <= "
							+ EventsTable.COLUMN_START_BASE
							+ " AND "
							+ EventsTable.COLUMN_START_BASE
							+ " <= "
							+ nextday + ")", null);
		} else // UTC time mode
		{
			db.delete(
					EventsTable.TABLE_NAME,
					"("
							+ curtime
							+ " <= "
							+ EventsTable.COLUMN_START_UTC
							+ " AND "
							+ EventsTable.COLUMN_START_UTC
							+ " <= "
							+ nextday
							+ ")", null);
		}
		close();
	}

	/**
	 * Empties the table without dropping it.
	 */
	public void deleteAllEvents() {
		open();
		db.delete(EventsTable.TABLE_NAME, null, null);
		close();
	}

	/**
	 * MAX over startUTC always yields exactly one row, so the result is the text form of that
	 * aggregate. The table and column names are written literally here and must follow any rename
	 * of the EventsTable constants.
	 */
	public String getMaxDate() {
		String results = new String();
		open();
		Cursor cursor = db.rawQuery("SELECT MAX(startUTC) FROM events", null);

		if (cursor != null) {
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				results = cursor.getString(0);
			}

			cursor.close();
			close();
			return results;
		}

		close();
		return null;
	}

	/**
	 * queryDuties opens the database and moves to the first match. A missing ID leaves the cursor
	 * after the last row, so a blank Event, not null, is returned. The close() below ends the
	 * session that queryDuties started.
	 */
	public Event getEventById(String eventID) {
		Event results = new Event();
		Cursor cursor = queryDuties(EventsTable.COLUMN_EVENT_ID + "= ?",
				new String[] { eventID });

		if (cursor != null) {

			if (!cursor.isAfterLast()) {
				results = cursorToEvent(cursor);
			}

			cursor.close();
		}
		close();

		return results;
	}

	/**
	 * Counts every row in the table; COUNT yields exactly one row, holding 0 when the table is
	 * empty.
	 */
	public int countOldEvent() {
		int totalOldRecords = 0;
		open();
		Cursor cursor = db.rawQuery("SELECT COUNT (*) FROM " + EventsTable.TABLE_NAME, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			totalOldRecords = cursor.getInt(0);
			cursor.close();
		}
		close();

		return totalOldRecords;
	}

	/**
	 * Counts events whose UTC start day is strictly before fromDate, which are the same rows
	 * deleteEventsOlderThan removes for the same string.
	 */
	public int countOldEventInsert(String fromDate) {
		int totalOldRecords = 0;
		open();
		Cursor cursor = db.rawQuery("SELECT COUNT (*) FROM " + EventsTable.TABLE_NAME
				+ " where strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_UTC
				+ ", 'unixepoch')) < ?", new String[] { fromDate });

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			totalOldRecords = cursor.getInt(0);
			cursor.close();
		}
		close();

		return totalOldRecords;
	}

	/**
	 * Unlike most methods here, returns a live cursor with the database still open, so the caller
	 * must close the cursor and then call close(). A null selection matches every row.
	 */
	public Cursor getCursorDuties(String query) {
		return queryDuties(query, null);
	}

	/**
	 * Runs a PROJECTION query ordered by startUTC ascending and moves to the first row. Callers
	 * can therefore read with cursorToEvent at once and loop with isAfterLast/moveToNext without
	 * calling moveToFirst themselves.
	 */
	private Cursor queryDuties(String selection, String[] selectionArgs) {
		open();
		Cursor cursor = null;
		if (db != null) {
			cursor = db.query(EventsTable.TABLE_NAME, PROJECTION, selection, selectionArgs, null, null,
					ORDER_BY);
		}

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns the earliest-starting event with dutyType 1 whose startUTC is at or after the first
	 * argument and whose endUTC is at or before the second. The first argument acts as the lower
	 * bound and the second as the upper bound. A blank Event comes back when none match.
	 */
	public Event getAllEventOfDp(int toDate, int fromDate) {
		open();
		Cursor cursor = null;
		Event results = new Event();
		if (db != null) {
			cursor = db.query(EventsTable.TABLE_NAME, PROJECTION, EventsTable.COLUMN_START_UTC
					+ " >= " + toDate + " and " + EventsTable.COLUMN_END_UTC + " <= " + fromDate
					+ " and " + EventsTable.COLUMN_DUTY_TYPE + " = 1", null, null, null, ORDER_BY);
		}

		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				results = cursorToEvent(cursor);
			}
			cursor.close();
		}
		close();
		return results;
	}

	/**
	 * Get duty to calculate FDP
	 * @param query selection of the duty
	 */
	public Event getDutyFDP(String query) {
		// Reads the first row of the selection with cursorToEvent, then closes the cursor and the
		// database; results stays null only when the cursor itself is null.
		Cursor cursor = getCursorDuties(query);
		Event results = null;

		if (cursor != null) {
			results = cursorToEvent(cursor);
			cursor.close();
		}
		close();

		return results;
	}

	/**
	 * Lists each distinct month, as yyyyMM text, in which at least one event starts, using
	 * startBase in base-time mode and startUTC otherwise. These strings are the form that
	 * getEventsMonth and getEventsMonthForExportListPDF bind as their month argument.
	 */
	public ArrayList<String> getMonths(Boolean isBaseTimeMode) {
		open();
		ArrayList<String> listDate = new ArrayList<String>();
		Cursor cursor = null;

		if (db != null) {

			if (isBaseTimeMode) {
				cursor = db
						.rawQuery(
								"SELECT strftime('%Y%m', datetime("
										+ EventsTable.COLUMN_START_BASE
										+ ", 'unixepoch')) AS dateUTC from "
										+ EventsTable.TABLE_NAME
										+ " group by strftime('%Y%m', datetime("
										+ EventsTable.COLUMN_START_BASE
										+ ", 'unixepoch'))", null);
			} else {
				cursor = db
						.rawQuery(
								"SELECT strftime('%Y%m', datetime("
										+ EventsTable.COLUMN_START_UTC
										+ ", 'unixepoch')) AS dateUTC from "
										+ EventsTable.TABLE_NAME
										+ " group by strftime('%Y%m', datetime("
										+ EventsTable.COLUMN_START_UTC
										+ ", 'unixepoch'))", null);
			}

		}

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				listDate.add(cursor.getString(0));
				cursor.moveToNext();
			}

			cursor.close();
		}
		close();
		return listDate;
	}

	/**
	 * Works out yesterday's day string first, shifting the UTC clock by the base offset in
	 * base-time mode, then selects the events starting on that day. getBaseTime opens and closes
	 * the database itself, so it runs before this method's own open().
	 */
	public ArrayList<Event> getAllEventTheDayBefore(boolean isBasetimeMode) {
		ArrayList<Event> eventModels = new ArrayList<Event>();

		// DB_DATE_FORMAT is shared, so a clone takes the UTC time zone without changing the shared
		// instance. Its output must equal strftime('%Y%m%d') text for the equality match to find
		// anything.
		SimpleDateFormat format = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT
				.clone();
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// For example, with an offset of 2 hours the clock moves back one day and forward 2 hours.
		// Within two hours of midnight UTC, the chosen day is therefore today's UTC date rather
		// than the plain UTC yesterday.
		calendar.add(Calendar.DAY_OF_MONTH, -1);

		if (isBasetimeMode) {
			calendar.add(Calendar.HOUR, getBaseTime());
		}

		String yesterday = format.format(calendar.getTime());
		open();
		Cursor cursor;
		if (isBasetimeMode) {
			cursor =  db.query(EventsTable.TABLE_NAME, PROJECTION,
					"strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_BASE	+ ", 'unixepoch')) = '" + yesterday + "'",
					null, null, null,  ORDER_BY);
		} else {
			cursor =  db.query(EventsTable.TABLE_NAME, PROJECTION,
					"strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_UTC	+ ", 'unixepoch')) = '" + yesterday + "'",
					null, null, null,  ORDER_BY);
		}

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Event eventModel = cursorToEvent(cursor);
				eventModels.add(eventModel);
				cursor.moveToNext();
			}

			cursor.close();
		}
		close();
		return eventModels;
	}

	/**
	 * Computes three counts for the event. pageNo is the number of distinct year-month keys before
	 * its month, groupNo is the number of distinct UTC days earlier in the same UTC month, and
	 * itemNo is the number of events sharing its startUTC with a smaller eventID. An unknown ID
	 * makes each subquery NULL and every comparison false, so all three counts are 0.
	 */
	public Position getPositionById(String id) {
		open();
		Position position = new Position();
		Cursor cursor;

		// The month key pads month to two digits: 00 || 3 gives '03' and 00 || 12 gives '012', and
		// SUBSTR(..., -2, 2) keeps the last two characters, '03' and '12'. This keeps the
		// year-month keys in calendar order when compared as text.
		cursor = db
				.rawQuery(
						"SELECT COUNT(*) FROM (SELECT DISTINCT [year] || '' || SUBSTR(00 || [month], -2, 2) AS month FROM events) WHERE month < ( SELECT [year] || '' || SUBSTR(00 || [month], -2, 2) FROM events WHERE eventID = ?)",
						new String[] { id });
		if (cursor != null) {
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				position.setPageNo(cursor.getInt(0));
			}

			cursor.close();
		}

		// The month here comes from the first seven characters of the UTC date of startUTC, not
		// from the year and month columns used for pageNo.
		cursor = db
				.rawQuery(
						"SELECT COUNT(*) FROM (SELECT DISTINCT date(startUTC, 'unixepoch') AS day FROM events WHERE SUBSTR(date(startUTC, 'unixepoch'), 1 ,7) =  (SELECT SUBSTR(date(startUTC, 'unixepoch'), 1, 7) from events where eventID = ?) AND day < (SELECT date(startUTC, 'unixepoch') FROM events WHERE eventID = ?))",
						new String[] { id, id });
		if (cursor != null) {
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				position.setGroupNo(cursor.getInt(0));
			}

			cursor.close();
		}

		// Orders events that share the same startUTC by comparing eventID values with <, under the
		// column's own comparison rules.
		cursor = db
				.rawQuery(
						"SELECT COUNT(*) FROM (SELECT eventID FROM events WHERE startUTC = (SELECT startUTC FROM events WHERE eventID = ?)) WHERE eventID < ?",
						new String[] { id, id });
		if (cursor != null) {
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				position.setItemNo(cursor.getInt(0));
			}

			cursor.close();
		}

		close();

		return position;
	}

	/**
	 * Returns every event, ordered by startUTC ascending. getCursorDuties has already moved to the
	 * first row, so the loop needs no moveToFirst.
	 */
	public ArrayList<Event> getEvents() {
		ArrayList<Event> eventModels = new ArrayList<Event>();
		Cursor cursor = getCursorDuties(null);

		if (cursor != null) {

			while (!cursor.isAfterLast()) {
				Event eventModel = cursorToEvent(cursor);
				eventModels.add(eventModel);
				cursor.moveToNext();
			}

			cursor.close();
		}
		close();

		return eventModels;
	}

	/**
	 * today is computed before open() because, in base-time mode, getStringCurrentDate calls
	 * getBaseTime, which opens and closes the database.
	 */
	public ArrayList<Event> getAllEventToday(boolean isBaseTimeMode) {
		String today = getStringCurrentDate(isBaseTimeMode);
		ArrayList<Event> eventModels = new ArrayList<Event>();
		open();
		Cursor cursor;
		if (isBaseTimeMode) {
			cursor =  db.query(EventsTable.TABLE_NAME, PROJECTION,
					"strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_BASE	+ ", 'unixepoch')) = '" + today + "'",
					null, null, null,  ORDER_BY);
		} else {
			cursor =  db.query(EventsTable.TABLE_NAME, PROJECTION,
					"strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_UTC	+ ", 'unixepoch')) = '" + today + "'",
					null, null, null,  ORDER_BY);
		}

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Event eventModel = cursorToEvent(cursor);
				eventModels.add(eventModel);
				cursor.moveToNext();
			}

			cursor.close();
		}

		close();

		return eventModels;
	}

	/**
	 * Walks forward one day at a time from today, in UTC or shifted by the base offset, and
	 * returns the events of the first day that has any. The do-while always checks today once, and
	 * the search stops after the day of the latest start even if nothing was found.
	 */
	public ArrayList<Event> getAllEventNearToday(boolean isBaseTimeMode) {
		SimpleDateFormat format = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT
				.clone();
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		if (isBaseTimeMode) {
			// getBaseTime runs here, before open(), because it closes the database when it
			// finishes.
			calendar.add(Calendar.HOUR, getBaseTime());
		}

		ArrayList<Event> eventModels = new ArrayList<Event>();
		open();
		// The day of the last event: the search ends there, empty when no event starts today or later
		Cursor last = db.rawQuery("SELECT MAX(" + (isBaseTimeMode ? EventsTable.COLUMN_START_BASE
				: EventsTable.COLUMN_START_UTC) + ") FROM " + EventsTable.TABLE_NAME, null);
		last.moveToFirst();
		// Stored starts are Unix seconds, so multiplying by 1000 gives the milliseconds the
		// formatter works with; the day string is then formatted in UTC like the loop's days.
		String lastDay = format.format(last.getLong(0) * 1000L);
		last.close();
		do {
			// Datetime according to datetime format of SQL
			String today = format.format(calendar.getTime());
			Cursor cursor ;

			if (isBaseTimeMode) {
				cursor =  db.query(EventsTable.TABLE_NAME, PROJECTION,
						"strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_BASE	+ ", 'unixepoch')) = '" + today + "'",
						null, null, null, ORDER_BY);
			} else {
				cursor =  db.query(EventsTable.TABLE_NAME, PROJECTION,
						"strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_UTC	+ ", 'unixepoch')) = '" + today + "'",
						null, null, null, ORDER_BY);
			}

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					Event eventModel = cursorToEvent(cursor);
					eventModels.add(eventModel);
					cursor.moveToNext();
				}

				cursor.close();
			}
			// For example, if today and the next day are empty and the day after has events, three
			// queries run and that third day's events are returned.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		} while (eventModels.size() == 0 && format.format(calendar.getTime()).compareTo(lastDay) <= 0);

		close();

		return eventModels;
	}

	/**
	 * month must be yyyyMM text such as getMonths produces. Rows are matched on startBase in
	 * base-time mode and on startUTC otherwise, and come back ordered by startUTC.
	 */
	public ArrayList<Event> getEventsMonth(String month, boolean isBasetimeMode) {
		ArrayList<Event> eventModels = new ArrayList<Event>();
		open();
		Cursor cursor;
		if (isBasetimeMode) {
			cursor = db.query(EventsTable.TABLE_NAME, PROJECTION,
					"strftime('%Y%m', datetime(" + EventsTable.COLUMN_START_BASE + ", 'unixepoch')) = ?",
					new String[] { month }, null, null,  ORDER_BY);
		} else {
			cursor =  db.query(EventsTable.TABLE_NAME, PROJECTION,
					"strftime('%Y%m', datetime(" + EventsTable.COLUMN_START_UTC + ", 'unixepoch')) = ?",
					new String[] { month }, null, null,  ORDER_BY);
		}

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Event eventModel = cursorToEvent(cursor);
				eventModels.add(eventModel);
				cursor.moveToNext();
			}

			cursor.close();
		}
		close();

		return eventModels;
	}

	/**
	 * Uses the same month match as getEventsMonth but leaves out rows whose dutyType is 7.
	 */
	public ArrayList<Event> getEventsMonthForExportListPDF(String month,
														   boolean isBasetimeMode) {
		ArrayList<Event> eventModels = new ArrayList<Event>();
		open();
		Cursor cursor;
		if (isBasetimeMode) {
			cursor =  db.query(EventsTable.TABLE_NAME, PROJECTION,
					"strftime('%Y%m', datetime(" + EventsTable.COLUMN_START_BASE	+ ", 'unixepoch')) = ?" + " AND "
							+ EventsTable.COLUMN_DUTY_TYPE + " != 7",
					new String[] { month }, null, null,  ORDER_BY);
		} else {
			cursor =  db.query(EventsTable.TABLE_NAME, PROJECTION,
					"strftime('%Y%m', datetime(" + EventsTable.COLUMN_START_UTC + ", 'unixepoch')) = ?" + " AND "
							+ EventsTable.COLUMN_DUTY_TYPE	+ " != 7",
					new String[] { month }, null, null, ORDER_BY);
		}

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Event eventModel = cursorToEvent(cursor);
				eventModels.add(eventModel);
				cursor.moveToNext();
			}

			cursor.close();
		}
		close();

		return eventModels;
	}



	/**
	 * Returns the calendarID of every row in ascending order, the same sort that ORDER_BY_EVENT_ID
	 * describes.
	 */
	public ArrayList<Long> getAllEventByCalendarIds() {
		open();
		ArrayList<Long> eventIds = new ArrayList<Long>();

		Cursor cursor = db.query(EventsTable.TABLE_NAME,
				new String[] { EventsTable.COLUMN_CALENDAR_ID }, null, null,
				null, null, EventsTable.COLUMN_CALENDAR_ID + " ASC");
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				eventIds.add(cursor.getLong(0));
				cursor.moveToNext();
			}
			cursor.close();
		}

		close();

		return eventIds;
	}

	/**
	 * Uses the same day match as getAllEventToday but returns only calendarID values, in ascending
	 * order. today is computed before open() for the same reason.
	 */
	public ArrayList<Long> getTodayEventIds(boolean isBaseTimeMode) {
		String today = getStringCurrentDate(isBaseTimeMode);
		ArrayList<Long> eventIds = new ArrayList<Long>();
		open();
		Cursor cursor;

		if (isBaseTimeMode) {
			cursor = db.query(EventsTable.TABLE_NAME,
					new String[] { EventsTable.COLUMN_CALENDAR_ID },
					"strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_BASE
							+ ", 'unixepoch')) = '" + today + "'", null, null,
					null, EventsTable.COLUMN_CALENDAR_ID + " ASC");
		} else {
			cursor = db.query(EventsTable.TABLE_NAME,
					new String[] { EventsTable.COLUMN_CALENDAR_ID },
					"strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_UTC
							+ ", 'unixepoch')) = '" + today + "'", null, null,
					null, EventsTable.COLUMN_CALENDAR_ID + " ASC");
		}

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				eventIds.add(cursor.getLong(0));
				cursor.moveToNext();
			}

			cursor.close();
		}

		close();

		return eventIds;
	}

	/**
	 * Always matches on startUTC, whatever the time mode, and includes fromDate itself.
	 */
	public ArrayList<Long> getFromDateEventIds(String fromDate) {
		ArrayList<Long> eventIds = new ArrayList<Long>();
		open();
		Cursor cursor = db.query(EventsTable.TABLE_NAME,
				new String[] { EventsTable.COLUMN_CALENDAR_ID },
				"strftime('%Y%m%d', datetime(" +  EventsTable.COLUMN_START_UTC
						+ ", 'unixepoch')) >= ?", new String[] { fromDate }, null,
				null, EventsTable.COLUMN_CALENDAR_ID + " ASC");

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				eventIds.add(cursor.getLong(0));
				cursor.moveToNext();
			}

			cursor.close();
		}

		close();
		return eventIds;
	}

	/**
	 * Keeps only days strictly after today's UTC day string, so events starting on today itself
	 * are excluded.
	 */
	public ArrayList<Long> getFutureEventIds(String today) {
		ArrayList<Long> eventIds = new ArrayList<Long>();
		open();
		Cursor cursor = db.query(EventsTable.TABLE_NAME,
				new String[] { EventsTable.COLUMN_CALENDAR_ID },
				"strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_UTC
						+ ", 'unixepoch')) > ?", new String[] { today }, null, null,
				EventsTable.COLUMN_CALENDAR_ID + " ASC");

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				eventIds.add(cursor.getLong(0));
				cursor.moveToNext();
			}

			cursor.close();
		}
		close();
		return eventIds;
	}

	/**
	 * Selects events other than dutyType 1 in two cases: they start before fromDate and end on or
	 * after it, or they start on a day between fromDate and toDate inclusive. An event that
	 * started earlier and ended before fromDate is not included. The four bound arguments fill the
	 * four placeholders in that order.
	 */
	public ArrayList<Event> getDutiesInDurationByUtcTime(String fromDate,
														 String toDate) {
		ArrayList<Event> eventModels = new ArrayList<Event>();
		String query = "((strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_UTC
				+ ", 'unixepoch')) < ? AND " + "strftime('%Y%m%d', datetime("
				+ EventsTable.COLUMN_END_UTC + ", 'unixepoch')) >= ?) OR "
				+ "(strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_UTC + ", 'unixepoch')) >= ?"
				+ " AND " + "strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_UTC
				+ ", 'unixepoch')) <= ?)) and " + EventsTable.COLUMN_DUTY_TYPE + " != 1";

		Cursor cursor = queryDuties(query, new String[] { fromDate, fromDate, fromDate, toDate });

		if (cursor != null) {

			while (!cursor.isAfterLast()) {
				Event eventModel = cursorToEvent(cursor);
				eventModels.add(eventModel);
				cursor.moveToNext();
			}

			cursor.close();
		}
		close();

		return eventModels;
	}

	/**
	 * Takes millisecond bounds and divides them by 1000 to compare against stored seconds,
	 * truncating, so 1500999 ms becomes 1500 s. Only events lying wholly inside the range are
	 * returned, and dutyType 7 is excluded.
	 */
	public ArrayList<Event> getEventsInDuration(long fromDate, long toDate,
												boolean isBaseTimeMode) {
		ArrayList<Event> eventModels = new ArrayList<Event>();
		String query;
		Cursor cursor;

		if (isBaseTimeMode) {
			query = EventsTable.COLUMN_START_BASE + " >= " + fromDate/1000
					+ " AND " + EventsTable.COLUMN_END_BASE + " <= " + toDate/1000
					+ " AND " + EventsTable.COLUMN_DUTY_TYPE + " != 7";
		} else {
			query = EventsTable.COLUMN_START_UTC + " >= " + fromDate/1000 + " AND "
					+ EventsTable.COLUMN_END_UTC + " <= " + toDate/1000 + " AND "
					+ EventsTable.COLUMN_DUTY_TYPE + " != 7";
		}

		cursor = getCursorDuties(query);

		if (cursor != null) {

			while (!cursor.isAfterLast()) {
				Event eventModel = cursorToEvent(cursor);
				eventModels.add(eventModel);
				cursor.moveToNext();
			}

			cursor.close();
		}
		close();

		return eventModels;
	}

	/**
	 * Applies the same filter with bounds already in seconds. Java picks this overload for int
	 * arguments, so a millisecond value held in an int reaches here undivided.
	 */
	public ArrayList<Event> getEventsInDuration(int fromDate, int toDate,
												boolean isBaseTimeMode) {
		ArrayList<Event> eventModels = new ArrayList<Event>();
		String query;
		Cursor cursor;

		if (isBaseTimeMode) {
			query = EventsTable.COLUMN_START_BASE + " >= " + fromDate
					+ " AND " + EventsTable.COLUMN_END_BASE + " <= " + toDate
					+ " AND " + EventsTable.COLUMN_DUTY_TYPE + " != 7";
		} else {
			query = EventsTable.COLUMN_START_UTC + " >= " + fromDate
					+ " AND " + EventsTable.COLUMN_END_UTC + " <= " + toDate
					+ " AND " + EventsTable.COLUMN_DUTY_TYPE + " != 7";
		}

		cursor = getCursorDuties(query);

		if (cursor != null) {

			while (!cursor.isAfterLast()) {
				Event eventModel = cursorToEvent(cursor);
				eventModels.add(eventModel);
				cursor.moveToNext();
			}

			cursor.close();
		}
		close();

		return eventModels;
	}

	/**
	 * Mirrors getDutiesInDurationByUtcTime, but over startBase and endBase with the same
	 * four-argument order.
	 */
	public ArrayList<Event> getDutiesInDurationByBaseTime(String fromDate, String toDate) {
		ArrayList<Event> eventModels = new ArrayList<Event>();
		String query = "((strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_BASE	+ ", 'unixepoch')) < ? AND "
				+ "strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_END_BASE
				+ ", 'unixepoch')) >= ?) OR " + "(strftime('%Y%m%d', datetime(" + EventsTable.COLUMN_START_BASE
				+ ", 'unixepoch')) >= ? AND " + "strftime('%Y%m%d', datetime(" +  EventsTable.COLUMN_START_BASE + ", 'unixepoch')) <= ?"
				+ ")) and " + EventsTable.COLUMN_DUTY_TYPE + " != 1";

		Cursor cursor = queryDuties(query, new String[] { fromDate, fromDate, fromDate, toDate });

		if (cursor != null) {

			while (!cursor.isAfterLast()) {
				Event eventModel = cursorToEvent(cursor);
				eventModels.add(eventModel);
				cursor.moveToNext();
			}

			cursor.close();
		}
		close();

		return eventModels;
	}

	/**
	 * Maps each UTC day from today onward, as yyyyMMdd, to the sum of endUTC minus startUTC over
	 * the events starting that day; two events of 3600 and 1800 seconds give 5400. The
	 * LinkedHashMap keeps insertion order, which is ascending because yyyyMMdd text sorts by date.
	 */
	public LinkedHashMap<String, Integer> getTotalsByDate() {
		LinkedHashMap<String, Integer> results = new LinkedHashMap<String, Integer>();

		open();
		// Can run after open() because the UTC branch never reaches getBaseTime, so the database
		// stays open.
		String today = getStringCurrentDate(false);
		// Grouping by day-month-year and selecting year-month-day both single out one calendar
		// day, so each group yields one key.
		Cursor cursor = db
				.rawQuery(
						"SELECT strftime('%Y%m%d', datetime(" +  EventsTable.COLUMN_START_UTC
								+ ", 'unixepoch')) AS dateUTC, "
								+ "SUM(" + EventsTable.COLUMN_END_UTC + " - " + EventsTable.COLUMN_START_UTC+ ") AS Total from "	+ EventsTable.TABLE_NAME
								+ " WHERE strftime('%Y%m%d', datetime(" +  EventsTable.COLUMN_START_UTC + ", 'unixepoch')) >= ? "
								+ "GROUP BY strftime('%d-%m-%Y', datetime(" + EventsTable.COLUMN_START_UTC
								+ ", 'unixepoch')) order by dateUTC",
						new String[] { today });

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				results.put(cursor.getString(0), cursor.getInt(1));
				cursor.moveToNext();
			}

			cursor.close();
		}

		close();

		return results;
	}

	/**
	 * Returns today's day string in the shared DB format, either in UTC or in UTC moved by the
	 * whole-hour base offset. In base-time mode it opens and closes the database through
	 * getBaseTime, so it must not run between another method's open() and close().
	 */
	public String getStringCurrentDate(boolean isBaseTimeMode) {
		SimpleDateFormat format = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT
				.clone();
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		if (isBaseTimeMode) {
			calendar.add(Calendar.HOUR, getBaseTime());
		}

		return format.format(calendar.getTime());
	}

	/**
	 * The offset is applied before stepping back a day, so the result is the day before the
	 * shifted today.
	 */
	public String getStringPrevDate(boolean isBaseTimeMode) {
		SimpleDateFormat format = (SimpleDateFormat) DateFormat.DB_DATE_FORMAT
				.clone();
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		if (isBaseTimeMode) {
			calendar.add(Calendar.HOUR, getBaseTime());
		}
		calendar.add(Calendar.DAY_OF_MONTH, -1);

		return format.format(calendar.getTime());
	}

	/**
	 * Reads one row chosen by SQLite, since SELECT * here has no ORDER BY, and returns null on an
	 * empty table. cursorToEvent reads by position, so the fields line up only when the table's
	 * column order is the PROJECTION order.
	 */
	private Event getFirstRecord() {
		Event results = null;

		open();
		Cursor cursor = db.rawQuery("SELECT * from events limit 1", null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			results = cursorToEvent(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		close();

		return results;
	}

	/**
	 * Returns the whole hours between startBase and startUTC of that row, truncated toward zero:
	 * 7200 s gives 2 and -12600 s gives -3. An empty table gives 0, which makes base-time mode
	 * match UTC.
	 */
	public int getBaseTime() {
		// Get first duty
		Event event = getFirstRecord();

		if (event != null) {
			return (event.getStartBase() - event.getStartUTC()) / 3600;
		}

		return 0;
	}



	/**
	 * Reads the cursor's current row by the PROJECTION_* positions without moving the cursor, so
	 * the caller must first position it on a valid row.
	 */
	private Event cursorToEvent(Cursor cursor) {
		Event results = new Event();

		results.setId(cursor.getString(EventsDataAccess.PROJECTION_EVENT_ID));
		results.setType(cursor.getString(EventsDataAccess.PROJECTION_EVENT_CODE));
		results.setStartUTC(cursor.getInt(EventsDataAccess.PROJECTION_START_UTC));
		results.setYear(cursor.getInt(EventsDataAccess.PROJECTION_YEAR));
		results.setMonth(cursor.getInt(EventsDataAccess.PROJECTION_MONTH));
		results.setTitle(cursor.getString(EventsDataAccess.PROJECTION_EVENT_DESCRIPTION));
		results.setTotalTime(cursor.getInt(EventsDataAccess.PROJECTION_TOTAL_TIME));
		results.setDistance(cursor.getInt(EventsDataAccess.PROJECTION_DISTANCE));
		results.setDeparture(cursor.getString(EventsDataAccess.PROJECTION_DEPARTURE));
		results.setDestination(cursor.getString(EventsDataAccess.PROJECTION_DESTINATION));
		results.setNotes(cursor.getString(EventsDataAccess.PROJECTION_NOTES));
		results.setEndUTC(cursor.getInt(EventsDataAccess.PROJECTION_END_UTC));

		results.setActOut(cursor.getInt(EventsDataAccess.PROJECTION_ACT_OUT));
		results.setActIn(cursor.getInt(EventsDataAccess.PROJECTION_ACT_IN));
		results.setBlockTime(cursor.getInt(EventsDataAccess.PROJECTION_BLOCK_TIME));
		results.setActOff(cursor.getInt(EventsDataAccess.PROJECTION_ACT_OFF));
		results.setActOn(cursor.getInt(EventsDataAccess.PROJECTION_ACT_ON));
		results.setFlightTime(cursor.getInt(EventsDataAccess.PROJECTION_FLIGHT_TIME));
		results.setPaidPerType(cursor.getInt(EventsDataAccess.PROJECTION_PAID_PER_TYPE));
		results.setAmountPerHour(cursor.getFloat(EventsDataAccess.PROJECTION_AMOUNT_PER_HOUR));

		results.setExtraPerHour(cursor.getFloat(EventsDataAccess.PROJECTION_EXTRA_PER_HOUR));
		results.setFlightPay(cursor.getFloat(EventsDataAccess.PROJECTION_FLIGHT_PAY));
		results.setCrew(cursor.getString(EventsDataAccess.PROJECTION_CREW));
		results.setStartBase(cursor.getInt(EventsDataAccess.PROJECTION_START_BASE));
		results.setEndBase(cursor.getInt(EventsDataAccess.PROJECTION_END_BASE));
		results.setAwaitSync(cursor.getInt(EventsDataAccess.PROJECTION_AWAIT_SYNC));

		results.setEnrollID(cursor.getInt(EventsDataAccess.PROJECTION_ENROLL_ID));
		results.setDutyType(cursor.getInt(EventsDataAccess.PROJECTION_DUTY_TYPE));
		results.setCalendarID(cursor.getString(EventsDataAccess.PROJECTION_CALENDAR_ID));
		results.setStartLocal(cursor.getInt(EventsDataAccess.PROJECTION_START_LOCAL));
		results.setEndLocal(cursor.getInt(EventsDataAccess.PROJECTION_END_LOCAL));
		return results;
	}

	/**
	 * This order fixes the PROJECTION_* indices below and the element order that insertEvent
	 * expects, so changing one means changing the other two as well.
	 */
	public static final String[] PROJECTION = new String[]{
			EventsTable.COLUMN_EVENT_ID, //0
			EventsTable.COLUMN_EVENT_CODE, //1
			EventsTable.COLUMN_START_UTC, //2
			EventsTable.COLUMN_YEAR, //3
			EventsTable.COLUMN_MONTH, //4
			EventsTable.COLUMN_EVENT_DESCRIPTION, //5
			EventsTable.COLUMN_TOTAL_TIME, //6
			EventsTable.COLUMN_DISTANCE, //7
			EventsTable.COLUMN_DEPARTURE, //8
			EventsTable.COLUMN_DESTINATION, //9
			EventsTable.COLUMN_NOTES, //10
			EventsTable.COLUMN_END_UTC, //11
			EventsTable.COLUMN_ACT_OUT, //12
			EventsTable.COLUMN_ACT_IN, //13
			EventsTable.COLUMN_BLOCK_TIME, //14
			EventsTable.COLUMN_ACT_OFF, //15
			EventsTable.COLUMN_ACT_ON, //16
			EventsTable.COLUMN_FLIGHT_TIME, //17
			EventsTable.COLUMN_PAID_PER_TYPE, //18
			EventsTable.COLUMN_AMOUNT_PER_HOUR, //19
			EventsTable.COLUMN_EXTRA_PER_HOUR, //20
			EventsTable.COLUMN_FLIGHT_PAY, //21
			EventsTable.COLUMN_CREW, //22
			EventsTable.COLUMN_START_BASE, //23
			EventsTable.COLUMN_END_BASE, //24
			EventsTable.COLUMN_AWAIT_SYNC, //25
			EventsTable.COLUMN_ENROLL_ID, //26
			EventsTable.COLUMN_DUTY_TYPE, //27
			EventsTable.COLUMN_CALENDAR_ID, //28
			EventsTable.COLUMN_START_LOCAL, //29
			EventsTable.COLUMN_ENDLOCAL, //30
	};

	/**
	 * Each value must match its column's position in PROJECTION.
	 */
	public static final int PROJECTION_EVENT_ID = 0;
	public static final int PROJECTION_EVENT_CODE = 1;
	public static final int PROJECTION_START_UTC = 2;
	public static final int PROJECTION_YEAR = 3;
	public static final int PROJECTION_MONTH = 4;
	public static final int PROJECTION_EVENT_DESCRIPTION = 5;
	public static final int PROJECTION_TOTAL_TIME = 6;
	public static final int PROJECTION_DISTANCE = 7;
	public static final int PROJECTION_DEPARTURE = 8;
	public static final int PROJECTION_DESTINATION = 9;
	public static final int PROJECTION_NOTES = 10;
	public static final int PROJECTION_END_UTC = 11;
	public static final int PROJECTION_ACT_OUT = 12;
	public static final int PROJECTION_ACT_IN = 13;
	public static final int PROJECTION_BLOCK_TIME = 14;
	public static final int PROJECTION_ACT_OFF = 15;
	public static final int PROJECTION_ACT_ON = 16;
	public static final int PROJECTION_FLIGHT_TIME = 17;
	public static final int PROJECTION_PAID_PER_TYPE = 18;
	public static final int PROJECTION_AMOUNT_PER_HOUR = 19;
	public static final int PROJECTION_EXTRA_PER_HOUR = 20;
	public static final int PROJECTION_FLIGHT_PAY = 21;
	public static final int PROJECTION_CREW = 22;
	public static final int PROJECTION_START_BASE = 23;
	public static final int PROJECTION_END_BASE = 24;
	public static final int PROJECTION_AWAIT_SYNC = 25;
	public static final int PROJECTION_ENROLL_ID = 26;
	public static final int PROJECTION_DUTY_TYPE = 27;
	public static final int PROJECTION_CALENDAR_ID = 28;
	public static final int PROJECTION_START_LOCAL = 29;
	public static final int PROJECTION_END_LOCAL = 30;

	/**
	 * Default sort for every Event query, with the earliest UTC start first.
	 */
	public static final String ORDER_BY = EventsTable.COLUMN_START_UTC + " ASC";
	/**
	 * Sorts by calendarID ascending; the ID-list queries above spell out the same clause inline.
	 */
	public static final String ORDER_BY_EVENT_ID = EventsTable.COLUMN_CALENDAR_ID + " ASC";

	/**
	 * Column names of the events table; BaseColumns adds the _ID and _COUNT names. Several raw
	 * queries above write events, startUTC, eventID, year and month literally, so renaming these
	 * constants alone leaves those queries unchanged.
	 */
	public abstract static class EventsTable implements BaseColumns {
		public static final String TABLE_NAME = "events";
		public static final String COLUMN_EVENT_ID = "eventID";

		public static final String COLUMN_EVENT_CODE = "eventCode";
		public static final String COLUMN_START_UTC = "startUTC";
		public static final String COLUMN_YEAR = "year";
		public static final String COLUMN_MONTH = "month";
		public static final String COLUMN_EVENT_DESCRIPTION = "eventDescription";
		public static final String COLUMN_TOTAL_TIME = "totalTime";
		public static final String COLUMN_DISTANCE = "distance";
		public static final String COLUMN_DEPARTURE = "departure";
		public static final String COLUMN_DESTINATION = "destination";
		public static final String COLUMN_NOTES = "notes";
		public static final String COLUMN_END_UTC = "endUTC";

		public static final String COLUMN_ACT_OUT = "actOut";
		public static final String COLUMN_ACT_IN = "actIn";
		public static final String COLUMN_BLOCK_TIME = "blockTime";
		public static final String COLUMN_ACT_OFF = "actOff";
		public static final String COLUMN_ACT_ON = "actOn";
		public static final String COLUMN_FLIGHT_TIME = "flightTime";
		public static final String COLUMN_PAID_PER_TYPE = "paidPerType";
		public static final String COLUMN_AMOUNT_PER_HOUR = "amountPerHour";
		public static final String COLUMN_EXTRA_PER_HOUR = "extraPerHour";
		public static final String COLUMN_FLIGHT_PAY = "flightPay";
		public static final String COLUMN_CREW = "crew";

		public static final String COLUMN_START_BASE = "startBase";
		public static final String COLUMN_END_BASE = "endBase";
		public static final String COLUMN_AWAIT_SYNC = "awaitSync";
		public static final String COLUMN_ENROLL_ID = "enrollID";
		public static final String COLUMN_DUTY_TYPE = "dutyType";
		public static final String COLUMN_CALENDAR_ID = "calendarID";

		public static final String COLUMN_START_LOCAL = "startLocal";
		public static final String COLUMN_ENDLOCAL = "endLocal";
	}

}
