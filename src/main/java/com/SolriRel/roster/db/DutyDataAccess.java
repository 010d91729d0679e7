/*
 * Reads and deletes roster duty rows in the Duty table of the database behind DbHelper. Queries go
 * through getCursorDuties, which opens a writable connection and returns a cursor already on its
 * first row, ordered by date and then by row id. getDuties walks that cursor, turns each row into
 * a Duty with cursorToDuty, and closes the cursor and the helper at the end. Deleting a duty
 * removes its row and then asks CrewDataAccess to delete crew by the same id. The column index
 * constants must stay in step with the order of PROJECTION.
 */
package com.SolriRel.roster.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.SolriRel.roster.common.utils.DbHelper;
import com.SolriRel.roster.models.Duty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class DutyDataAccess {

	/**
	 * Set by open() and used by every query; it stays valid only until close() closes the helper's
	 * database.
	 */
	private SQLiteDatabase db;
	private DbHelper mDbHelper;
	private CrewDataAccess mCrewDataAccess;

	public DutyDataAccess(Context context) {
		mDbHelper = new DbHelper(context);

		mCrewDataAccess = new CrewDataAccess(context);
	}

	public void open() throws SQLException {
		db = mDbHelper.getWritableDatabase();
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Table and column names; "From" is an SQL keyword, so PROJECTION wraps it in brackets.
	 */
	public static abstract class DutyTable implements BaseColumns {
		public static final String TABLE_NAME = "Duty";

		public static final String COLUMN_EVENT_ID = "EventId";
		public static final String COLUMN_DUTY_TYPE = "DutyType";
		public static final String COLUMN_MONTH = "Month";
		public static final String COLUMN_DATE = "Date";
		public static final String COLUMN_FLIGHT_NUMBER = "FlightNumber";
		public static final String COLUMN_FROM = "From";
		public static final String COLUMN_UNTIL = "Until";
		
		public static final String COLUMN_SIGN_IN = "SignIn";
		public static final String COLUMN_SIGN_OUT = "SignOut";
		
		public static final String COLUMN_START_OFFSET = "StartOffset";
		public static final String COLUMN_END_OFFSET = "EndOffset";
		public static final String COLUMN_BASE_OFFSET = "BaseOffset";
		public static final String COLUMN_DEP_CODE = "DepCode";
		public static final String COLUMN_ARR_CODE = "ArrCode";
		public static final String COLUMN_INFO = "Info";
		public static final String COLUMN_DESCRIPTION = "Description";
		public static final String COLUMN_ACTIVITY = "Activity";
		public static final String COLUMN_DURATION = "Duration";
		
		public static final String COLUMN_TIME_ZONE = "TimeZone";
		

	}

	/**
	 * Positions of the columns in PROJECTION; cursorToDuty reads by position, so reordering the
	 * array without these breaks the mapping. Month has no slot here.
	 */
	public static final int PROJECTION_ID_INDEX = 0;
	public static final int PROJECTION_EVENT_ID = 1;
	public static final int PROJECTION_DUTY_TYPE_INDEX = 2;
	public static final int PROJECTION_DATE_INDEX = 3;
	public static final int PROJECTION_FLIGHT_NUMBER_INDEX = 4;
	public static final int PROJECTION_FROM_INDEX = 5;
	public static final int PROJECTION_UNTIL_INDEX = 6;
	
	public static final int PROJECTION_SIGN_IN_INDEX = 7;
	public static final int PROJECTION_SIGN_OUT_INDEX = 8;
	public static final int PROJECTION_START_OFFSET_INDEX = 9;
	public static final int PROJECTION_END_OFFSET_INDEX = 10;
	public static final int PROJECTION_BASE_OFFSET_INDEX = 11;
	public static final int PROJECTION_DEP_CODE_INDEX = 12;
	public static final int PROJECTION_ARR_CODE_INDEX = 13;
	public static final int PROJECTION_INFO_INDEX = 14;
	public static final int PROJECTION_DESCRIPTION_INDEX = 15;
	
	public static final int PROJECTION_DESCRIPTION_ACTIVITY = 16;
	public static final int PROJECTION_DURATION = 17;

	/**
	 * Index of the only column in PROJECTION_MONTHS, not a position in PROJECTION.
	 */
	public static final int PROJECTION_MONTH_INDEX = 0;

	/**
	 * Rows sharing a date are ordered by row id, so the order is stable.
	 */
	public static final String ORDER_BY = DutyTable.COLUMN_DATE + " ASC, " + DutyTable._ID + " ASC";
	public static final String ORDER_BY_MONTHS = "[Month]" + " ASC";
	public static final String ORDER_BY_EVENT_ID = DutyTable.COLUMN_EVENT_ID + " ASC";

	/**
	 * Takes the first six characters of the stored Date; for the yyyyMMdd text that cursorToDuty
	 * parses, these are the year and month, so rows group per month.
	 */
	public static final String GROUP_BY_MONTHS = "SUBSTR([" + DutyTable.COLUMN_DATE + "],1,6)";

	public static final String[] PROJECTION = { DutyTable._ID, DutyTable.COLUMN_EVENT_ID,
			DutyTable.COLUMN_DUTY_TYPE, DutyTable.COLUMN_DATE,
			DutyTable.COLUMN_FLIGHT_NUMBER, "[" + DutyTable.COLUMN_FROM + "]",
			DutyTable.COLUMN_UNTIL, DutyTable.COLUMN_SIGN_IN,
			DutyTable.COLUMN_SIGN_OUT, DutyTable.COLUMN_START_OFFSET,
			DutyTable.COLUMN_END_OFFSET, DutyTable.COLUMN_BASE_OFFSET,
			DutyTable.COLUMN_DEP_CODE, DutyTable.COLUMN_ARR_CODE, DutyTable.COLUMN_INFO,
			DutyTable.COLUMN_DESCRIPTION, DutyTable.COLUMN_ACTIVITY, DutyTable.COLUMN_DURATION };

	public static final String[] DATE_PROJECTION = { "Date" };

	public static final String[] PROJECTION_MONTHS = { GROUP_BY_MONTHS + " AS [Month]" };

	/**
	 * The id is a long, so concatenating it into the where clause can only add digits and a sign.
	 * Crew rows with the same id are deleted while the connection is still open, and the helper is
	 * closed afterwards.
	 */
	public void deleteDuty(long id) {
		open();
		db.delete(DutyTable.TABLE_NAME, DutyTable._ID + " = " + id, null);
		mCrewDataAccess.deleteCrew(id);
		close();
	}

	public void deleteDuty(Duty duty) {
		long id = duty.getID();
		deleteDuty(id);
		mCrewDataAccess.deleteCrew(id);
	}

	/**
	 * Opens the database and leaves it open, so the caller must close the cursor and call close().
	 * A null where selects all rows. The cursor is moved to its first row, so on an empty result
	 * isAfterLast() is already true.
	 */
	public Cursor getCursorDuties(String where) {
		open();
		Cursor cursor = null;
		if (db != null) {
			cursor = db.query(DutyTable.TABLE_NAME, PROJECTION, where, null, null, null, ORDER_BY);
		}
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public ArrayList<Duty> getDuties() {

		// getCursorDuties calls open() next, which replaces this handle with the writable one.
		db = mDbHelper.getReadableDatabase();

		// Stored dates are parsed as yyyyMMdd text in UTC, so each parsed date is midnight UTC of
		// that day.
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd");
		mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		ArrayList<Duty> listDuties = new ArrayList<Duty>();

		Cursor cursor = getCursorDuties(null);

		// One fallback date, the moment of this call, is handed to every row whose Date text fails
		// to parse.
		Date date = new Date();

		Duty d;

		if (cursor != null) {
			while (cursor.isAfterLast() == false) {
				d = cursorToDuty(cursor, date, mFormat);
				listDuties.add(d);
				cursor.moveToNext();
			}

			// be sure to close cursor to avoid SQLite errors "unable to close
			// due to unfinalised statements"
			cursor.close();
		}
		close();

		return listDuties;
	}

	/**
	 * Reads each column by its PROJECTION position; the cursor must be on a valid row and is not
	 * moved.
	 */
	private Duty cursorToDuty(Cursor c, Date d, SimpleDateFormat mF) {
		Duty dc = new Duty();

		dc.setID(c.getLong(PROJECTION_ID_INDEX));
		dc.setEventId(c.getInt(PROJECTION_EVENT_ID));
		dc.setDutyType(c.getInt(PROJECTION_DUTY_TYPE_INDEX));

		// Falls back to the given date when the stored one can't be parsed
		try {
			d = mF.parse(c.getString(PROJECTION_DATE_INDEX));
		} catch (ParseException e) {
		}
		// A successful parse only replaces the local parameter, so the next row still gets the
		// caller's fallback date.
		dc.setDate(d);

		dc.setFlightNumber(c.getString(PROJECTION_FLIGHT_NUMBER_INDEX));
		dc.setFrom(c.getString(PROJECTION_FROM_INDEX));
		dc.setUntil(c.getString(PROJECTION_UNTIL_INDEX));
		dc.setSignIn(c.getInt(PROJECTION_SIGN_IN_INDEX));
		dc.setSignOut(c.getInt(PROJECTION_SIGN_OUT_INDEX));
		dc.setStartOffset(c.getInt(PROJECTION_START_OFFSET_INDEX));
		dc.setEndOffset(c.getInt(PROJECTION_END_OFFSET_INDEX));
		dc.setBaseOffset(c.getInt(PROJECTION_BASE_OFFSET_INDEX));
		dc.setDepCode(c.getString(PROJECTION_DEP_CODE_INDEX));
		dc.setArrCode(c.getString(PROJECTION_ARR_CODE_INDEX));
		dc.setInfo(c.getString(PROJECTION_INFO_INDEX));
		dc.setDescription(c.getString(PROJECTION_DESCRIPTION_INDEX));
		dc.setActivity(c.getString(PROJECTION_DESCRIPTION_ACTIVITY));
		dc.setDuration(c.getInt(PROJECTION_DURATION));

		return dc;
	}
}
