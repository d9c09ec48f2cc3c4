/*
 * Keeps app settings in one Android SharedPreferences file behind a process-wide singleton, with
 * typed put and get calls plus remove, contains and clear. The first getInstance call opens the
 * file named by SP_NAME through the application context. It caches both the preferences and one
 * shared editor in static fields. Every write then goes through that editor and is committed with
 * apply, which saves to disk asynchronously.
 */
package com.privoto.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharedPereferences统一管理
 */
public class SharedPref implements ICache {
    /**
     * File name that the constructor reads once, so init only changes which file is used if it
     * runs before the first getInstance call.
     */
    private static String SP_NAME = "config";
    private static SharedPref instance;
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    public void init(String name){
        if(!TextUtils.isEmpty(name)){
            SP_NAME = name;
        }
    }

    private SharedPref(Context context) {
        // The application context is used so the cached preferences never hold on to an Activity
        // passed in as context.
        sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static SharedPref getInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from building two instances.
        if (null == instance) {
            synchronized (SharedPref.class) {
                if (null == instance) {
                    instance = new SharedPref(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void put(String key, Object object) {

    }

    @Override
    public Object get(String key) {
        return null;
    }

    @Override
    public void remove(String key) {
            editor.remove(key);
            editor.apply();
    }

    @Override
    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    @Override
    public void clear() {
        editor.clear().apply();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Each getter returns defValue when the key is absent.
     */
    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    /**
     * The Long is unboxed, so passing null throws NullPointerException before anything is written.
     */
    public void putLong(String key, Long value) {
        editor.putLong(key, value);
        editor.apply();
    }

    public long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    public void putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }
}
