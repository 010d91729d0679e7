package com.SolriRel.roster.models;

/**
 * A calendar of the device: its shown name and the access the app has to it
 * (CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 700 for the owner).
 */
public class AccountCalendar {
    private String mNameDisplay;
    private int mCalendarAccess;

    public AccountCalendar(String nameDisplay, int calendarAccess) {
        mNameDisplay = nameDisplay;
        mCalendarAccess = calendarAccess;
    }

    public String getNameDisplay() {
        return mNameDisplay;
    }

    public int getCalendarAccess() {
        return mCalendarAccess;
    }
}
