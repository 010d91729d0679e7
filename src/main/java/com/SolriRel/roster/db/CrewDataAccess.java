/*
 * Reads and deletes rows of the Crew table through DbHelper, a different helper from the one the
 * airfield and country classes use. getCrews opens the helper and selects the rows matching an
 * activity, a date and a start hour. It converts each row into a Crew, then closes the helper.
 * deleteCrew removes one row by id in the same open-query-close way.
 */
package com.SolriRel.roster.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.utils.DbHelper;
import com.SolriRel.roster.models.Crew;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class CrewDataAccess {

	private DbHelper mDbHelper;
	private SQLiteDatabase db;

	public CrewDataAccess(Context context) {
		this.mDbHelper = new DbHelper(context);
	}

	public void open() throws SQLException {
		db = mDbHelper.getWritableDatabase();
	}

	public void close() {
		mDbHelper.close();
	}

	// ////////////////////////////////////////////////////////////////////

	public static abstract class CrewTable implements BaseColumns {

		public static final String TABLE_NAME = "Crew";
		public static final String COLUMN_DATE = "Date";
		public static final String COLUMN_ACTIVITY = "Activity";
		public static final String COLUMN_START_HOUR = "EventStartHour";
	}

	/**
	 * These are positions in the SELECT * row, so they follow the physical column order of the
	 * Crew table.
	 */
	public static final int PROJECTION_ACTIVITY = 1;
	public static final int PROJECTION_TIME = 2;
	public static final int PROJECTION_COB_SAME_SCREWTYPE = 3;
	public static final int PROJECTION_RECENCY = 4;
	public static final int PROJECTION_NAME_MEMBER = 5;

	// ////////////////////////////////////////////////////////////////////////////////////

	public ArrayList<Crew> getCrews(String paramAirCode, String paramDate, String paramEventStartTime) {
		open();
		ArrayList<Crew> crews = new ArrayList<Crew>();
		// Makes three exact text matches: the activity column against paramAirCode, the date
		// column, and EventStartHour. All three values are quoted with sqlEscapeString.
		String query = "SELECT * FROM " + CrewTable.TABLE_NAME + " where " + CrewTable.COLUMN_ACTIVITY + "= " + DatabaseUtils.sqlEscapeString(String.valueOf(paramAirCode)) + " and " + CrewTable.COLUMN_DATE + "= " + DatabaseUtils.sqlEscapeString(String.valueOf(paramDate)) + " and EventStartHour=" + DatabaseUtils.sqlEscapeString(String.valueOf(paramEventStartTime));

		Cursor cursor = null;
		if (db != null) {
			cursor = db.rawQuery(query, null);
		}

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Crew crew = new Crew();
				crew.setActivity(cursor.getString(PROJECTION_ACTIVITY));

				Date crewDate;
				try {
					// A row whose date text fails DB_DATE_FORMAT is dropped whole: its remaining
					// fields are not read and it is not added.
					crewDate = DateFormat.DB_DATE_FORMAT.parse(cursor.getString(PROJECTION_TIME));
					crew.setDate(crewDate);
					crew.setCOBSameCrewType(cursor.getString(PROJECTION_COB_SAME_SCREWTYPE));
					crew.setRegency(cursor.getString(PROJECTION_RECENCY));
					crew.setNameMember(cursor.getString(PROJECTION_NAME_MEMBER));
					crews.add(crew);
				} catch (ParseException e) {
				}

				// advance even when the row's date could not be parsed
				cursor.moveToNext();
			}
			cursor.close();
		}
		close();
		return crews;
	}

	public void deleteCrew(long crewId) {
		open();
		// crewId is a long, so it is appended without quotes. Deleting an id that does not exist
		// removes nothing.
		db.delete(CrewTable.TABLE_NAME, CrewTable._ID + " = " + crewId, null);
		close();
	}

	// ****************************************************************************
}
