/*
 * Holds one roster event as a mutable record: identifiers, duty classification, UTC and local
 * start and end values, actual out, off, on and in times, block and flight time, pay figures, crew
 * text and a sync marker. It is built either by the all-argument constructor or by the empty
 * constructor followed by setters. No method computes one field from another, so values such as
 * blockTime, flightTime or flightPay stay exactly as the caller stored them.
 */
package com.SolriRel.roster.models;

public class Event {
	private String id;
	private String type;
	private int startUTC;
	private int year;
	private int month;
	private String eventDescription;
	private int totalTime;
	private int distance;
	private String departure;
	private String destination;
	private String notes;
	private int endUTC;
	private int actOut;
	private int actIn;
	private int blockTime;
	private int actOff;
	private int actOn;
	private int flightTime;
	private int paidPerType;
	/**
	 * The three pay figures are floats that are only stored here; nothing in this class multiplies
	 * them against flightTime or blockTime.
	 */
	private float amountPerHour;
	private float extraPerHour;
	private float flightPay;
	private String crew;
	private int startBase;
	private int endBase;
	/**
	 * Starts at 0 when the empty constructor is used; the full constructor overwrites it with its
	 * awaitSync argument.
	 */
	private int awaitSync = 0;
	private int enrollID;
	private int dutyType;
	private String calendarID;
	/**
	 * Nothing in this class converts between the UTC and local values, so startLocal and endLocal
	 * must be set separately from startUTC and endUTC.
	 */
	private int startLocal;
	private int endLocal;
	
	public Event() {
	}
	
	/**
	 * Arguments are copied by position, and three of them land on fields with other names: title
	 * fills eventDescription, flightType fills paidPerType and daDtptyTypeta fills dutyType. Many
	 * adjacent parameters share the int type, so swapping two of them, for example actOut and
	 * actIn, still compiles and silently stores the wrong values.
	 */
	public Event(String id, String type, int startUTC, int year, int month,
			String title, int totalTime, int distance, String departure, String destination,
			String notes, int endUTC, int actOut, int actIn,
			int blockTime, int actOff, int actOn, int flightTime, int flightType,
			float amountPerHour, float extraPerHour, float flightPay,
			String crew, int startBase, int endBase, int awaitSync, int enrollID,
			int daDtptyTypeta, String calendarID, int startLocal, int endLocal) {
		this.id = id;
		this.type = type;
		this.startUTC = startUTC;
		this.year = year;
		this.month = month;
		this.eventDescription = title;
		this.totalTime = totalTime;
		this.distance = distance;
		this.departure = departure;
		this.destination = destination;
		this.notes = notes;
		this.endUTC = endUTC;
		this.actOut = actOut;
		this.actIn = actIn;
		this.blockTime = blockTime;
		this.actOff = actOff;
		this.actOn = actOn;
		this.flightTime = flightTime;
		this.paidPerType = flightType;
		this.amountPerHour = amountPerHour;
		this.extraPerHour = extraPerHour;
		this.flightPay = flightPay;
		this.crew = crew;
		this.startBase = startBase;
		this.endBase = endBase;
		this.awaitSync = awaitSync;
		this.enrollID = enrollID;
		this.dutyType = daDtptyTypeta;
		this.calendarID = calendarID;
		this.startLocal = startLocal;
		this.endLocal = endLocal;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStartUTC() {
		return startUTC;
	}

	public void setStartUTC(int startUTC) {
		this.startUTC = startUTC;
	}

	
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	/**
	 * Writes eventDescription, the same field read by getEventDescription, so the title given here
	 * and the description returned later are one value.
	 */
	public void setTitle(String title) {
		this.eventDescription = title;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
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
	
	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getEndUTC() {
		return endUTC;
	}

	public void setEndUTC(int endDate) {
		this.endUTC = endDate;
	}

	public int getActOut() {
		return actOut;
	}

	public void setActOut(int actOut) {
		this.actOut = actOut;
	}

	public int getActIn() {
		return actIn;
	}

	public void setActIn(int actIn) {
		this.actIn = actIn;
	}

	public int getBlockTime() {
		return blockTime;
	}

	public void setBlockTime(int blockTime) {
		this.blockTime = blockTime;
	}

	public int getActOff() {
		return actOff;
	}

	public void setActOff(int actOff) {
		this.actOff = actOff;
	}

	public int getActOn() {
		return actOn;
	}

	public void setActOn(int actOn) {
		this.actOn = actOn;
	}

	public int getFlightTime() {
		return flightTime;
	}

	public void setFlightTime(int flightTime) {
		this.flightTime = flightTime;
	}

	public int getPaidPerType() {
		return paidPerType;
	}

	/**
	 * Stores paidPerType; the parameter name flightType matches the constructor argument that also
	 * fills this field.
	 */
	public void setPaidPerType(int flightType) {
		this.paidPerType = flightType;
	}

	public float getAmountPerHour() {
		return amountPerHour;
	}

	public void setAmountPerHour(float amountPerHour) {
		this.amountPerHour = amountPerHour;
	}

	public float getExtraPerHour() {
		return extraPerHour;
	}

	public void setExtraPerHour(float extraPerHour) {
		this.extraPerHour = extraPerHour;
	}

	public float getFlightPay() {
		return flightPay;
	}

	public void setFlightPay(float flightPay) {
		this.flightPay = flightPay;
	}

	public String getCrew() {
		return crew;
	}

	public void setCrew(String crew) {
		this.crew = crew;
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

	/**
	 * awaitSync is an int rather than a flag, so any value can be stored; the class itself only
	 * defaults it to 0.
	 */
	public int getAwaitSync() {
		return awaitSync;
	}

	public void setAwaitSync(int awaitSync) {
		this.awaitSync = awaitSync;
	}

	public int getEnrollID() {
		return enrollID;
	}

	public void setEnrollID(int enrollID) {
		this.enrollID = enrollID;
	}

	/**
	 * dutyType is an int while type is a string, and Event never checks one against the other.
	 */
	public int getDutyType() {
		return dutyType;
	}

	public void setDutyType(int dutyType) {
		this.dutyType = dutyType;
	}

	public String getCalendarID() {
		return calendarID;
	}

	public void setCalendarID(String calendarID) {
		this.calendarID = calendarID;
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
}
