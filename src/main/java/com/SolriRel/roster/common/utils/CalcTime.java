package com.SolriRel.roster.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SolriRel.roster.app.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Local time and daylight saving rule of an airfield, from its position: the time zone of the
 * airfield at that position in the airfield database; for a position it does not hold, of the
 * country's (ISO code) time zones the one whose standard offset is nearest the solar time. Inputs
 * are set in the static fields; CalcTimeLocal fills RuleDST.
 */
public class CalcTime {

	public static String CodeISO;
	/** Packed as in the airfield database (see LocationUtils). */
	public static int AirfieldLatitude;
	public static int AirfieldLongitude;
	/** The name shown in the rule (the country's). */
	public static String AirfieldName;

	/** Text of the daylight saving rule of the airfield's zone this year. */
	public static String RuleDST = "";

	/** Finds the airfield's time zone; with withRuleDST, RuleDST tells its rule. */
	public void CalcTimeLocal(boolean withRuleDST) {
		RuleDST = withRuleDST ? describeDST(findZone()) : "";
	}

	private static TimeZone findZone() {
		Context context = MainApplication.getContext();
		if (context != null) {
			AirfieldDbHelper helper = new AirfieldDbHelper(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT TimeZone.TimeZone FROM Airfield INNER JOIN TimeZone ON Airfield.TZCode = TimeZone.TZCode"
					+ " WHERE Airfield.Latitude = ? AND Airfield.Longitude = ?",
					new String[] { String.valueOf(AirfieldLatitude), String.valueOf(AirfieldLongitude) });
			try {
				if (cursor.moveToFirst()) {
					return TimeZone.getTimeZone(cursor.getString(0));
				}
			} finally {
				cursor.close();
				helper.close();
			}
		}
		float solarOffsetHours = LocationUtils.getLongitudeFloat(AirfieldLongitude) / 15f;
		TimeZone best = TimeZone.getTimeZone("UTC");
		float bestDistance = Float.MAX_VALUE;
		String[] ids = CodeISO == null ? new String[0] : android.icu.util.TimeZone.getAvailableIDs(CodeISO);
		for (String id : ids) {
			TimeZone zone = TimeZone.getTimeZone(id);
			float distance = Math.abs(zone.getRawOffset() / 3600000f - solarOffsetHours);
			if (distance < bestDistance) {
				best = zone;
				bestDistance = distance;
			}
		}
		return best;
	}

	private static String describeDST(TimeZone zone) {
		String where = AirfieldName == null ? zone.getID() : AirfieldName + " (" + zone.getID() + ")";
		Calendar day = Calendar.getInstance(zone);
		int year = day.get(Calendar.YEAR);
		day.clear();
		day.set(year, Calendar.JANUARY, 1);
		// the hours at which the offset changes this year
		StringBuilder changes = new StringBuilder();
		SimpleDateFormat format = new SimpleDateFormat("EEE dd MMM yyyy HH:mm", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		long hour = 3600000L;
		long time = day.getTimeInMillis();
		int offset = zone.getOffset(time);
		while (day.get(Calendar.YEAR) == year) {
			long next = time + hour;
			int nextOffset = zone.getOffset(next);
			if (nextOffset != offset) {
				changes.append(String.format(Locale.ENGLISH, "%s UTC: UTC%s\n", format.format(next), hours(nextOffset)));
				offset = nextOffset;
			}
			time = next;
			day.setTimeInMillis(time);
		}
		if (changes.length() == 0) {
			return String.format(Locale.ENGLISH, "%s: no daylight saving time, UTC%s all year.", where,
					hours(zone.getRawOffset()));
		}
		return String.format(Locale.ENGLISH, "%s: standard time UTC%s; daylight saving time adds %s.\nChanges in %d:\n%s",
				where, hours(zone.getRawOffset()), hours(zone.getDSTSavings()), year,
				changes.toString().trim());
	}

	private static String hours(int millis) {
		int minutes = Math.abs(millis) / 60000;
		return String.format(Locale.ENGLISH, "%s%d:%02d", millis < 0 ? "-" : "+", minutes / 60, minutes % 60);
	}
}
