/*
 * Holds one country row of the airfield database as plain fields; no value is checked or
 * converted.
 */
package com.SolriRel.roster.models;

/**
 * A country of the airfield database.
 */
public class CountryGeo {
    /**
     * The int key of the row; together with getISO_3166 and getCountryName, it is one of only
     * three fields this class lets callers read back.
     */
    private int mCountryCode;
    private String mISO_3166;
    private String mISO_Long;
    /**
     * An int, so the leading zeros of a three-digit ISO 3166 numeric code are not kept; the text
     * code is held in mISO_3166.
     */
    private int mISO_Numeric;
    private String mCountryName;
    private String mCapital;
    private String mContinent;
    /**
     * Kept as one string exactly as given; nothing in this class splits or parses it.
     */
    private String mNeighbours;
    private String mTld;
    private String mCurrencyCode;
    private String mCurrencyName;
    /**
     * Kept as text, so any leading zeros or signs in the value stay as they were set.
     */
    private String mPrefixPhone;
    private String mPrefixICAO;
    private String mRegAC;

    public int getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(int countryCode) {
        mCountryCode = countryCode;
    }

    public String getISO_3166() {
        return mISO_3166;
    }

    public void setISO_3166(String iSO_3166) {
        mISO_3166 = iSO_3166;
    }

    public void setISO_Long(String iSO_Long) {
        mISO_Long = iSO_Long;
    }

    public void setISO_Numeric(int iSO_Numeric) {
        mISO_Numeric = iSO_Numeric;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    public void setCapital(String capital) {
        mCapital = capital;
    }

    public void setContinent(String continent) {
        mContinent = continent;
    }

    public void setNeighbours(String neighbours) {
        mNeighbours = neighbours;
    }

    public void setTld(String tld) {
        mTld = tld;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public void setCurrencyName(String currencyName) {
        mCurrencyName = currencyName;
    }

    public void setPrefixPhone(String prefixPhone) {
        mPrefixPhone = prefixPhone;
    }

    public void setPrefixICAO(String prefixICAO) {
        mPrefixICAO = prefixICAO;
    }

    public void setRegAC(String regAC) {
        mRegAC = regAC;
    }
}
