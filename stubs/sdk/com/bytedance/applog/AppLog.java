/*
 * Stand-in for the ByteDance AppLog SDK's AppLog (ad/install tracking, not available here).
 * It sends nothing anywhere: it only logs (android.util.Log) what it is told.
 * Only the members this app calls are present.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {

    private static final String TAG = "AppLog(stand-in)";

    public static void setEncryptAndCompress(boolean enable) {
        Log.i(TAG, "setEncryptAndCompress " + enable);
    }

    /**
     * The context is not used.
     */
    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init " + config);
    }
}
