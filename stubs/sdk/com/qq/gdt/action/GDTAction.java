/*
 * Stand-in for the Tencent GDT user-action SDK's GDTAction (ad tracking, not available here).
 * It sends nothing anywhere: it only logs (android.util.Log) what it is told (the app key is not
 * logged). Only the members this app calls are present.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {

    private static final String TAG = "GDTAction(stand-in)";

    public static void init(Context context, String userActionSetId, String appSecretKey, ChannelType channelType,
                            String channelId) {
        Log.i(TAG, "init userActionSetId=" + userActionSetId + ", channelType=" + channelType
                + ", channelId=" + channelId);
    }

    public static void start() {
        Log.i(TAG, "start");
    }

    public static void logAction(String actionType) {
        Log.i(TAG, "logAction " + actionType);
    }
}
