/*
 * Fixes zero-based column positions 0 to 10 in a performed-activities table, with one distinct
 * index per column; unlike TablePerformedActivitiesColumn, activity sits at 1 and check-in at 2.
 */
package com.SolriRel.roster.common.constants;

public class SabreColumnTablePerformedActivities {
    public static final int COLUMN_DATE = 0;
    public static final int COLUMN_CHECKIN = 2;
    public static final int COLUMN_ACTIVITY = 1;
    public static final int COLUMN_START = 3;
    public static final int COLUMN_CHECKOUT = 7;
    public static final int COLUMN_END = 6;
    public static final int COLUMN_DEP = 4;
    public static final int COLUMN_ARR = 5;
    public static final int COLUMN_ACTYPE = 8;
    public static final int COLUMN_ACVERSION = 9;
    public static final int COLUMN_DD = 10;
}
