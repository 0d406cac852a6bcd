/*
 * Opens userlogin.db through SQLiteOpenHelper and creates its single table the first time the
 * database is used.
 */
package com.pelnefen.game.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of saved accounts: the userlogin(username, password) table of UserLoginStore.
 */
public class LoginDbHelper extends SQLiteOpenHelper {

    public LoginDbHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, "userlogin.db", factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first made; the table has no key, so this code does
        // not stop duplicate rows.
        db.execSQL("create table userlogin(username text, password text)");
    }

    /**
     * An upgrade does nothing, so a higher version number leaves the table as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
