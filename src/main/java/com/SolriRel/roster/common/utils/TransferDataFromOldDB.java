/*
 * Rebuilds event rows from stored duties and writes them through EventsDataAccess. transferData
 * walks the duties in list order and groups consecutive flights (type 1) whose gaps are under four
 * hours. Each group is inserted behind a synthetic duty-period record (type 7) built from its
 * first and last flights. A non-flight duty closes any open group and is then inserted on its own.
 * insertEventFromArrDuty turns each duty into a string array indexed by the PROJECTION_*
 * constants: times are the duty date plus minute fields, stored as epoch seconds, with base and
 * local variants made by adding minute offsets.
 */
package com.SolriRel.roster.common.utils;

import android.content.Context;

import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.constants.DateFormat;
import com.SolriRel.roster.db.CrewDataAccess;
import com.SolriRel.roster.db.DutyDataAccess;
import com.SolriRel.roster.db.EventsDataAccess;
import com.SolriRel.roster.models.Crew;
import com.SolriRel.roster.models.Duty;

import java.util.ArrayList;
import java.util.Calendar;

public class TransferDataFromOldDB {
	
	/**
	 * DB Syntax
	 */	
	public static final int PROJECTION_ID = 0;
	/**
	 * Each slot is the previous plus one, so PROJECTION_ID 0 through PROJECTION_END_LOCAL 30 give
	 * 31 consecutive positions in the array passed to insertEvent.
	 */
	public static final int PROJECTION_TYPE = PROJECTION_ID + 1;
	public static final int PROJECTION_START_UTC = PROJECTION_TYPE + 1;
	public static final int PROJECTION_YEAR = PROJECTION_START_UTC + 1;
	public static final int PROJECTION_MONTH = PROJECTION_YEAR + 1;
	public static final int PROJECTION_TITLE = PROJECTION_MONTH + 1;
	public static final int PROJECTION_TOTAL_TIME = PROJECTION_TITLE + 1;
	public static final int PROJECTION_DISTANCE = PROJECTION_TOTAL_TIME + 1;
	public static final int PROJECTION_DEPARTURE = PROJECTION_DISTANCE +1;
	public static final int PROJECTION_DESTINATION = PROJECTION_DEPARTURE +1;
	public static final int PROJECTION_NOTES = PROJECTION_DESTINATION + 1;
	public static final int PROJECTION_END_UTC = PROJECTION_NOTES + 1;
	public static final int PROJECTION_ACT_OUT = PROJECTION_END_UTC + 1;
	public static final int PROJECTION_ACT_IN = PROJECTION_ACT_OUT + 1;
	public static final int PROJECTION_BLOCK_TIME = PROJECTION_ACT_IN + 1;
	public static final int PROJECTION_ACT_OFF = PROJECTION_BLOCK_TIME + 1;
	public static final int PROJECTION_ACT_ON = PROJECTION_ACT_OFF + 1;
	public static final int PROJECTION_FLIGHT_TIME = PROJECTION_ACT_ON + 1;
	public static final int PROJECTION_PAID_PER_TYPE = PROJECTION_FLIGHT_TIME + 1;
	public static final int PROJECTION_AMOUNT_PER_HOUR = PROJECTION_PAID_PER_TYPE + 1;
	public static final int PROJECTION_EXTRA_PER_HOUR = PROJECTION_AMOUNT_PER_HOUR + 1;
	public static final int PROJECTION_FLIGHT_PAY = PROJECTION_EXTRA_PER_HOUR + 1;
	public static final int PROJECTION_CREW = PROJECTION_FLIGHT_PAY + 1;
	public static final int PROJECTION_START_BASE = PROJECTION_CREW + 1;
	public static final int PROJECTION_END_BASE = PROJECTION_START_BASE + 1;
	public static final int PROJECTION_AWAIT_SYNC = PROJECTION_END_BASE + 1;
	public static final int PROJECTION_ENROLL_ID = PROJECTION_AWAIT_SYNC + 1;
	public static final int PROJECTION_DUTY_TYPE = PROJECTION_ENROLL_ID + 1;
	public static final int PROJECTION_CALENDAR_ID = PROJECTION_DUTY_TYPE + 1;
	public static final int PROJECTION_START_LOCAL = PROJECTION_CALENDAR_ID + 1;
	public static final int PROJECTION_END_LOCAL = PROJECTION_START_LOCAL + 1;
	
	/**
	 * Event id given to every synthetic duty-period record.
	 */
	private static final long DEFAULT_ID = 0;
	private Context context;
	/**
	 * Length of each projection array; larger than the 31 slots that are filled, so the rest stay
	 * null.
	 */
	private static final int ARR_SIZE = 50;
	/**
	 * Codes written to PROJECTION_TYPE: type 1 gives FDP, 2 gives SIM, 7 gives DP, info equal to
	 * "HTL" gives HT, and anything else gives OR.
	 */
	private static final String STR_TYPE_FLIGHT = "FDP";
	private static final String STR_TYPE_DP = "DP";
	private static final String STR_TYPE_HOTEL = "HT";
	private static final String STR_TYPE_SIMULATOR = "SIM";
	private static final String STR_TYPE_OTHER = "OR";
	private static final String STR_HOTEL = "HTL";
	/**
	 * Separator between airport codes in a duty-period title.
	 */
	private static final String STR_DOWNLINE = "\n";
	
	
	public TransferDataFromOldDB(Context context) {
		this.context = context;
	}
	/**
	 * Does nothing when there are no duties. Inserts happen in list order, and each duty-period
	 * record goes in just before its own flights.
	 */
	public void transferData() {
		DutyDataAccess dutyDA  = new DutyDataAccess(context);
		ArrayList<Duty> arrDuty = dutyDA.getDuties();
		Duty duty;
		String[] projection = new String[ARR_SIZE];
		if (arrDuty.size() !=0) {
			// New duty-period IDs count up from the ID of the last duty returned, one per closed
			// group.
			int maxIndex = (int) arrDuty.get(arrDuty.size() -1).getID();
			ArrayList<Duty> arrDp = new ArrayList<Duty>();
			int size = arrDuty.size();
			for (int i = 0; i < size; i++) {
				duty = arrDuty.get(i);
				projection[PROJECTION_ID] = String.valueOf(duty.getID());
				if (duty.getDutyType() == 1) {
					projection[PROJECTION_TYPE] = STR_TYPE_FLIGHT;
					if (arrDp.size() == 0) {
						arrDp.add(duty);
					} else if (!isSmallSpacing(arrDp.get(arrDp.size() -1), duty)) {
						// close the current duty period and handle this flight again
						maxIndex ++;
						// The record is built before add runs, so createDutyDP sees only the
						// flights. Putting it at index 0 makes it the first row inserted for the
						// group.
						arrDp.add(0, createDutyDP(arrDp, maxIndex));
						insertEventFromArrDuty(arrDp);
						arrDp.clear();
						// Undoing the increment makes the loop revisit this flight, which now
						// starts a fresh group because arrDp was just cleared.
						i--;
					} else {
						arrDp.add(duty);
					}
				} else {
					// Any open flight group is flushed first so that it is inserted before this
					// non-flight duty.
					if (arrDp.size() > 0) {
						maxIndex ++;
						arrDp.add(0, createDutyDP(arrDp, maxIndex));
						insertEventFromArrDuty(arrDp);
						arrDp.clear();
					}
					ArrayList<Duty> duties = new ArrayList<Duty>();
					duties.add(duty);
					insertEventFromArrDuty(duties);
				}
			}
			// the flights still grouped when the list ends make the last duty period
			if (arrDp.size() > 0) {
				maxIndex ++;
				arrDp.add(0, createDutyDP(arrDp, maxIndex));
				insertEventFromArrDuty(arrDp);
			}
		}
	}
	/**
	 * The list must be non-empty. The first flight supplies the date, flight number, from time,
	 * sign-in, start and base offsets, departure code, info and description. The last flight
	 * supplies until, sign-out, end offset and arrival code. Sign-in and sign-out sentinels become
	 * 0.
	 */
	private Duty createDutyDP(ArrayList<Duty> arrDP, int idIndex) {
		Duty dutyDp = new Duty();
		Duty firstDuty = arrDP.get(0);
		Duty lastDuty = arrDP.get(arrDP.size()-1);
		dutyDp.setID(idIndex);
		dutyDp.setEventId(DEFAULT_ID);
		dutyDp.setDutyType(7);
		dutyDp.setDate(firstDuty.getDate()); 
		dutyDp.setFlightNumber(firstDuty.getFlightNumber());
		dutyDp.setFrom(firstDuty.getFrom()); 
		dutyDp.setUntil(lastDuty.getUntil());
		dutyDp.setSignIn(TimeMcc.getValueSignInOut(firstDuty.getSignIn()));
		dutyDp.setSignOut(TimeMcc.getValueSignInOut(lastDuty.getSignOut()));
		dutyDp.setStartOffset(firstDuty.getStartOffset());
		dutyDp.setEndOffset(lastDuty.getEndOffset());
		dutyDp.setBaseOffset(firstDuty.getBaseOffset());
		dutyDp.setDepCode(firstDuty.getDepCode());
		dutyDp.setArrCode(lastDuty.getArrCode());
		dutyDp.setInfo(firstDuty.getInfo());
		dutyDp.setDescription(firstDuty.getDescription());
		dutyDp.setActivity(getTitleForDp(arrDP));
		dutyDp.setDuration(getDurationForEventDp(firstDuty, lastDuty));
		return dutyDp;
	}
	/**
	 * Gives the first departure code, then every arrival, joined by newlines; flights A→B and B→C
	 * give "A\nB\nC".
	 */
	private String getTitleForDp(ArrayList<Duty> arrDP) {
		String strTitle = "";
		strTitle += arrDP.get(0).getDepCode();
		Duty duty;
		for (int i = 0, size=arrDP.size(); i<size; i++) {
			duty = arrDP.get(i);
			strTitle += STR_DOWNLINE + duty.getArrCode();
		}
		return strTitle;
	}
	
	/**
	 * The first flight ends at date+from+signIn+duration and the last starts at date+from+signIn,
	 * both in the default zone. The result is both durations plus the gap in minutes. For 06:00
	 * with 120 minutes, then 10:00 with 90, that is 120+90+120 = 330. For a single flight the gap
	 * is minus its duration, so the result equals that duration.
	 */
	private int getDurationForEventDp(Duty firstDuty, Duty lastDuty) {
		Calendar calendarFirst = Calendar.getInstance();
		Calendar calendarLast = Calendar.getInstance();
		calendarFirst.setTime(firstDuty.getDate());
		calendarLast.setTime(lastDuty.getDate());
		calendarFirst.add(Calendar.MINUTE ,
				TimeMcc.convertHourToMinute(firstDuty.getFrom()) + TimeMcc.getValueSignInOut(firstDuty.getSignIn()) + firstDuty.getDuration());
		calendarLast.add(Calendar.MINUTE ,
				TimeMcc.convertHourToMinute(lastDuty.getFrom()) + TimeMcc.getValueSignInOut(lastDuty.getSignIn()));
		
		return firstDuty.getDuration() + lastDuty.getDuration() + 
				(int) (calendarLast.getTimeInMillis() - calendarFirst.getTimeInMillis())/60000;
	}
	/**
	 * One array and one Calendar are reused for every duty; each slot written here is overwritten
	 * on each pass before insertEvent is called.
	 */
	private void insertEventFromArrDuty(ArrayList<Duty> arrDuty) {
		EventsDataAccess eventDA  = new EventsDataAccess(context);
		CrewDataAccess crewDataAccess = new CrewDataAccess(context);
		String[] projection = new String[ARR_SIZE];
		Calendar calendar = Calendar.getInstance();
		for (Duty duty : arrDuty) {
			projection[PROJECTION_ID] = String.valueOf(duty.getID());
			if (duty.getDutyType() == 1){
				projection[PROJECTION_TYPE] = STR_TYPE_FLIGHT;
			} else if (duty.getDutyType() == 2){
				projection[PROJECTION_TYPE] = STR_TYPE_SIMULATOR;
			} else if (duty.getDutyType() == 7){
				projection[PROJECTION_TYPE] = STR_TYPE_DP;
			} else if (duty.getInfo().equals(STR_HOTEL)){
				projection[PROJECTION_TYPE] = STR_TYPE_HOTEL;
			} else {
				projection[PROJECTION_TYPE] = STR_TYPE_OTHER;
			}
			
			calendar.setTime(duty.getDate());
			// The start is the duty date plus the from time in minutes, in the default zone.
			// Duty-period records also add the sign-in minutes.
			calendar.add(Calendar.MINUTE, TimeMcc.convertHourToMinute(duty.getFrom()));
			if (duty.getDutyType() != 7) {
				projection[PROJECTION_START_UTC] = String.valueOf(calendar.getTimeInMillis()/1000);
			} else {
				calendar.add(Calendar.MINUTE, TimeMcc.getValueSignInOut(duty.getSignIn()));
				projection[PROJECTION_START_UTC] = String.valueOf(calendar.getTimeInMillis()/1000);
			}
			// Depends on DB_DATE_FORMAT output beginning with a four-digit year followed by a
			// two-digit month.
			projection[PROJECTION_YEAR] = DateFormat.DB_DATE_FORMAT.format(duty.getDate()).substring(0,4);
			projection[PROJECTION_MONTH] = DateFormat.DB_DATE_FORMAT.format(duty.getDate()).substring(4,6);
			// With no flight number the activity is the title, which for a duty period is the
			// newline list of codes. Flights get "NUM: DEP - ARR" and other duties "DEP - ARR".
			if (duty.getFlightNumber() == null) {
				projection[PROJECTION_TITLE] = duty.getActivity();
			} else {
				if (duty.getDutyType()==1) {
					projection[PROJECTION_TITLE] = duty.getFlightNumber() +  ": " + duty.getDepCode() + " - " + duty.getArrCode();
				} else {
					projection[PROJECTION_TITLE] = duty.getDepCode() + " - " + duty.getArrCode();
				}
			}
			projection[PROJECTION_TOTAL_TIME] = calculateTotalTime(duty.getDuration()) ;
			projection[PROJECTION_DISTANCE] = String.valueOf(0);
			projection[PROJECTION_DEPARTURE] = duty.getDepCode();
			projection[PROJECTION_DESTINATION] = duty.getArrCode();
			projection[PROJECTION_NOTES] = "";
			if (duty.getDutyType() == 1) {
				// For flights the end is start + duration + signIn − signOut minutes; duration
				// 120, signIn 30 and signOut 15 give start + 135 minutes.
				projection[PROJECTION_END_UTC] = addDurationToTime(projection[PROJECTION_START_UTC], 
						duty.getDuration() + TimeMcc.getValueSignInOut(duty.getSignIn())- TimeMcc.getValueSignInOut(duty.getSignOut()));
			} else {
				projection[PROJECTION_END_UTC] = addDurationToTime(projection[PROJECTION_START_UTC], 
						duty.getDuration());
			}
			projection[PROJECTION_ACT_OUT] = Constants.STR_DEFAULT_VALUE;
			projection[PROJECTION_ACT_IN] = Constants.STR_DEFAULT_VALUE;
			projection[PROJECTION_BLOCK_TIME] = Constants.STR_DEFAULT_VALUE;
			projection[PROJECTION_ACT_OFF] = Constants.STR_DEFAULT_VALUE;
			projection[PROJECTION_ACT_ON] = Constants.STR_DEFAULT_VALUE;
			projection[PROJECTION_FLIGHT_TIME] = Constants.STR_DEFAULT_VALUE;
			projection[PROJECTION_PAID_PER_TYPE] = Constants.STR_DEFAULT_VALUE;
			projection[PROJECTION_AMOUNT_PER_HOUR] = Constants.STR_DEFAULT_VALUE;
			projection[PROJECTION_EXTRA_PER_HOUR] = Constants.STR_DEFAULT_VALUE;
			projection[PROJECTION_FLIGHT_PAY] = Constants.STR_DEFAULT_VALUE;
			// Crew rows are looked up by flight number, formatted date and from time.
			if (duty.getDutyType()==1) {
				projection[PROJECTION_CREW] = getListCrewsAsString(crewDataAccess.getCrews(duty.getFlightNumber(),
						DateFormat.DB_DATE_FORMAT.format(duty.getDate()), duty.getFrom()));
			} else {
				projection[PROJECTION_CREW] = "";
			}
			// Base and local times add minute offsets to the epoch-second UTC values.
			projection[PROJECTION_START_BASE] = addDurationToTime(projection[PROJECTION_START_UTC], 
					duty.getBaseOffset());
			projection[PROJECTION_END_BASE] = addDurationToTime(projection[PROJECTION_END_UTC], 
					duty.getBaseOffset());
			projection[PROJECTION_AWAIT_SYNC] = Constants.STR_DEFAULT_VALUE;
			projection[PROJECTION_ENROLL_ID] = "";
			projection[PROJECTION_CALENDAR_ID] = String.valueOf(duty.getEventId());
			projection[PROJECTION_START_LOCAL] = addDurationToTime(projection[PROJECTION_START_UTC], duty.getStartOffset());
			projection[PROJECTION_END_LOCAL] = addDurationToTime(projection[PROJECTION_END_UTC], duty.getEndOffset());
			// Hotel rows are stored with duty type 6 whatever their original type was.
			if (projection[PROJECTION_TYPE].equals(STR_TYPE_HOTEL)) {
				projection[PROJECTION_DUTY_TYPE] = String.valueOf(6);
			} else projection[PROJECTION_DUTY_TYPE] = String.valueOf(duty.getDutyType());
			eventDA.insertEvent(projection);
		}
	}
	private String calculateTotalTime(int duration) {
		// Minutes to seconds: 90 gives "5400".
		return String.valueOf(duration *60);
	}
	private String addDurationToTime(String timeInString, int duration) {
		// Adds minutes to an epoch-second string: "1000" plus 2 gives "1120". A non-numeric string
		// throws NumberFormatException.
		return String.valueOf(Long.parseLong(timeInString) + duration*60);
	}
	private String getListCrewsAsString(ArrayList<Crew> crews) {
		String listCrews = "";
		// Builds one "cob regency name" line per crew member; an empty list gives "".
		for (Crew crew : crews) {
			listCrews += crew.getCOBSameCrewType() + " " + crew.getRegency() + " " + crew.getNameMember() +"\n";
		}
		return listCrews;
	}
	// true when the gap between the two duties is under four hours
	private boolean isSmallSpacing(Duty prevUntil, Duty thisFrom) {
		// The previous duty ends at date+from+signIn+duration and this one starts at
		// date+from+signIn, so 06:00 with 120 minutes, then 11:00, gives a 180-minute gap (true),
		// and 12:30 gives 270 (false). A negative gap also counts as small.
		Calendar preCalendar = Calendar.getInstance();
		Calendar thisCalendar = Calendar.getInstance();
		preCalendar.setTime(prevUntil.getDate());
		thisCalendar.setTime(thisFrom.getDate());
		preCalendar.setTimeInMillis(DateUtils.convertDbDateTimeToMillis(preCalendar, prevUntil.getFrom()));
		thisCalendar.setTimeInMillis(DateUtils.convertDbDateTimeToMillis(thisCalendar, thisFrom.getFrom()));
		int beforeEndTime = 0;
		int thisBeginTime = 0;
		thisBeginTime = (thisFrom.getSignIn() == Duty.DEFAUT_VALUE) ? 0 : thisFrom.getSignIn();
		beforeEndTime = (prevUntil.getSignIn() == Duty.DEFAUT_VALUE) ? 0 : prevUntil.getSignIn();
		preCalendar.add(Calendar.MINUTE, prevUntil.getDuration()+ beforeEndTime);
		thisCalendar.add(Calendar.MINUTE, thisBeginTime);
		return ((thisCalendar.getTimeInMillis() - preCalendar.getTimeInMillis())/60000 < 4*60);
	}
}
