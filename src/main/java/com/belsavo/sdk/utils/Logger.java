/*
 * Thin wrapper over android.util.Log. msg writes at debug level and error at error level, both
 * under one fixed tag.
 */
package com.belsavo.sdk.utils;

import android.content.Context;
import android.util.Log;

/**
 * Log output of the channel layer, under the tag "XQSDK". The Context of msg is not used and may
 * be null.
 */
public class Logger {

    private static final String TAG = "XQSDK";

    public static void msg(Context context, String msg) {
        // String.valueOf turns a null message into the text "null" rather than passing null on.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
