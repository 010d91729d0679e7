/*
 * Int codes 1 to 4 that mark where an event sits within a group.
 */
package com.SolriRel.roster.common.constants;

public class GroupEventStatus {
    public static int UNIQUE_EVENT = 1;
    public static int FIRST_EVENT = 2;
    public static int LAST_EVENT = 3;
    public static int MIDDLE_EVENT = 4;
}
