/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), a billing service that is not
 * available here. pay() takes no money and opens no cashier: it answers at once that the user
 * cancelled (resultStatus 6001), which the app reads as not paid. Only a test may change the answer,
 * through setResultForTest; main code never calls it. Only the members this app calls are present.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String TAG = "PayTask(stand-in)";

    /** Alipay's "user cancelled" result: not paid. */
    public static final String RESULT_USER_CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    private static volatile String result = RESULT_USER_CANCELLED;

    /**
     * The activity is not kept, while the real PayTask uses it to open its cashier.
     */
    public PayTask(Activity activity) {
    }

    /** Blocking in the real SDK; here it returns the unpaid answer (or the one a test set). */
    public String pay(String orderInfo, boolean showLoading) {
        String answer = result;
        Log.i(TAG, "pay(orderInfo length " + (orderInfo == null ? 0 : orderInfo.length())
                + ", showLoading " + showLoading + ") -> " + answer);
        return answer;
    }

    /**
     * FOR TESTS ONLY: sets the raw string that pay() returns from now on (null included).
     * Restore with setResultForTest(RESULT_USER_CANCELLED). Main code must not call this.
     */
    public static void setResultForTest(String rawResult) {
        result = rawResult;
    }
}
