/*
 * Stand-in for the ByteDance AppLog SDK's GameReportHelper (game event tracking, not available here).
 * It sends nothing anywhere: it only logs (android.util.Log) the events it is told.
 * Only the members this app calls are present.
 */
package com.bytedance.applog.game;

import android.util.Log;

public class GameReportHelper {

    private static final String TAG = "GameReportHelper(stand-in)";

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i(TAG, "onEventPurchase type=" + contentType + ", name=" + contentName + ", id=" + contentId
                + ", number=" + contentNumber + ", channel=" + paymentChannel + ", currency=" + currency
                + ", success=" + isSuccess + ", amount=" + currencyAmount);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i(TAG, "onEventRegister method=" + method + ", success=" + isSuccess);
    }
}
