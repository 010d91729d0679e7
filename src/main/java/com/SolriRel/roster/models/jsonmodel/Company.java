/*
 * Holds one airline's details as strings and derives two values from them: whether extranet login
 * is switched on, and the base of the login URL. Objects can be filled through the full
 * constructor or the empty constructor plus setters. The auto-login accessors read and write the
 * showCode field, not a field of their own name.
 */
package com.SolriRel.roster.models.jsonmodel;

import android.text.TextUtils;

public class Company {
    private String companyID;
    private String name;
    private String ICAO;
    private String IATA;
    private String controller;
    private String loginURL;
    private String showCode;
    private String translate;
    private String extranetLogin;

    // Getter Methods
    public boolean isExtranetLogin() {
        // Null or empty gives false before equals is reached, so only the exact text "1" counts as
        // on.
        return !TextUtils.isEmpty(extranetLogin)
                && extranetLogin.equals("1");
    }
    public String getLoginLink() {
        return loginURL != null ? loginURL.substring(0,
                loginURL.lastIndexOf("/") + 1) : "";
    }
    public Company() {
    }

    /**
     * extranetLogin is not among the parameters, so it stays null here and isExtranetLogin returns
     * false for objects built this way.
     */
    public Company(String companyID, String companyName, String ICAO, String IATA, String controller, String loginURL, String autoLogin, String translate) {
        this.companyID = companyID;
        this.name = companyName;
        this.ICAO = ICAO;
        this.IATA = IATA;
        this.controller = controller;
        this.loginURL = loginURL;
        this.showCode = autoLogin;
        this.translate = translate;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getCompanyName() {
        return name;
    }

    public void setCompanyName(String companyName) {
        this.name = companyName;
    }

    public String getICAO() {
        return ICAO;
    }

    public void setICAO(String ICAO) {
        this.ICAO = ICAO;
    }

    public String getIATA() {
        return IATA;
    }

    public void setIATA(String IATA) {
        this.IATA = IATA;
    }

    public String getController() {
        return controller;
    }

    public void setController(String controller) {
        this.controller = controller;
    }

    public String getLoginURL() {
        return loginURL;
    }

    public void setLoginURL(String loginURL) {
        this.loginURL = loginURL;
    }

    public String getAutoLogin() {
        return showCode;
    }

    public void setAutoLogin(String autoLogin) {
        this.showCode = autoLogin;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }
}
