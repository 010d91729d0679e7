/*
 * Lists the camelCase field names that describe one roster event, such as duty type, route, UTC
 * and local times, bases and notes, so code that reads or builds events uses one spelling.
 */
package com.SolriRel.roster.common.constants;

public class ResponseEventConstants {
    public static String DUTY_TYPE = "dutyType";
    public static String FLIGHT_NUMBER = "flightNumber";
    public static String DEPARTURE = "departure";
    public static String DESTINATION = "destination";
    public static String EVENT_DESCRIPTION = "eventDescription";
    public static String START_UTC = "startUTC";
    public static String END_UTC = "endUTC";
    public static String EVENT_CODE = "eventCode";
    public static String NOTES = "notes";
    public static String START_TIMEZONE = "startTimezone";
    public static String END_TIMEZONE = "endTimezone";
    public static String DISTANCE = "distance";
    public static String TOTAL_TIME = "totalTime";
    /**
     * Ends in a capital ID, unlike the other names, and matching by name is case-sensitive, so
     * eventId would not match.
     */
    public static String EVENT_ID = "eventID";
    public static String MONTH = "month";
    public static String YEAR = "year";
    public static String START_BASE = "startBase";
    public static String END_BASE = "endBase";
    public static String START_LOCAL = "startLocal";
    public static String END_LOCAL = "endLocal";
    public static String LOCATION = "location";

}
