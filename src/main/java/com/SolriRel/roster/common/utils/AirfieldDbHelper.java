/*
 * Opens the airfield SQLite database, which SQLiteAssetHelper copies from the app's packaged
 * assets under DATABASE_NAME on first open, at schema version 1.
 */
package com.SolriRel.roster.common.utils;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Airfield database
 *
 */
public class AirfieldDbHelper extends SQLiteAssetHelper {
    
    public static final String DATABASE_NAME = "airfieldDB.sqlite";
    private static final int DATABASE_VERSION = 1;

    public AirfieldDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
