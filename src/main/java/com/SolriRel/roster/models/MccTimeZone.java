/*
 * Plain holder for five time-zone strings: code, zone, DST info, abbreviation and name. They are
 * filled by the five-argument constructor or by setters, and nothing is parsed or validated, so
 * any value, including null, is kept as given.
 */
package com.SolriRel.roster.models;

public class MccTimeZone {
    private String TZCode;
    private String TimeZone;
    private String InfoDST;
    private String ZoneAbbrev;
    private String ZoneName;

    public MccTimeZone()
    {}

    /**
     * All five arguments are strings stored in order, so a swapped pair compiles unnoticed.
     */
    public MccTimeZone(String TZCode, String timeZone, String infoDST, String zoneAbbrev, String zoneName)
    {
        this.TZCode = TZCode;
        this.TimeZone = timeZone;
        this.InfoDST = infoDST;
        this.ZoneAbbrev = zoneAbbrev;
        this.ZoneName = zoneName;
    }

    public String getTZCode() { return TZCode; }
    public void setTZCode(String TZCode) { this.TZCode = TZCode; }

    public String getTimeZone() { return TimeZone; }
    public void setTimeZone(String timeZone) { this.TimeZone = timeZone; }

    public String getInfoDST() { return InfoDST; }
    public void setInfoDST(String infoDST) { this.InfoDST = infoDST; }

    public String getZoneAbbrev() { return ZoneAbbrev; }
    public void setZoneAbbrev(String zoneAbbrev) { this.ZoneAbbrev = zoneAbbrev; }

    public String getZoneName() { return ZoneName; }
    public void setZoneName(String zoneName) { this.ZoneName = zoneName; }
}
