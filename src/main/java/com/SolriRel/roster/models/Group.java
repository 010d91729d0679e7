package com.SolriRel.roster.models;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.constants.DateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * One day's header in the event list, together with the events listed under it. Groups built from
 * a date start expanded.
 */
public class Group {
	
	/**
	 * Stores the items of a group.
	 */
	public final ArrayList<Event> items = new ArrayList<Event>();
	/**
	 * Format of the group header (weekday - day month)
	 */
	private SimpleDateFormat headerFormat = new SimpleDateFormat("EEEE - dd MMMM");

	/**
	 * Stores the header description of a group.
	 */
	private String mHeader;

	/**
	 * Holds the information of the current day parsed in a Date Object.
	 */
	private Date dateHeader;
	
	/**
	 * Stores the date of a group in the database date format to be able to search the database.
	 */
	private String mDate;
	
	/**
	 * Stores the background color id of the group header.
	 */
	private int mBackground;

	/**
	 * Stored the current state of the group (expanded or collapsed)
	 */
	private boolean mExpanded;

	/**
	 * Leaves the header and both dates null, the background 0 and the group collapsed.
	 */
	public Group() {

	}

	public Group(Date date) {
		// Formats in UTC so the header shows the UTC calendar day. Weekday and month names follow
		// the default locale.
		headerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		mHeader = headerFormat.format(date);
		dateHeader = date;

		// DB_DATE_FORMAT is shared, so this sets the zone for every other user of it too.
		// SimpleDateFormat must not be used from several threads at once.
		DateFormat.DB_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		mDate = DateFormat.DB_DATE_FORMAT.format(date);

		mBackground = R.color.list_group_normal;
		mExpanded = true;
	}

	/**
	 * Same as the date-only constructor, but the caller picks the background color resource id.
	 */
	public Group(Date date, int background) {
		headerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		mHeader = headerFormat.format(date);
		dateHeader = date;

		DateFormat.DB_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		mDate = DateFormat.DB_DATE_FORMAT.format(date);

		mBackground = background;
		mExpanded = true;
	}

	public String getHeader() {
		return mHeader;
	}

	public Date getDateHeader() {
		return dateHeader;
	}

	public void setHeader(String header) {
		this.mHeader = header;
	}

	public int getBackground() {
		return mBackground;
	}

	public String getDate() {
		return mDate;
	}
	
	/**
	 * Changes only the lookup date. The header and dateHeader keep their old values.
	 */
	public void setDate(String date){
		this.mDate = date;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.mExpanded = isExpanded;
	}
	
}
