/*
 * Fixes six contiguous zero-based column positions, 0 for COLUMN_DATE through 5 for COLUMN_ARR, as
 * compile-time int constants.
 */
package com.SolriRel.roster.common.constants;

public class CrewDockColumn {

    // Crew Dock Column Address
    public static final int COLUMN_DATE = 0;
    public static final int COLUMN_DUTY = 1;
    public static final int COLUMN_DEP 	= 2;
    public static final int COLUMN_BEGIN = 3;
    public static final int COLUMN_END 	= 4;
    public static final int COLUMN_ARR	= 5;

}
