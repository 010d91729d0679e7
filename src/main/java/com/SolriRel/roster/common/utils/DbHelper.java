/*
 * Opens the roster SQLite database, which SQLiteAssetHelper copies from packaged assets under
 * DATABASE_NAME the first time it is opened.
 */
package com.SolriRel.roster.common.utils;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * roster database
 *
 */
public class DbHelper extends SQLiteAssetHelper {
    
    public static final String DATABASE_NAME = "mccRosterDB.sqlite";
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
