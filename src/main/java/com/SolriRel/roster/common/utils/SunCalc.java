package com.SolriRel.roster.common.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sunrise and sunset (the sunrise equation) of a day at a position. Inputs are set in the fields,
 * then CalculateSun gives SR and SS in minutes from UTC midnight of that day: below 0 the event
 * falls on the day before, above 1440 on the day after. PolarDayNight is 1 when the sun does not
 * set that day, 2 when it does not rise.
 */
public class SunCalc {

	/** The day (its year, month and day fields). */
	public Calendar PosDate;
	/** Packed as in the airfield database (see LocationUtils). */
	public int PosLatitude;
	public int PosLongitude;

	public int SR;
	public int SS;
	public int PolarDayNight;

	public void CalculateSun(Context context) {
		Calendar midnight = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		midnight.clear();
		midnight.set(PosDate.get(Calendar.YEAR), PosDate.get(Calendar.MONTH), PosDate.get(Calendar.DAY_OF_MONTH));
		double julianMidnight = midnight.getTimeInMillis() / 86400000.0 + 2440587.5;
		double latitude = Math.toRadians(LocationUtils.getLatitudeFloat(PosLatitude));
		double east = LocationUtils.getLongitudeFloat(PosLongitude);

		double n = Math.ceil(julianMidnight - 2451545.0 + 0.0008);
		double meanSolarNoon = n - east / 360.0;
		double anomaly = Math.toRadians((357.5291 + 0.98560028 * meanSolarNoon) % 360);
		double center = 1.9148 * Math.sin(anomaly) + 0.0200 * Math.sin(2 * anomaly) + 0.0003 * Math.sin(3 * anomaly);
		// the perihelion's longitude, 102.9372° at J2000, moves on 1.7195° a century
		double ecliptic = Math.toRadians((Math.toDegrees(anomaly) + center + 180 + 102.9372 + 0.0000470762 * meanSolarNoon) % 360);
		double transit = 2451545.0 + meanSolarNoon + 0.0053 * Math.sin(anomaly) - 0.0069 * Math.sin(2 * ecliptic);
		double declination = Math.asin(Math.sin(ecliptic) * Math.sin(Math.toRadians(23.4397)));
		double cosHourAngle = (Math.sin(Math.toRadians(-0.833)) - Math.sin(latitude) * Math.sin(declination))
				/ (Math.cos(latitude) * Math.cos(declination));

		PolarDayNight = cosHourAngle < -1 ? 1 : cosHourAngle > 1 ? 2 : 0;
		double hourAngle = PolarDayNight == 0 ? Math.toDegrees(Math.acos(cosHourAngle)) : 0;
		SR = (int) Math.round((transit - hourAngle / 360 - julianMidnight) * 1440);
		SS = (int) Math.round((transit + hourAngle / 360 - julianMidnight) * 1440);
	}

	/** "HH:mm" of minutes from midnight. */
	public static String ShowHHMM(int minutes) {
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}
}
