/*
 * Writes debug and error lines to Logcat under one fixed tag. The static isDebug flag gates every
 * call, so nothing is printed until the flag is switched on.
 */
package com.privoto.plugin.utils;

import android.util.Log;

/**
 * 插件日志。isDebug 由 PluginManager.init 设置，为 false 时不输出。
 */
public class Logger {

    private static final String TAG = "ixrevan";

    public static boolean isDebug = false;

    public static void msg(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void printStackTrace(Throwable e) {
        if (isDebug && e != null) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }
}
