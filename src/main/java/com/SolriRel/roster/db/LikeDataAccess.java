/*
 * Reads every row of the likes table from the database behind DbUserHelper into a list of Likes
 * models. getLike gets all rows through getCursorLike and maps each one with cursorToLike. The two
 * projection indices must follow the order of PROJECTION_LIKES.
 */
package com.SolriRel.roster.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.SolriRel.roster.common.utils.DbUserHelper;
import com.SolriRel.roster.models.Likes;

import java.util.ArrayList;

public class LikeDataAccess {

	private SQLiteDatabase db;
	private DbUserHelper mDbHelper;

	public LikeDataAccess(Context context) {
		mDbHelper = new DbUserHelper(context);
	}

	public void open() throws SQLException {
		db = mDbHelper.getWritableDatabase();
	}

	public void close() {
		mDbHelper.close();
	}

	public static abstract class LikeTable implements BaseColumns {
		public static final String TABLE_NAME = "likes";

		public static final String COLUMN_ID = "id";
		public static final String COLUMN_NAME = "name";
	}

	/**
	 * Positions in PROJECTION_LIKES, read by cursorToLike.
	 */
	public static final int PROJECTION_ID = 0;
	public static final int PROJECTION_NAME = 1;

	public static final String[] PROJECTION_LIKES = { LikeTable.COLUMN_ID, LikeTable.COLUMN_NAME };

	public ArrayList<Likes> getLike() {

		ArrayList<Likes> listLikes = new ArrayList<Likes>();
		Cursor cursor = getCursorLike(null);
		Likes l;

		if (cursor != null) {
			// An empty result leaves the cursor after its last row, so the loop is skipped and an
			// empty list is returned.
			while (cursor.isAfterLast() == false) {
				l = cursorToLike(cursor);
				listLikes.add(l);
				cursor.moveToNext();
			}

			// be sure to close cursor to avoid SQLite errors "unable to close
			// due to unfinalised statements"
			cursor.close();
		}

		return listLikes;
	}

	/**
	 * A null where selects all rows, with no ordering. The cursor comes back on its first row, and
	 * close() is called on the helper before it is returned.
	 */
	public Cursor getCursorLike(String where) {
		open();
		Cursor cursor = null;
		if (db != null) {
			cursor = db.query(LikeTable.TABLE_NAME, PROJECTION_LIKES, where, null, null, null, null);
		}
		if (cursor != null) {
			cursor.moveToFirst();
		}
		close();
		return cursor;
	}

	private Likes cursorToLike(Cursor c) {
		Likes lc = new Likes();

		lc.setId(c.getInt(PROJECTION_ID));
		lc.setName(c.getString(PROJECTION_NAME));

		return lc;
	}

}
