package com.renvora.creditBorrow.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database of the credit-borrow screens: the user's contacts gathered for the credit
 * application. deleteAll empties it when the user logs out.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "credit_borrow.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_CONTACTS = "contacts";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Removes every row of the user's local data.
     */
    public void deleteAll() {
        getWritableDatabase().delete(TABLE_CONTACTS, null, null);
    }
}
