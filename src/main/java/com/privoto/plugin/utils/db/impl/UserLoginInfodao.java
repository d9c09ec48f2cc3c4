/*
 * Saves and reads login records, each holding a username, password and time, in the encrypted
 * database through a singleton object. Every method opens the database via DBHelper with the same
 * fixed passphrase and runs one query or parameterized statement. It then closes the database
 * before returning, so no connection stays open between calls. Lookups, updates and deletes match
 * rows by username. Reads return UserInfo objects.
 */
package com.privoto.plugin.utils.db.impl;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.privoto.plugin.bean.UserInfo;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class UserLoginInfodao {
	public static final String TABLENAME = "ixrevan_userlogin";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String TIME = "time";
	/****************使用加密数据库 *******************/
	private DBHelper dbHelper = null;
	private static UserLoginInfodao userlogininfodao;

	private UserLoginInfodao(Context context) {
		// The SQLCipher native libraries must be loaded before any database is opened. This runs
		// only once because the singleton is built only once.
		SQLiteDatabase.loadLibs(context);
		// With version fixed at 1, onUpgrade only runs once this number is raised.
		dbHelper = new DBHelper(context, "ixrevan_userlogin_bmp.db", 1);
	}

	/**
	 * Double-checked locking; the Context of the first call is the one the database keeps.
	 */
	public static UserLoginInfodao getInstance(Context context) {
		if (userlogininfodao == null) {
			synchronized (UserLoginInfodao.class) {
				if (userlogininfodao == null) {
					userlogininfodao = new UserLoginInfodao(context);
				}
			}
		}
		return userlogininfodao;
	}

	/**
	 * Rows come back newest-inserted first because _id autoincrements. The list is empty when the
	 * table has no rows and null only when the database did not open.
	 */
	public List<UserInfo> getUserLoginInfo() {
		List<UserInfo> userList = null;
		// SQLCipher derives the key from this passphrase, so every open must pass the same string
		// or the existing file cannot be decrypted.
		SQLiteDatabase db = dbHelper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		if (db.isOpen()) {
			String sql = "select * from " + TABLENAME + " order by _id desc ";
			Cursor cursor = db.rawQuery(sql, null);
			userList = new ArrayList<UserInfo>();
			while (cursor.moveToNext()) {
				UserInfo info = new UserInfo();
				info.setUsername(cursor.getString(cursor
						.getColumnIndex(USERNAME)));
				info.setPassword(cursor.getString(cursor
						.getColumnIndex(PASSWORD)));
				info.setTime(cursor.getString(cursor
						.getColumnIndex(TIME)));
				userList.add(info);
			}
			cursor.close();
		}
		db.close();
		return userList;
	}

	/**
	 * Inserts without checking for the username, so two saves for one name leave two rows;
	 * findUserLoginInfoByName tells whether to insert or update.
	 */
	public void saveUserLoginInfo(String userName, String pwd , String time) {
        Logger.msg("saveUserLoginInfo userName =" + userName);
        // Formatting a throwaway Throwable logs the current call stack, showing which caller
        // triggered the save.
        Logger.msg(Log.getStackTraceString(new Throwable()));
		SQLiteDatabase db = dbHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		if (db.isOpen()) {
			db.execSQL(
					" insert into "
							+ TABLENAME
							+ "(username,password,time) values(?, ?, ?)",
					new Object[] { userName, pwd , time });
		}
		db.close();
	}

	public void deleteUserLoginByName(String userName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		if (db.isOpen()) {
			String sql = "delete from " + TABLENAME
					+ " where username = ? ";
			db.execSQL(sql, new Object[] { userName });

		}
		db.close();
	}

	/**
	 * Sets the password and time on every row with this username; nothing changes if no row
	 * matches.
	 */
	public void updateUserLoginByName(String pwd, String userName , String time) {
        Logger.msg("updateUserLoginByName userName =" + userName);
        Logger.msg(Log.getStackTraceString(new Throwable()));
		SQLiteDatabase db = dbHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		if (db.isOpen()) {
			String sql = "update " + TABLENAME + " set password = ? ,time= ? where username = ? ";
			db.execSQL(sql, new Object[] { pwd , time , userName });
		}
		db.close();
	}

	/**
	 * Renames the account: rows whose username equals userName get username set to account and a
	 * new time. The argument order time, account, userName matches the placeholders.
	 */
	public void updateUserLoginByAccount(String account, String time , String userName) {
        Logger.msg("updateUserLoginByAccount userName =" + account  + ",pwd =" + null);
        Logger.msg(Log.getStackTraceString(new Throwable()));
		SQLiteDatabase db = dbHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		if (db.isOpen()) {
			String sql = "update " + TABLENAME + " set time= ?,username = ?  where username = ? ";
			db.execSQL(sql, new Object[] { time , account, userName });
		}
		db.close();
	}

	/**
	 * When the table is empty the returned UserInfo has no fields set.
	 */
	public UserInfo getUserInfoLast() {
		UserInfo user = new UserInfo();
		SQLiteDatabase db = dbHelper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		if (db.isOpen()) {
			// time is compared as text, so this finds the latest row only when all stored times
			// share one fixed-width format such as yyyy-MM-dd kk:mm:ss.
			String sql = "select * from " + TABLENAME + " order by time desc limit 1 ";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				user.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
				user.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
				user.setTime(cursor.getString(cursor
						.getColumnIndex(TIME)));
			}
			cursor.close();
		}
		db.close();
		return user;
	}

	public boolean findUserLoginInfoByName(String userName) {
		boolean isExist = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
		if (db.isOpen()) {
			String sql = " select * from " + TABLENAME
					+ " where username = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { userName });
			// moveToNext is true only when at least one row matched.
			isExist = cursor.moveToNext();
			cursor.close();
		}
		db.close();
		return isExist;
	}

}
