package com.SolriRel.roster.models;

/**
 * A duty designator code as the Other, Norwegian and Jet2 rosters write it.
 */
public class DutyDesignator {
    private String mOther;
    private String mNorwegian;
    private String mJet2;

    public DutyDesignator(String other, String norwegian, String jet2) {
        mOther = other;
        mNorwegian = norwegian;
        mJet2 = jet2;
    }
}
