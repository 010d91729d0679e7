package com.SolriRel.roster.models;

import java.util.ArrayList;

/**
 * The events of a time window, and the window in epoch seconds.
 */
public class EventFilter {
    private int mStartTime;
    private int mEndTime;
    private ArrayList<Long> mListEventId;

    public int getStartTime() {
        return mStartTime;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
    }

    public void setListEventId(ArrayList<Long> listEventId) {
        mListEventId = listEventId;
    }
}
