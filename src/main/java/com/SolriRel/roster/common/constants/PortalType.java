/*
 * Maps each portal kind to the short upper-case string that identifies it.
 */
package com.SolriRel.roster.common.constants;

public class PortalType {
    public static final String SABRE_CWP = "CWP";
    public static final String MERLOT = "MERLOT";
    public static final String CREWLINK = "CREWLINK";
    public static final String AIMS = "AIMS";
    public static final String CREW_DOCK = "CREWDOCK";
    public static final String NET_LINE = "NET";
    public static final String CREWTRAC = "CREWTRAC";
    public static final String CREWPORTAL = "CREWPORTAL";
    public static final String EMAESTRO = "EMAESTRO";
    public static final String FOIP = "FOIP";
    public static final String CREWCONNEX = "CREWCONNEX";
    /**
     * The value differs from the constant's name, as it also does for SABRE_CWP and NET_LINE, so
     * code that compares strings must use the value.
     */
    public static final String OPSMAN = "IDPS";
}
