/*
 * Holds one crew member of a duty as plain fields with paired getters and setters; no value is
 * checked, so nulls pass straight through.
 */
package com.SolriRel.roster.models;

import java.util.Date;

/**
 * A crew member flying a duty of the old roster database.
 */
public class Crew {
    private String mActivity;
    /**
     * The Date object is stored and returned by reference, so changing it elsewhere also changes
     * this crew member's date.
     */
    private Date mDate;
    private String mCOBSameCrewType;
    private String mRegency;
    private String mNameMember;

    public String getActivity() {
        return mActivity;
    }

    public void setActivity(String activity) {
        mActivity = activity;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public String getCOBSameCrewType() {
        return mCOBSameCrewType;
    }

    public void setCOBSameCrewType(String cOBSameCrewType) {
        mCOBSameCrewType = cOBSameCrewType;
    }

    public String getRegency() {
        return mRegency;
    }

    public void setRegency(String regency) {
        mRegency = regency;
    }

    public String getNameMember() {
        return mNameMember;
    }

    public void setNameMember(String nameMember) {
        mNameMember = nameMember;
    }
}
