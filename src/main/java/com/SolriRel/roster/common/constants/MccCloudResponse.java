/*
 * Names the fixed response code strings, mostly upper-case tokens, so code compares against one
 * shared value.
 */
package com.SolriRel.roster.common.constants;

public class MccCloudResponse {
    public static final String VLD = "VLD";
    /**
     * This is the same string as EXP_LONGTIME, so comparing a value against these two cannot tell
     * them apart.
     */
    public static final String VLD_LONGTIME = "999";
    public static final String VLD_TODAY = "000";
    public static final String REG_OK = "REG_OK";
    public static final String RST_OK = "RST_OK";
    public static final String IDFAIL = "IDFAIL";
    public static final String ANFAIL = "ANFAIL";
    public static final String NNFAIL = "NNFAIL";
    public static final String CSFAIL = "CSFAIL";
    public static final String AN_NOT = "AN_NOT";
    public static final String ID_NOT = "ID_NOT";
    public static final String EXP = "EXP";
    public static final String EXP_LONGTIME = "999";

    public static final String IAP_OK = "IAP_OK";

    /**
     * Unlike the other codes, this one ends with an exclamation mark, which an exact comparison
     * must include.
     */
    public static final String ERROR = "ERROR!";
}
