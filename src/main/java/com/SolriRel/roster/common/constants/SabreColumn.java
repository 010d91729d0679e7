/*
 * Holds lowercase column keys for a roster table, mostly short tokens, so lookups by column name
 * share one spelling.
 */
package com.SolriRel.roster.common.constants;

public class SabreColumn {
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_ACTIVITY_NOTE = "rosteractivitynote";
    /**
     * The value is the two letters dd, not a word derived from the constant's name.
     */
    public static final String COLUMN_DUTYDESGIG = "dd";
    public static final String COLUMN_ACTIVITY = "activity";
    public static final String COLUMN_ACTYPE = "actype";
    public static final String COLUMN_ACVERSION = "acversion";
    public static final String COLUMN_MORE_INFO = "rostermore";
    public static final String COLUMN_CHECKIN = "checkin";
    public static final String COLUMN_START = "start";
    public static final String COLUMN_CHECKOUT = "checkout";
    public static final String COLUMN_END = "end";
    public static final String COLUMN_DEP = "dep";
    public static final String COLUMN_ARR = "arr";
    /**
     * This is the only key that contains a space, so a lookup must keep the space to match.
     */
    public static final String COLUMN_ACTYPE_FULL = "aircraft type";
    public static final String COLUMN_ASGCAT = "rosterrowasgcat";
}
