/*
 * Opens the user SQLite database, which SQLiteAssetHelper copies from the app's packaged assets
 * under DATABASE_NAME when it is first opened, at version 1.
 */
package com.SolriRel.roster.common.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * user database
 *
 */
public class DbUserHelper extends SQLiteAssetHelper {

    public static final String DATABASE_NAME = "user.sqlite";
    private static final int DATABASE_VERSION = 1;

    private SQLiteDatabase db;

    public DbUserHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

}
