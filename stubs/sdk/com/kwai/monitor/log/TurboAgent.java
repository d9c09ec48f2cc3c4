/*
 * Stand-in for the Kuaishou ad-tracking SDK's TurboAgent (not available here).
 * It sends nothing anywhere: it only logs (android.util.Log) what it is told.
 * Only the members this app calls are present.
 */
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

public class TurboAgent {

    private static final String TAG = "TurboAgent(stand-in)";

    public static void init(TurboConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void onPageResume(Activity activity) {
        Log.i(TAG, "onPageResume " + activity.getClass().getName());
    }

    public static void onPagePause(Activity activity) {
        Log.i(TAG, "onPagePause " + activity.getClass().getName());
    }

    public static void onPay(double amount) {
        Log.i(TAG, "onPay " + amount);
    }

    public static void onRegister() {
        Log.i(TAG, "onRegister");
    }
}
