/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteOpenHelper (its native library
 * cannot load here). It wraps an android.database.sqlite.SQLiteOpenHelper: opening, creating and
 * upgrading the database file are done by Android, and onCreate/onUpgrade reach the subclass with
 * the stand-in SQLiteDatabase. The password is accepted and NOT used: the file is not encrypted.
 * Only the members this app calls are present.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** password is not used (no encryption in this stand-in). */
    public SQLiteDatabase getWritableDatabase(String password) {
        // Each call returns a new wrapper around the Android helper's cached database, so two
        // calls give different objects over one connection, where SQLCipher's helper hands back
        // the same object.
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    /** password is not used (no encryption in this stand-in). */
    public SQLiteDatabase getReadableDatabase(String password) {
        return new SQLiteDatabase(helper.getReadableDatabase());
    }
}
