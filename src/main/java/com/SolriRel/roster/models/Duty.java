/*
 * Holds one duty row as plain fields with paired getters and setters. Nothing is checked or
 * derived: for example, mDuration is not recomputed from the sign-in and sign-out times, and the
 * text times are never parsed into the integer ones.
 */
package com.SolriRel.roster.models;

import java.util.Date;

/**
 * A duty of the old roster database (mccRosterDB), times as "HH:mm" and minutes.
 */
public class Duty {
    /** SignIn or SignOut when the duty has none. */
    public static final int DEFAUT_VALUE = -1;

    /**
     * mID and mEventId are separate long ids; setting one never changes the other.
     */
    private long mID;
    private long mEventId;
    private int mDutyType;
    /**
     * Stored and returned by reference, so a caller that changes the Date also changes this duty's
     * date.
     */
    private Date mDate;
    private String mFlightNumber;
    /**
     * mFrom and mUntil stay as the given text, such as "HH:mm"; nothing here parses them or checks
     * them against mSignIn and mSignOut.
     */
    private String mFrom;
    private String mUntil;
    private String mDepCode;
    private String mArrCode;
    private String mInfo;
    private String mDescription;
    private String mActivity;
    /**
     * An int field starts at 0, not DEFAUT_VALUE, so a duty with no sign-in reads as -1 only after
     * setSignIn(DEFAUT_VALUE) is called; until then, 0 cannot be told apart from a time of 0
     * minutes.
     */
    private int mSignIn;
    private int mSignOut;
    /**
     * The three offsets are kept as raw ints, and this class never applies them to any time.
     */
    private int mStartOffset;
    private int mEndOffset;
    private int mBaseOffset;
    /**
     * Set on its own; changing mSignIn or mSignOut leaves it unchanged.
     */
    private int mDuration;

    public long getID() {
        return mID;
    }

    public void setID(long iD) {
        mID = iD;
    }

    public long getEventId() {
        return mEventId;
    }

    public void setEventId(long eventId) {
        mEventId = eventId;
    }

    public int getDutyType() {
        return mDutyType;
    }

    public void setDutyType(int dutyType) {
        mDutyType = dutyType;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public String getFlightNumber() {
        return mFlightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        mFlightNumber = flightNumber;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public String getUntil() {
        return mUntil;
    }

    public void setUntil(String until) {
        mUntil = until;
    }

    public String getDepCode() {
        return mDepCode;
    }

    public void setDepCode(String depCode) {
        mDepCode = depCode;
    }

    public String getArrCode() {
        return mArrCode;
    }

    public void setArrCode(String arrCode) {
        mArrCode = arrCode;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getActivity() {
        return mActivity;
    }

    public void setActivity(String activity) {
        mActivity = activity;
    }

    public int getSignIn() {
        return mSignIn;
    }

    public void setSignIn(int signIn) {
        mSignIn = signIn;
    }

    public int getSignOut() {
        return mSignOut;
    }

    public void setSignOut(int signOut) {
        mSignOut = signOut;
    }

    public int getStartOffset() {
        return mStartOffset;
    }

    public void setStartOffset(int startOffset) {
        mStartOffset = startOffset;
    }

    public int getEndOffset() {
        return mEndOffset;
    }

    public void setEndOffset(int endOffset) {
        mEndOffset = endOffset;
    }

    public int getBaseOffset() {
        return mBaseOffset;
    }

    public void setBaseOffset(int baseOffset) {
        mBaseOffset = baseOffset;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }
}
