/*
 * Reads country data from the database behind AirfieldDbHelper, the same helper AirfieldDataAccess
 * uses. Each cursor method opens the helper, runs one query, moves the cursor to its first row,
 * closes the helper and returns the cursor. getCursorCountryGeo joins countries to airfields, so
 * it only finds countries that have at least one airfield. getCursorCountry and getCountryByCode
 * read CountryGeo alone. cursorToCountryGeo turns a row built with PROJECTION_COUNTRYGEO into a
 * CountryGeo.
 */
package com.SolriRel.roster.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.SolriRel.roster.common.utils.AirfieldDbHelper;
import com.SolriRel.roster.models.CountryGeo;

import java.util.ArrayList;

public class CountryGeoDataAccess {

	private AirfieldDbHelper mDbHelper;
	/**
	 * Set by open() and read by the query that follows.
	 */
	private SQLiteDatabase db;

	public CountryGeoDataAccess(Context context) {
		this.mDbHelper = new AirfieldDbHelper(context);
	}

	public void open() throws SQLException {
		db = mDbHelper.getWritableDatabase();
	}

	public void close() {
		mDbHelper.close();
	}

	// ////////////////////////////////////////////////////////////////////
	// CountryGeoTable
	public static abstract class CountryGeoTable implements BaseColumns {

		public static final String TABLE_NAME = "CountryGeo";

		public static final String COLUMN_COUNTRY_CODE = "CountryCode";
		public static final String COLUMN_ISO_3166 = "ISO_3166";
		public static final String COLUMN_ISO_LONG = "ISO_Long";
		public static final String COLUMN_ISO_NUMERIC = "ISO_Numeric";
		public static final String COLUMN_COUNTRY_NAME = "CountryName";
		public static final String COLUMN_CAPITAL = "Capital";
		public static final String COLUMN_CONTINENT = "Continent";
		public static final String COLUMN_NEIGHBOURS = "Neighbours";
		public static final String COLUMN_TLD = "tld";
		public static final String COLUMN_CURRENCY_CODE = "CurrencyCode";
		public static final String COLUMN_CURRENCY_NAME = "CurrencyName";
		public static final String COLUMN_PREFIX_PHONE = "PrefixPhone";
		public static final String COLUMN_PREFIX_ICAO = "PrefixICAO";
		public static final String COLUMN_REG_AC = "RegAC";

	}

	/**
	 * The order of this array defines the PROJECTION_* indices below; for example,
	 * PROJECTION_COUNTRY_NAME = 4 is CountryName.
	 */
	public static final String[] PROJECTION_COUNTRYGEO = {

	CountryGeoTable.COLUMN_COUNTRY_CODE, CountryGeoTable.COLUMN_ISO_3166, CountryGeoTable.COLUMN_ISO_LONG, CountryGeoTable.COLUMN_ISO_NUMERIC, CountryGeoTable.COLUMN_COUNTRY_NAME, CountryGeoTable.COLUMN_CAPITAL, CountryGeoTable.COLUMN_CONTINENT, CountryGeoTable.COLUMN_NEIGHBOURS, CountryGeoTable.COLUMN_TLD, CountryGeoTable.COLUMN_CURRENCY_CODE, CountryGeoTable.COLUMN_CURRENCY_NAME, CountryGeoTable.COLUMN_PREFIX_PHONE, CountryGeoTable.COLUMN_PREFIX_ICAO, CountryGeoTable.COLUMN_REG_AC

	};

	public static final int PROJECTION_COUNTRY_CODE = 0;
	public static final int PROJECTION_ISO_3166 = 1;
	public static final int PROJECTION_ISO_LONG = 2;
	public static final int PROJECTION_ISO_NUMERIC = 3;
	public static final int PROJECTION_COUNTRY_NAME = 4;
	public static final int PROJECTION_CAPITAL = 5;
	public static final int PROJECTION_CONTINENT = 6;
	public static final int PROJECTION_NEIGHBOURS = 7;
	public static final int PROJECTION_TLD = 8;
	public static final int PROJECTION_CURRENCY_CODE = 9;
	public static final int PROJECTION_CURRENCY_NAME = 10;
	public static final int PROJECTION_PREFIX_PHONE = 11;
	public static final int PROJECTION_PREFIX_ICAO = 12;
	public static final int PROJECTION_REG_AC = 13;

	/**
	 * Sorts by country code, ascending. getCursorCountry and getCountryByCode write the same
	 * clause inline.
	 */
	public static final String ORDER_BY = CountryGeoTable.TABLE_NAME + "." + CountryGeoTable.COLUMN_COUNTRY_CODE + " ASC";

	public Cursor getCursorCountryGeo(String selection) {

		Cursor cursor = null;

		open();

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// The inner join yields one row per airfield in a country. A country with three airfields
		// returns three identical country rows, and a country with none returns no rows.
		queryBuilder.setTables(CountryGeoTable.TABLE_NAME + " INNER JOIN " + AirfieldDataAccess.AirfieldTable.TABLE_NAME + " ON (" + AirfieldDataAccess.AirfieldTable.TABLE_NAME + "." + AirfieldDataAccess.AirfieldTable.COLUMN_AF_COUNTRY + " = " + CountryGeoTable.TABLE_NAME + "."
				+ CountryGeoTable.COLUMN_COUNTRY_CODE + ")");

		if (db != null) {
			cursor = queryBuilder.query(db, PROJECTION_COUNTRYGEO, selection, null, null, null, null);
		}

		if (cursor != null) {
			// On an empty result, moveToFirst leaves isAfterLast() true, and the lookups below
			// test for this.
			cursor.moveToFirst();
		}

		close();

		return cursor;
	}

	public CountryGeo getCountryByCountryCode(String id) {

		CountryGeo c = new CountryGeo();
		Cursor cursor = getCursorCountryGeo(CountryGeoTable.COLUMN_COUNTRY_CODE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
		if (cursor != null) {

			// Relies on getCursorCountryGeo having already moved to the first row, and takes the
			// first of any duplicate rows. With no match, the blank CountryGeo is returned.
			if (!cursor.isAfterLast()) {
				c = cursorToCountryGeo(cursor);
			}
			cursor.close();

		}
		return c;
	}

	public CountryGeo getCountryByCountryName(String name) {

		CountryGeo c = new CountryGeo();
		// The name must equal CountryName exactly, and as with the code lookup, only countries
		// that have airfields can be found.
		Cursor cursor = getCursorCountryGeo(CountryGeoTable.COLUMN_COUNTRY_NAME + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(name)));
		if (cursor != null) {

			if (!cursor.isAfterLast()) {
				c = cursorToCountryGeo(cursor);
			}
			cursor.close();
		}
		return c;
	}

	public Cursor getCursorCountry(String selection) {

		Cursor cursor = null;

		open();

		if (db != null) {
			// There is no join here, so every CountryGeo row is eligible, whether or not it has
			// airfields, sorted by code ascending. A null selection returns the whole table.
			cursor = db.query(CountryGeoDataAccess.CountryGeoTable.TABLE_NAME, PROJECTION_COUNTRYGEO, selection, null, null, null, CountryGeoDataAccess.CountryGeoTable.TABLE_NAME + "." + CountryGeoDataAccess.CountryGeoTable.COLUMN_COUNTRY_CODE + " ASC");
		}

		if (cursor != null) {
			cursor.moveToFirst();
		}

		close();

		return cursor;
	}

	public ArrayList<CountryGeo> getAllCountry() {
		ArrayList<CountryGeo> countryGeos = new ArrayList<CountryGeo>();

		Cursor cursor = getCursorCountry(null);

		if (cursor != null) {

			// Iterates from the first row placed by getCursorCountry; an empty table gives an
			// empty list.
			while (!cursor.isAfterLast()) {

				CountryGeo country = cursorToCountryGeo(cursor);
				countryGeos.add(country);
				cursor.moveToNext();
			}

			cursor.close();
		}
		return countryGeos;
	}

	public String getCountryByCode(String code) {
		String countryName = null;

		open();

		if (db != null) {
			// Selects only the name column and takes the first row. The result stays null when no
			// row matches or db is null.
			Cursor cursor = db.query(CountryGeoTable.TABLE_NAME, new String[] { CountryGeoTable.COLUMN_COUNTRY_NAME }, " " + CountryGeoTable.COLUMN_COUNTRY_CODE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(code)), null, null, null, CountryGeoDataAccess.CountryGeoTable.TABLE_NAME + "." + CountryGeoDataAccess.CountryGeoTable.COLUMN_COUNTRY_CODE + " ASC");

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				countryName = cursor.getString(0);
			}
			if (cursor != null) {
				cursor.close();
			}

		}

		close();

		return countryName;
	}

	// ///////////////////////////////////////////////////////////////////////////////////

	private CountryGeo cursorToCountryGeo(Cursor cursor) {
		// Reads by PROJECTION_COUNTRYGEO positions, so the cursor must come from
		// getCursorCountryGeo or getCursorCountry.
		CountryGeo countryGeo = new CountryGeo();
		countryGeo.setCountryCode(cursor.getInt(PROJECTION_COUNTRY_CODE));
		countryGeo.setISO_3166(cursor.getString(PROJECTION_ISO_3166));
		countryGeo.setISO_Long(cursor.getString(PROJECTION_ISO_LONG));
		countryGeo.setISO_Numeric(cursor.getInt(PROJECTION_ISO_NUMERIC));
		countryGeo.setCountryName(cursor.getString(PROJECTION_COUNTRY_NAME));
		countryGeo.setCapital(cursor.getString(PROJECTION_CAPITAL));
		countryGeo.setContinent(cursor.getString(PROJECTION_CONTINENT));
		countryGeo.setNeighbours(cursor.getString(PROJECTION_NEIGHBOURS));
		countryGeo.setTld(cursor.getString(PROJECTION_TLD));
		countryGeo.setCurrencyCode(cursor.getString(PROJECTION_CURRENCY_CODE));
		countryGeo.setCurrencyName(cursor.getString(PROJECTION_CURRENCY_NAME));
		countryGeo.setPrefixPhone(cursor.getString(PROJECTION_PREFIX_PHONE));
		countryGeo.setPrefixICAO(cursor.getString(PROJECTION_PREFIX_ICAO));
		countryGeo.setRegAC(cursor.getString(PROJECTION_REG_AC));
		return countryGeo;
	}
}
