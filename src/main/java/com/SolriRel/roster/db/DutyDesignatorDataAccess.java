/*
 * Looks up one DutyDesignator row by the value in its DutyDesignator column and returns its three
 * text columns as a DutyDesignator model, or null when nothing matches.
 */
package com.SolriRel.roster.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.SolriRel.roster.common.utils.DbHelper;
import com.SolriRel.roster.models.DutyDesignator;

public class DutyDesignatorDataAccess {

	private SQLiteDatabase db;
	private DbHelper mDbHelper;

	public DutyDesignatorDataAccess(Context context) {
		mDbHelper = new DbHelper(context);
	}

	public void open() throws SQLException {
		db = mDbHelper.getWritableDatabase();
	}

	public void close() {
		mDbHelper.close();
	}

	public static abstract class DutyDesignatorTable implements BaseColumns {
		public static final String TABLE_NAME = "DutyDesignator";

		/**
		 * Column names in the table. PROJECTION_OTHER, PROJECTION_NORWEGIAN and PROJECTION_JET are
		 * their positions in a SELECT * row, so they depend on the table's column order.
		 */
		public static final String COLUMN_CASE = "Other";
		public static final String NORWEGIAN = "Norwegian";
		public static final String JET = "Jet2";
	}

	public static final int PROJECTION_OTHER = 1;
	public static final int PROJECTION_NORWEGIAN = 2;
	public static final int PROJECTION_JET = 3;

	public DutyDesignator getCursorDd(String where) {
		DutyDesignator dd = null;

		db = mDbHelper.getReadableDatabase();

		Cursor cursor = null;
		if (db != null) {
			// The key is bound as a parameter, and String.valueOf turns a null where into the text
			// "null".
			cursor = db.rawQuery("SELECT * FROM DutyDesignator where DutyDesignator = ?", new String[] { String.valueOf(where) });
		}

		if (cursor != null) {
			cursor.moveToFirst();
			// Only the first matching row is read.
			if(cursor.getCount()!= 0) {
				dd = new DutyDesignator(cursor.getString(PROJECTION_OTHER), cursor.getString(PROJECTION_NORWEGIAN), cursor.getString(PROJECTION_JET));
				cursor.close();
			}
		}
		return dd;
	}
}
