package com.SolriRel.roster.common.utils;

import com.SolriRel.roster.common.constants.DateFormat;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Conversions of the database's times (epoch seconds) and of days.
 */
public class DateUtils {

	public static Date convertDbDateTimeToDate(long seconds) {
		return new Date(seconds * 1000);
	}

	/** The UTC day key (yyyyMMdd) of epoch seconds. */
	public static String convertDbDateTimeToString(int seconds) {
		return DateFormat.DB_DATE_FORMAT.format(convertDbDateTimeToDate(seconds));
	}

	/** Milliseconds of the day's date at the "HH:mm" time, in the day's time zone. */
	public static long convertDbDateTimeToMillis(Calendar day, String time) {
		String[] hourMinute = time.split(":");
		Calendar calendar = getDatePart(day);
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0].trim()));
		calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1].trim()));
		return calendar.getTimeInMillis();
	}

	/** A copy of the calendar at the start of its day. */
	public static Calendar getDatePart(Calendar calendar) {
		Calendar day = (Calendar) calendar.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/** The month's name (month from 0), cut to length characters. */
	public static String getMonthString(int month, int length) {
		String name = new DateFormatSymbols().getMonths()[month];
		return name.length() > length ? name.substring(0, length) : name;
	}
}
