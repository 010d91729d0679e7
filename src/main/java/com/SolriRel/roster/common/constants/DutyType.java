/*
 * Gives each kind of roster duty a distinct int code, numbered 1 to 7, with zero unused.
 */
package com.SolriRel.roster.common.constants;

public class DutyType {
    public static final int FLIGHT = 1;
    public static final int SIMULATOR = 2;
    public static final int OTHER = 3;
    public static final int ALL_DAY_EVENT = 4;
    public static final int ALL_DAY_OFF = 5;
    public static final int HOTEL = 6;
    public static final int FDP = 7;
}
