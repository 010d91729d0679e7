/*
 * Zero-based column positions 0 to 10 in a performed-activities table, each distinct; check-in is
 * at 1 and activity at 2, the reverse of SabreColumnTablePerformedActivities.
 */
package com.SolriRel.roster.common.constants;

public class TablePerformedActivitiesColumn {
    public static final int COLUMN_DATE = 0;
    public static final int COLUMN_CHECKIN = 1;
    public static final int COLUMN_ACTIVITY = 2;
    public static final int COLUMN_BEGIN = 3;
    public static final int COLUMN_DEP = 4;
    public static final int COLUMN_ARR = 5;
    public static final int COLUMN_END = 6;
    public static final int COLUMN_CHECKOUT = 7;
    public static final int COLUMN_ACTYPE = 8;
    public static final int COLUMN_ACVERSION = 9;
    public static final int COLUMN_DD = 10;

}
