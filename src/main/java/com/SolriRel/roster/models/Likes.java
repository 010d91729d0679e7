/*
 * Holds an id and a name through plain getters and setters, with no checks on either value.
 */
package com.SolriRel.roster.models;

/**
 * An interest that a profile can pick.
 */
public class Likes {
    /**
     * Zero until setId is called; the name stays null until setName.
     */
    private int mId;
    private String mName;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
