/*
 * Opens the static SQLite database, which SQLiteAssetHelper copies from packaged assets under
 * DATABASE_NAME on first open, at schema version 1.
 */
package com.SolriRel.roster.common.utils;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * static database
 *
 */
public class DbStaticHelper extends SQLiteAssetHelper {

    public static final String DATABASE_NAME = "static.sqlite";
    private static final int DATABASE_VERSION = 1;

    public DbStaticHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

}
