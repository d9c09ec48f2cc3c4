/*
 * Stand-in for the Tencent GDT user-action SDK's ActionUtils (ad tracking, not available here).
 * It sends nothing anywhere: it only logs (android.util.Log) the events it is told.
 * Only the members this app calls are present.
 */
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {

    private static final String TAG = "ActionUtils(stand-in)";

    public static void onPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                  String paymentChannel, String currency, int value, boolean isSuccess) {
        Log.i(TAG, "onPurchase type=" + contentType + ", name=" + contentName + ", id=" + contentId
                + ", number=" + contentNumber + ", channel=" + paymentChannel + ", currency=" + currency
                + ", value=" + value + ", success=" + isSuccess);
    }

    public static void onRegister(String method, boolean isSuccess) {
        Log.i(TAG, "onRegister method=" + method + ", success=" + isSuccess);
    }
}
