/*
 * Reads airfield, country and time-zone data from the database behind AirfieldDbHelper. Each
 * cursor method opens the helper, builds SQL that joins Airfield to CountryGeo or TimeZone, and
 * moves the cursor to its first row. It then closes the helper and returns the cursor.
 * Higher-level lookups either reuse these cursors or run their own query. They turn the first row
 * into an Airfield, a time-zone name, a yes/no answer or a display string, and close the cursor.
 * The lookups quote codes with DatabaseUtils.sqlEscapeString before placing them in SQL. The
 * PROJECTION_* positions must stay aligned with the arrays and queries they index.
 */
package com.SolriRel.roster.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.SolriRel.roster.common.utils.AirfieldDbHelper;
import com.SolriRel.roster.models.Airfield;
import com.SolriRel.roster.models.MccTimeZone;

public class AirfieldDataAccess {

	/**
	 * Shared helper, opened and closed around every single query.
	 */
	private AirfieldDbHelper mDbHelper;
	/**
	 * Set by open() and read by the query that follows; close() does not reset it.
	 */
	private SQLiteDatabase db;

	public AirfieldDataAccess(Context context) {
		this.mDbHelper = new AirfieldDbHelper(context);
	}

	public void open() throws SQLException {
		db = mDbHelper.getWritableDatabase();
	}

	public void close() {
		mDbHelper.close();
	}

	// //////////////////////////////////////////////////////////////////////////////

	public static abstract class AirfieldTable implements BaseColumns {
		public static final String TABLE_NAME = "Airfield";
		/**
		 * COLUMN_AF_COUNTRY is the column that getCursorAirfield and getCountryAirline join
		 * against CountryGeo's country code.
		 */
		public static final String COLUMN_AF_CODE = "AFCode";
		public static final String COLUMN_AF_ICAO = "AFICAO";
		public static final String COLUMN_AF_IATA = "AFIATA";
		public static final String COLUMN_AF_NAME = "AFName";
		public static final String COLUMN_LATITUDE = "Latitude";
		public static final String COLUMN_LONGITUDE = "Longitude";
		public static final String COLUMN_ELEVATION_FT = "ElevationFT";
		public static final String COLUMN_AF_CAT = "AFCat";
		public static final String COLUMN_TZ_CODE = "TZCode";
		public static final String COLUMN_AF_COUNTRY = "AFCountry";
		public static final String COLUMN_CITY = "City";

	}

	/**
	 * The order of this array defines the PROJECTION_* indices below, so reordering one means
	 * renumbering the other.
	 */
	public static final String[] PROJECTION_AIRFIELD = {

	AirfieldTable.COLUMN_AF_CODE, AirfieldTable.COLUMN_AF_ICAO, AirfieldTable.COLUMN_AF_IATA, AirfieldTable.COLUMN_AF_NAME, AirfieldTable.COLUMN_LATITUDE, AirfieldTable.COLUMN_LONGITUDE, AirfieldTable.COLUMN_ELEVATION_FT, AirfieldTable.COLUMN_AF_CAT, AirfieldTable.COLUMN_TZ_CODE, AirfieldTable.COLUMN_AF_COUNTRY, AirfieldTable.COLUMN_CITY };

	/**
	 * Positions into PROJECTION_AIRFIELD. For example, PROJECTION_TZ_CODE = 8 reads TZCode, the
	 * ninth entry of the array.
	 */
	public static final int PROJECTION_AF_CODE = 0;
	public static final int PROJECTION_AF_ICAO = 1;
	public static final int PROJECTION_AF_IATA = 2;
	public static final int PROJECTION_AF_NAME = 3;
	public static final int PROJECTION_LATITUDE = 4;
	public static final int PROJECTION_LONGITUDE = 5;
	public static final int PROJECTION_ELEVATION_FT = 6;
	public static final int PROJECTION_AF_CAT = 7;
	public static final int PROJECTION_TZ_CODE = 8;
	public static final int PROJECTION_AF_COUNTRY = 9;
	public static final int PROJECTION_CITY = 10;

	// ======================================================TimeZoneTable
	public static abstract class MccTimeZoneTable implements BaseColumns {
		public static final String TABLE_NAME = "TimeZone";
		/**
		 * getCursorAirfieldTz joins Airfield.TZCode against this code column.
		 */
		public static final String COLUMN_TIMEZONE_CODE = "TZCode";
		public static final String COLUMN_TIMEZONE_NAME = "TimeZone";
		public static final String COLUMN_INFO_DST = "InfoDST";
		public static final String COLUMN_ZONE_ABBREV = "ZoneAbbrev";
		public static final String COLUMN_ZONE_NAME = "ZoneName";
	}

	public static final String ORDER_BY = AirfieldTable.TABLE_NAME + "." + AirfieldTable._ID + " ASC";

	/**
	 * PROJECTION_TIMEZONE has five entries, so PROJECTION_TZ_NAME below does not index into it.
	 */
	public static final String[] PROJECTION_TIMEZONE = {
			MccTimeZoneTable.COLUMN_TIMEZONE_CODE, MccTimeZoneTable.COLUMN_TIMEZONE_NAME, MccTimeZoneTable.COLUMN_INFO_DST, MccTimeZoneTable.COLUMN_ZONE_ABBREV, MccTimeZoneTable.COLUMN_ZONE_NAME };

	/**
	 * This index points into the SELECT * row from getCursorAirfieldTz, so it depends on the
	 * physical column order of both joined tables.
	 */
	public static final int PROJECTION_TZ_NAME = 12;

	// //////////////////////////////////////////////////////////////////////////////

	public Cursor getCursorAirfield(String selection) {

		Cursor cursor = null;

		open();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// Because this is an inner join, an airfield whose AFCountry has no matching CountryGeo
		// code is never returned. The selection text is inserted unchanged, so callers must escape
		// any values in it.
		queryBuilder.setTables(AirfieldTable.TABLE_NAME + " INNER JOIN " + CountryGeoDataAccess.CountryGeoTable.TABLE_NAME + " ON (" + AirfieldTable.TABLE_NAME + "." + AirfieldTable.COLUMN_AF_COUNTRY + " = " + CountryGeoDataAccess.CountryGeoTable.TABLE_NAME + "."
				+ CountryGeoDataAccess.CountryGeoTable.COLUMN_COUNTRY_CODE + ")");

		// When open() leaves db null, the method returns null, and callers check for that.
		if (db != null) {
			cursor = queryBuilder.query(db, PROJECTION_AIRFIELD, selection, null, null, null, null);
		}

		if (cursor != null) {
			// The cursor is placed on its first row before the helper is closed. On an empty
			// result, isAfterLast() is then true, and callers test for this.
			cursor.moveToFirst();
		}

		close();

		return cursor;
	}

	public Cursor getCursorAirfieldTz(String icaoIata) {

		Cursor reVal = null;

		open();

		if (db != null) {
			// Compares the code with both the ICAO and the IATA column, so either form finds the
			// airfield. String.valueOf turns a null code into the text "null", which is then
			// searched for literally.
			reVal = db.rawQuery("SELECT * FROM " + AirfieldTable.TABLE_NAME + " INNER JOIN " + MccTimeZoneTable.TABLE_NAME + " ON (" + AirfieldTable.TABLE_NAME + "." + AirfieldTable.COLUMN_TZ_CODE + " = " + MccTimeZoneTable.TABLE_NAME + "." + MccTimeZoneTable.COLUMN_TIMEZONE_CODE
					+ ") WHERE " + AirfieldTable.TABLE_NAME + "." + AirfieldTable.COLUMN_AF_ICAO + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(icaoIata)) + " OR " + AirfieldTable.TABLE_NAME + "." + AirfieldTable.COLUMN_AF_IATA + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(icaoIata)), null);
		}

		if (reVal != null) {
			reVal.moveToFirst();
		}

		close();

		return reVal;
	}

	public Airfield getAirfieldByIcaoIata(String icaoIata) {
		Airfield airField = new Airfield();
		// Uses the same ICAO-or-IATA match. When several airfields match, the first row wins; when
		// none match, the blank Airfield built above is returned.
		Cursor cursor = getCursorAirfield(AirfieldTable.COLUMN_AF_IATA + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(icaoIata)) + " OR " + AirfieldTable.COLUMN_AF_ICAO + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(icaoIata)));
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				airField = cursorToAirfield(cursor);
			}
			cursor.close();
		}
		return airField;
	}

	public String getTimeZoneNameByIcaoIata(String IcaoIata) {
		MccTimeZone timeZone = new MccTimeZone();
		Cursor cursor = getCursorAirfieldTz(IcaoIata);
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// When no row matches, the result is whatever a freshly constructed MccTimeZone
				// reports as its time zone.
				timeZone = cursorToTimeZoneName(cursor);
			}
			cursor.close();
		}

		return timeZone.getTimeZone();

	}

	public boolean checkAirfieldIsExist(String Iata) {
		boolean flag = false;
		Cursor cursor = getCursorAirfield(AirfieldTable.COLUMN_AF_IATA + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(Iata)) + " OR " + AirfieldTable.COLUMN_AF_ICAO + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(Iata)));
		// Returns true when at least one airfield has this code as its IATA or ICAO value.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			flag = true;
		} else {
			cursor.close();
			flag = false;
		}
		return flag;
	}

	/**
	 * Finds the airfield name and its country name by IATA code.
	 * 
	 * @param Iata
	 *            IATA code of the airfield
	 * @return "airfield name - country name", or null if not found
	 */
	public String getCountryAirline(String Iata) {
		// The helper is opened before the emptiness check, so the close() at the end pairs with it
		// on both paths. A null or empty Iata runs no query and returns null.
		open();
		String countryName = null;
		if (!TextUtils.isEmpty(Iata)) {
			// Unlike the other lookups, this matches only the IATA column. Result column 0 is
			// AFName and column 1 is CountryName.
			Cursor cursor = db.rawQuery("select " + AirfieldTable.COLUMN_AF_NAME + ", " + CountryGeoDataAccess.CountryGeoTable.TABLE_NAME + ".[" + CountryGeoDataAccess.CountryGeoTable.COLUMN_COUNTRY_NAME + "]" + " from " + AirfieldTable.TABLE_NAME + " inner join " + CountryGeoDataAccess.CountryGeoTable.TABLE_NAME + " on " + AirfieldTable.TABLE_NAME + ".[AFCountry]= " + CountryGeoDataAccess.CountryGeoTable.TABLE_NAME + "." + CountryGeoDataAccess.CountryGeoTable.COLUMN_COUNTRY_CODE + "  where " + AirfieldTable.COLUMN_AF_IATA + "=" + DatabaseUtils.sqlEscapeString(Iata), null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// An airfield named X in country Y yields "X - Y". Only the first matching row is
				// used.
				countryName = cursor.getString(0) + " - " + cursor.getString(1);
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		close();

		return countryName;
	}

	// ======================================================

	private Airfield cursorToAirfield(Cursor cursor) {
		// Reads by PROJECTION_* position, so it is only valid for a cursor built with
		// PROJECTION_AIRFIELD, as getCursorAirfield builds it.
		Airfield airfield = new Airfield();
		airfield.setAFCode(cursor.getInt(PROJECTION_AF_CODE));
		airfield.setAFICAO(cursor.getString(PROJECTION_AF_ICAO));
		airfield.setAFIATA(cursor.getString(PROJECTION_AF_IATA));
		airfield.setAFName(cursor.getString(PROJECTION_AF_NAME));
		airfield.setLatitute(cursor.getInt(PROJECTION_LATITUDE));
		airfield.setLongitude(cursor.getInt(PROJECTION_LONGITUDE));
		airfield.setElevationFT(cursor.getInt(PROJECTION_ELEVATION_FT));
		airfield.setAFCat(cursor.getInt(PROJECTION_AF_CAT));
		airfield.setTZCode(cursor.getInt(PROJECTION_TZ_CODE));
		airfield.setAFCountry(cursor.getInt(PROJECTION_AF_COUNTRY));
		airfield.setCity(cursor.getString(PROJECTION_CITY));
		return airfield;
	}

	private MccTimeZone cursorToTimeZoneName(Cursor cursor) {
		MccTimeZone mccTimeZone = new MccTimeZone();
		// Expects the SELECT * join cursor from getCursorAirfieldTz.
		mccTimeZone.setTimeZone(cursor.getString(PROJECTION_TZ_NAME));
		return mccTimeZone;
	}

}
