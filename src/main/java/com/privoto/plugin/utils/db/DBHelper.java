/*
 * Opens an SQLCipher-encrypted SQLite database. On first creation it makes the ixrevan_userlogin
 * table, with an autoincrement _id and username, password and time columns. Creation and upgrade
 * both then call updateTable, which runs no statements.
 */
package com.privoto.plugin.utils.db;

import android.content.Context;

import com.privoto.plugin.utils.Logger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/****使用net.sqlcipher.database.SQLiteOpenHelper*****/
	public DBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// "if not exists" makes a rerun harmless, and a failure is only logged so onCreate
			// still goes on to updateTable.
			db.execSQL("create table if not exists ixrevan_userlogin(_id integer primary key autoincrement, username String, password String, time String) ");
		} catch (Exception e) {
			 Logger.printStackTrace(e);
		}
		updateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		updateTable(db);
	}

	private void updateTable(SQLiteDatabase db) {

	}

}
