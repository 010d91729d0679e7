/*
 * Turns one event JSON object into a typed response. The constructor reads each field by its key
 * from ResponseEventConstants through getValue, converts the numeric fields with Integer.parseInt,
 * and builds the title and crew text from several members. getValue maps a missing or JSON-null
 * member to an empty string, so absent text fields come out as "" rather than null. After
 * construction the object is a plain bean; calendarId is not read from the JSON and stays null
 * until setCalendarId is called.
 */
package com.SolriRel.roster.models;

import com.SolriRel.roster.common.constants.DutyType;
import com.SolriRel.roster.common.constants.ResponseEventConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class EventResponse {
	private String eventID;
	private String year;
	private String month;
	private int dutyType;
	private String departure;
	private String destination;
	private String eventTitle;
	private int startUTC;
	private int endUTC;
	private String type;
	private String notes;
	private String startTimezone;
	private String endTimezone;
	private int totalTime;
	private int startBase;
	private int startLocal;
	private int endBase;
	private int endLocal;
	private String crew;
	/**
	 * distance, year and month are kept as the raw strings from the JSON, so they are "" when
	 * absent rather than parsed numbers.
	 */
	private String distance;
	private String calendarId;
	private String location;
	private String flightNumber;
	
	/**
	 * Order matters: the event code must be stored with setType before the title is built, because
	 * a flight title is prefixed with getType(). If the JSON lacks duty type, start or end UTC,
	 * start or end base, or start or end local, getValue returns "" and Integer.parseInt throws
	 * NumberFormatException, so construction fails for such events.
	 */
	public EventResponse(JsonObject event) {
		//Duty Type
		setDutyType(Integer.parseInt(getValue(event, ResponseEventConstants.DUTY_TYPE)));
		//Departure
		setDeparture(getValue(event, ResponseEventConstants.DEPARTURE));
		//Destination.
        setDestination(getValue(event, ResponseEventConstants.DESTINATION));
        //Type
        setType(getValue(event, ResponseEventConstants.EVENT_CODE));

		// Duty type 1 gets the event code in front of its title
		if (getDutyType() == DutyType.FLIGHT) {
			// With event code C and description D this yields "C: D"; a missing code still leaves
			// the separator, giving ": D".
			setEventTitle(getType() + ": " + getValue(event, ResponseEventConstants.EVENT_DESCRIPTION));
		} else {
			setEventTitle(getValue(event, ResponseEventConstants.EVENT_DESCRIPTION));
		}
        setStartUTC(Integer.parseInt(getValue(event, ResponseEventConstants.START_UTC)));
		setEndUTC(Integer.parseInt(getValue(event, ResponseEventConstants.END_UTC)));
        setNotes(getValue(event, ResponseEventConstants.NOTES));
        setCrew(convertCrew(event));
        setStartTimezone(getValue(event, ResponseEventConstants.START_TIMEZONE));
        setEndTimezone(getValue(event, ResponseEventConstants.END_TIMEZONE));
		setDistance(getValue(event, ResponseEventConstants.DISTANCE));
		// Total time is the only numeric field allowed to be absent or null; in that case it is
		// skipped and stays at its default of 0.
		if (!getValue(event, ResponseEventConstants.TOTAL_TIME).equals("")) {
			setTotalTime(Integer.parseInt(getValue(event, ResponseEventConstants.TOTAL_TIME)));
		}
        setDeparture(getValue(event, ResponseEventConstants.DEPARTURE));
		setEventID(getValue(event, ResponseEventConstants.EVENT_ID));
		setMonth(getValue(event, ResponseEventConstants.MONTH));
		setYear(getValue(event, ResponseEventConstants.YEAR));
		setStartBase(Integer.parseInt(getValue(event, ResponseEventConstants.START_BASE)));
		setEndBase(Integer.parseInt(getValue(event, ResponseEventConstants.END_BASE)));
		setStartLocal(Integer.parseInt(getValue(event, ResponseEventConstants.START_LOCAL)));
		setEndLocal(Integer.parseInt(getValue(event, ResponseEventConstants.END_LOCAL)));
        setLocation(getValue(event, ResponseEventConstants.LOCATION));
	}

	/**
	 * Returns the member as a string when it is present and not JSON null, otherwise ""; a member
	 * holding a nested object makes getAsString throw instead.
	 */
	private String getValue(JsonObject event, String valueKey) {
		JsonElement jsonElement = event.get(valueKey);
		return jsonElement != null && !jsonElement.isJsonNull() ? jsonElement.getAsString() : "";
	}
	
	/**
	 * Delegates to Object.equals, so two responses built from identical JSON are equal only when
	 * they are the same instance.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	/**
	 * Joins the name of each crew entry, each followed by a newline: entries A and B give
	 * "A\nB\n". When there is no crew member the result is "". An entry without a name throws
	 * NullPointerException, and a crew value that is not an array, including JSON null, throws
	 * ClassCastException.
	 */
	private String convertCrew(JsonElement leonaresponse) {
		String strCrew = "";

		if (leonaresponse.getAsJsonObject().getAsJsonArray("crew") != null)
		{
			JsonArray jsonCrew = leonaresponse.getAsJsonObject().getAsJsonArray("crew");
			int crewSize = jsonCrew.size();
			for(int k = 0; k < crewSize; k++)
			{
				strCrew += jsonCrew.get(k).getAsJsonObject().get("name").getAsString() + "\n";
			}
		}
		return strCrew;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public int getDutyType() {
		return dutyType;
	}

	public void setDutyType(int dutyType) {
		this.dutyType = dutyType;
	}

	public String getDeparture() {
		return departure;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public void setEventTitle(String eventTitle) {
		this.eventTitle = eventTitle;
	}

	public int getStartUTC() {
		return startUTC;
	}

	public void setStartUTC(int startUTC) {
		this.startUTC = startUTC;
	}

	public int getEndUTC() {
		return endUTC;
	}

	public void setEndUTC(int endUTC) {
		this.endUTC = endUTC;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getStartTimezone() {
		return startTimezone;
	}

	public void setStartTimezone(String startTimezone) {
		this.startTimezone = startTimezone;
	}

	public String getEndTimezone() {
		return endTimezone;
	}

	public void setEndTimezone(String endTimezone) {
		this.endTimezone = endTimezone;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public int getStartBase() {
		return startBase;
	}

	public void setStartBase(int startBase) {
		this.startBase = startBase;
	}

	public int getEndBase() {
		return endBase;
	}

	public void setEndBase(int endBase) {
		this.endBase = endBase;
	}

	public int getStartLocal() {
		return startLocal;
	}

	public void setStartLocal(int startLocal) {
		this.startLocal = startLocal;
	}

	public int getEndLocal() {
		return endLocal;
	}

	public void setEndLocal(int endLocal) {
		this.endLocal = endLocal;
	}

	public String getCrew() {
		return crew;
	}

	public void setCrew(String crew) {
		this.crew = crew;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
