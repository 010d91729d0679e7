/*
 * Static helpers that turn "HH:mm" strings, Calendars and epoch seconds into minutes or "HH:mm"
 * text and map the sign-in/out sentinel to 0. They also pick a time window from an ordered event
 * list. assignedValueStartEndTime takes the start of the first non-flight event and the end of the
 * last one, plus the calendar ids between them. getActualTime returns the end of the last
 * non-flight event, or falls back to the current date read through EventsDataAccess.
 */
package com.SolriRel.roster.common.utils;

import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.common.constants.DutyType;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.models.Duty;
import com.SolriRel.roster.models.Event;
import com.SolriRel.roster.models.EventFilter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class TimeMcc {

	/**
	 * @see convert time from String to Int type for caculate
	 * @param hour time String 
	 * @return time as Int type
	 */
	public static int convertHourToMinute(String hour) {
		// Hours come from characters 0-1 and minutes from 3-4, so "07:45" gives 7*60+45 = 465. The
		// separator is never read. Input shorter than five characters throws
		// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		return Integer.parseInt(hour.substring(0, 2)) * 60 + Integer.parseInt(hour.substring(3, 5));
	}

	/**
	 * @see get start or end time string
	 * @param calendar time to format
	 * @return HH:mm string
	 */
	public static String convertTimeStampToString(final Calendar calendar) {
		
		final int minute = calendar.get(Calendar.MINUTE);
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Fields are read in the calendar's own time zone, in 24-hour form and zero-padded, so
		// 9:05 gives "09:05".
		return String.format("%02d:%02d", hour, minute);
	}
	/**
	 * @see get value of signIn or signOut
	 * @param time
	 * @return value for time signIn or signOut
	 */
	public static int getValueSignInOut(int time) {
		// The Duty.DEFAUT_VALUE sentinel becomes 0 so the result can be added straight into minute
		// sums; any other value passes through.
		return (time == Duty.DEFAUT_VALUE) ? 0 : time;
	}
	public static String convertTimeStampToString(int timeStamp) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The argument is epoch seconds, widened to long before the multiply so the milliseconds
		// cannot overflow int. Read in UTC, 3600 gives "01:00".
		calendar.setTimeInMillis(((long)timeStamp) * 1000);
		final int minute = calendar.get(Calendar.MINUTE);
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		return String.format("%02d:%02d", hour, minute);
	}
	/**
	 * Minutes in 24 hours, 24*60.
	 */
	public static int ALL_MINUTE_OF_DAY = 1440;
	/**
	 * Returns null for an empty list or when either scan leaves its time at 0, which includes a
	 * list made only of flights. Otherwise the start comes from the first non-flight event and the
	 * end from the last one, using base or UTC fields per isBaseTimeMode. The ids cover that whole
	 * index range, flights inside it included.
	 */
	public static EventFilter assignedValueStartEndTime(ArrayList<Event> listEvent, boolean isBaseTimeMode) {
		
		int size = listEvent.size();
		int startTime = 0;
		int endTime = 0;
		int flagStartEvent = 0;
		int flagEndEvent = 0;
		EventFilter filterValue = null;
		
		
 		if (size != 0) {
 			Event event;
 			for (int i = 0; i < size; i++) {
 				event = listEvent.get(i);
 				if (event.getDutyType() == DutyType.FLIGHT) continue;
 				if (isBaseTimeMode) {
 					startTime = event.getStartBase();
 				} else {
 					startTime = event.getStartUTC();
 				}
 				flagStartEvent = i;
 				break;
 			}
 			// A backward scan, so the end comes from the latest non-flight event, not the first
 			// one found.
 			for (int i = size - 1; i >= 0; i--) {
 				event = listEvent.get(i);
 				if (event.getDutyType() == DutyType.FLIGHT) continue;
 				if (isBaseTimeMode) {
 					endTime = event.getEndBase();
 				} else {
 					endTime = event.getEndUTC();
 				}
 				flagEndEvent = i;
 				break;
 			}
 			/* assigned value to return */
 			if (startTime != 0 && endTime != 0) {
 				filterValue = new EventFilter();
 				filterValue.setStartTime(startTime);
 				filterValue.setEndTime(endTime);
 				filterValue.setListEventId(getListIdFromListEvent(listEvent, flagStartEvent, flagEndEvent));
 			} 
 		}
 		
 		return filterValue;
	}
	
	/**
	 * The range is inclusive at both ends, and start greater than end gives an empty list. Null
	 * calendar ids are skipped, while a non-numeric id throws NumberFormatException.
	 */
	private static ArrayList<Long> getListIdFromListEvent(ArrayList<Event> events, int start, int end) {
		ArrayList<Long> listId = new ArrayList<Long>();
		for (int i = start; i <= end; i++) {
			Event event = events.get(i);
			String calendarId = event.getCalendarID();
			if (calendarId == null) continue;
			listId.add(Long.parseLong(calendarId));
		}
		return listId;
	}

	/**
	 * Returns the end of the last non-flight event in the list, in base or UTC time per
	 * isBaseTime. An empty list gives one second before the parsed current date, and a failed
	 * parse gives 0. A non-empty list holding only flights falls through to 0.
	 */
	public static int getActualTime(ArrayList<Event> listEventTheDayBefore, boolean isBaseTime, EventsDataAccess eventDA ) {
		int numberRecord = listEventTheDayBefore.size();    	    

	    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	    // The shared DB_DATE_FORMAT is cloned so that setting UTC here does not change the zone
	    // every other user of the constant formats with.
	    SimpleDateFormat dbFormat = (SimpleDateFormat)DateFormat.DB_DATE_FORMAT.clone();
	    dbFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	    try {
			cal.setTime(dbFormat.parse(eventDA.getStringCurrentDate(isBaseTime)));
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	    if (listEventTheDayBefore.size() != 0) {
	    	for (int i = numberRecord - 1; i >= 0; i--) {
	    		Event event = listEventTheDayBefore.get(i);
		    	if (event.getDutyType() == DutyType.FLIGHT) continue;
				return  ((isBaseTime) ? event.getEndBase() : event.getEndUTC());
		    }
	    } else {
	    	// One second before the parsed instant, in epoch seconds.
	    	return (int)(cal.getTimeInMillis()/1000 - 1);
	    }
		return 0;
	}
}
