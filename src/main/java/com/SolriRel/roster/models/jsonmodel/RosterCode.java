package com.SolriRel.roster.models.jsonmodel;

/**
 * A roster code of the company and what it means; sorted by code.
 */
public class RosterCode implements Comparable<RosterCode> {
    private String mCode;
    private String mDefinition;

    public RosterCode(String code, String definition) {
        mCode = code;
        mDefinition = definition;
    }

    public String getCode() {
        return mCode;
    }

    public String getDefinition() {
        return mDefinition;
    }

    @Override
    public int compareTo(RosterCode other) {
        return mCode.compareToIgnoreCase(other.mCode);
    }
}
