/*
 * Holds one airfield row as plain fields with getters and setters; nothing is checked or
 * converted, so each value comes back exactly as it was set.
 */
package com.SolriRel.roster.models;

/**
 * An airfield of the airfield database; latitude and longitude packed as LocationUtils reads them.
 */
public class Airfield {
    private int mAFCode;
    /**
     * The ICAO and IATA codes are separate strings, and either stays null if it is never set.
     */
    private String mAFICAO;
    private String mAFIATA;
    private String mAFName;
    /**
     * A packed int, not degrees: LocationUtils.getLatitudeFloat turns it into degrees, as SunCalc
     * does before its trigonometry, and mLongitude goes through getLongitudeFloat the same way.
     */
    private int mLatitude;
    private int mLongitude;
    private int mElevationFT;
    private int mAFCat;
    private int mTZCode;
    private int mAFCountry;
    private String mCity;

    /**
     * mAFCode, mElevationFT and mAFCat can be set, but this class has no getter for them.
     */
    public void setAFCode(int aFCode) {
        mAFCode = aFCode;
    }

    public String getAFICAO() {
        return mAFICAO;
    }

    public void setAFICAO(String aFICAO) {
        mAFICAO = aFICAO;
    }

    public String getAFIATA() {
        return mAFIATA;
    }

    public void setAFIATA(String aFIATA) {
        mAFIATA = aFIATA;
    }

    public String getAFName() {
        return mAFName;
    }

    public void setAFName(String aFName) {
        mAFName = aFName;
    }

    public int getLatitude() {
        return mLatitude;
    }

    /**
     * Spelled setLatitute; callers must use that name, while the getter is getLatitude.
     */
    public void setLatitute(int latitude) {
        mLatitude = latitude;
    }

    public int getLongitude() {
        return mLongitude;
    }

    public void setLongitude(int longitude) {
        mLongitude = longitude;
    }

    public void setElevationFT(int elevationFT) {
        mElevationFT = elevationFT;
    }

    public void setAFCat(int aFCat) {
        mAFCat = aFCat;
    }

    public int getTZCode() {
        return mTZCode;
    }

    public void setTZCode(int tZCode) {
        mTZCode = tZCode;
    }

    public int getAFCountry() {
        return mAFCountry;
    }

    public void setAFCountry(int aFCountry) {
        mAFCountry = aFCountry;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }
}
