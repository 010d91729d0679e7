package com.SolriRel.roster.common.constants;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared date formats. They are static and shared, so callers that change a time zone clone them
 * first (or knowingly change it for everyone).
 */
public class DateFormat {

	/** Day keys of the database (strftime('%Y%m%d') of the UTC epoch seconds) and file names. */
	public static final SimpleDateFormat DB_DATE_FORMAT = utc("yyyyMMdd");
	/** The same day key, parsed and written with English names. */
	public static final SimpleDateFormat DB_DATE_FORMAT_LOCAL_ENG = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	/** Month keys (yyyyMM), as EventsDataAccess.getMonths gives them. */
	public static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("yyyyMM", Locale.ENGLISH);
	public static final SimpleDateFormat VIEW_MONTH_FORMAT = new SimpleDateFormat("yyyyMM", Locale.ENGLISH);
	public static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy", Locale.ENGLISH);
	/** Two-digit month for the portal scripts. */
	public static final SimpleDateFormat MONTH_JS = new SimpleDateFormat("MM", Locale.ENGLISH);
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
	public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	/** Caldroid's date4j DateTime text. */
	public static final SimpleDateFormat MONTH_VIEW_DISPLAY_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	public static final SimpleDateFormat MONTH_VIEW_DISPLAY_DAY_FORMAT = new SimpleDateFormat("EEEE");
	public static final SimpleDateFormat LIST_VIEW_TITLE_FORMAT = new SimpleDateFormat("MMMM yyyy");
	public static final SimpleDateFormat WEEK_VIEW_TITLE_FORMAT = new SimpleDateFormat("MMM yyyy");
	public static final SimpleDateFormat WEEK_VIEW_WEEKDAY_FORMAT = new SimpleDateFormat("EEE dd");
	public static final SimpleDateFormat WEEK_VIEW_WEEKDAY_FORMAT_TABLET = new SimpleDateFormat("EEEE dd");
	public static final SimpleDateFormat AIMS_DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");
	public static final SimpleDateFormat AIRFIELD_LOCAL_TIME_FORMAT = new SimpleDateFormat("dd MMM HH:mm");
	public static final SimpleDateFormat SYNC_LOG_FORMAT = new SimpleDateFormat("EEE dd MMM yyyy", Locale.ENGLISH);
	/** dd/MM/yyyy: licence dates and their limits. */
	public static final SimpleDateFormat LICENSE_PAGE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
	public static final SimpleDateFormat VERSION_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	/** First cell of CrewDock's roster table. */
	public static final SimpleDateFormat CREW_DOCK_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
	/** Sabre's _labDateNow in its 12-character form, e.g. "Tue 01/03/16". */
	public static final SimpleDateFormat SABRE_DATE_FORMAT_MAROC_TIME = new SimpleDateFormat("EEE dd/MM/yy", Locale.ENGLISH);
	/** Sabre's _labDateNow in its 13-character form, e.g. "Tue 01 Mar 16". */
	public static final SimpleDateFormat SABRE_DATE_FORMAT_JET_TIME = new SimpleDateFormat("EEE dd MMM yy", Locale.ENGLISH);
	/** A date before a time of another day, e.g. "01 Mar". */
	public static final SimpleDateFormat SABRE_DATE_END_PARSE_FORMAT = new SimpleDateFormat("dd MMM", Locale.ENGLISH);

	private static SimpleDateFormat utc(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
