/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase (its native library
 * cannot load here). It hands every call on to a plain android.database.sqlite.SQLiteDatabase.
 * The data is NOT encrypted: the password given to SQLiteOpenHelper is accepted and not used.
 * Only the members this app calls are present.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

    /** Type of the SQLiteOpenHelper constructor's factory argument; the app passes null. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; this stand-in has none to load. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    /**
     * Closing any wrapper closes the single database that the Android helper caches.
     */
    public void close() {
        db.close();
    }
}
