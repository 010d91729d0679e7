/*
 * Result codes for a finished operation.
 */
package com.SolriRel.roster.common.constants;

public class StatusOnfinish {

    public static final int STATUS_FAIL = -1;
    public static final int STATUS_USER_EXIS_BUT_UNKNOW_ERROR = -2;

    /**
     * Success is 100 while failures are negative or 1 to 6, so a caller must test for 100 rather
     * than for the sign.
     */
    public static final int STATUS_SUCCESS = 100;
    public static final int STATUS_WRONG_PASSWORD = 1;
    public static final int STATUS_ERROR_CONNECTION = 2;
    public static final int STATUS_REGISTER_FAIL = 3;
    public static final int STATUS_PASSWORD_BLANK = 4;

    public static final int STATUS_UNKNOW_USER = 5;
    public static final int STATUS_SYNC_PICTURE_FAIL = 6;
}
