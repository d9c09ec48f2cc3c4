/*
 * Opens a payment URL in an external app and, when the host activity resumes afterwards, asks the
 * server for the order's final status. weixinPay marks a payment as in flight with a static flag
 * and a shared-preference tag. The next onResume then starts QueryOrderAsyTask, which posts payId
 * and the cached user id to queryFinalOrder. On a non-success answer, reload schedules another
 * query 10 seconds later. The third unsuccessful answer reports failure through mWeixinCallBack
 * and finishes the activity, while a paid order is reported to DouyinManager and the callback.
 * setActivity must be called first, because every step uses that activity.
 */
package com.privoto.plugin.ui.weixin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.SharedPref;
import com.privoto.plugin.utils.T;
import com.belsavo.sdk.DouyinManager;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayManager {

    /**
     * order_status value that counts as paid; the status is compared as a string, so a numeric 1
     * in the response also matches through String.valueOf.
     */
    private static final String WEIXIN_PAY_SUCCESS = "1";
    public static WeixinCallBack mWeixinCallBack;
    /**
     * Held weakly, so the manager, together with its activity and attempt count, can be collected
     * once no caller keeps a strong reference; getInstance then builds a fresh one.
     */
    private static WeakReference<WeixinPayManager> instance = null;

    public static String payId;
    public static String payType;
    public static String money;

    private Activity that;

    private static Handler mHandler = new Handler();
    private static final long TIME_OUT = 10 * 1000;

    /**
     * Set by weixinPay and cleared by the next onResume, so only the first resume after a launch
     * can start a query.
     */
    private static boolean flag = false;

    public static WeixinPayManager getInstance() {
        // The check is repeated inside the class lock so two threads racing here do not both
        // install a new manager.
        if (instance == null || instance.get() == null) {
            synchronized (WeixinPayManager.class) {
                if (instance == null || instance.get() == null) {
                    instance = new WeakReference<>(new WeixinPayManager());
                }
            }
        }
        return instance.get();
    }

    public interface WeixinCallBack {
        void success();

        void fail();
    }

    /**
     * Uses the same preference key as WeixinWapActivity, so both payment flows read and write one
     * shared flag.
     */
    private void setWeixinPayTag(boolean flag) {
        SharedPref.getInstance(that).putBoolean("x_q_weixin_pay_tag", flag);
    }

    private boolean getWeixinPayTag(boolean flag) {
        return SharedPref.getInstance(that).getBoolean("x_q_weixin_pay_tag", flag);
    }


    public WeixinPayManager setActivity(Activity that) {
        this.that = that;
        return this;
    }

    public WeixinPayManager weixinPay(Weixin weixin) {
        if (weixin != null && !TextUtils.isEmpty(weixin.getUrl())) {
            // Clears the tag so the resume after the payment app returns is allowed to start a
            // query.
            setWeixinPayTag(false);
            flag = true;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(weixin.getUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            that.startActivity(intent);
            return this;
        }
        T.showShort(that, "支付数据有误！");
        return this;
    }

    /**
     * Number of answered status queries; it is only ever incremented, so the limit of three counts
     * across every query this instance runs.
     */
    private int total = 0;

    /**
     * The delayed task reads the static payId when it fires, not when it is scheduled.
     */
    private void reload() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new QueryOrderAsyTask(that, payId).execute();
            }
        }, TIME_OUT);
    }

    class QueryOrderAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Activity mContext;
        private String payId;

        public QueryOrderAsyTask(Activity mContext, String payId) {
            this.mContext = mContext;
            this.payId = payId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first query shows the loading dialog; retries keep the same dialog on
            // screen.
            if (total == 0) {
                DialogUtil.showLoadingDialog(mContext, "正在查询支付状态中");
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject object = new JSONObject();
            try {
                object.put("order_id", payId);
                // An empty user id is sent when no session is cached.
                object.put("c_user_id", Cache.getInstance().getCache() == null ? "" : Cache.getInstance().getCache().getCuid());
            } catch (JSONException e) {
                Logger.msg(Log.getStackTraceString(e));
            }
            return GetDataImpl.getInstance(mContext).queryFinalOrder(object.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> objectMap) {
            // Starting from 0, answers 1 and 2 that are not a paid order schedule a retry, and
            // answer 3 reports failure, so at most three queries run about 10 seconds apart.
            total++;
            if (total > 2) {
                DialogUtil.dismissLoadingDialog();
            }
            // Any code other than the string "0" counts as an unsuccessful answer and goes through
            // the same retry-or-fail rule.
            if (!("0".equals(objectMap.get("code")))) {
                if (total > 2) {
                    DialogUtil.dismissLoadingDialog();
                    T.showLong(mContext, "支付失败");
                    if (mWeixinCallBack != null) {
                        mWeixinCallBack.fail();
                    }
                    if (mContext != null && !mContext.isFinishing()) {
                        mContext.finish();
                    }
                } else {
                    reload();
                }
                return;
            }
            Map<String, Object> data = (Map<String, Object>) objectMap.get("data");
            if (data != null && !data.isEmpty()) {
                String orderStatus = String.valueOf(data.get("order_status"));
                if (WEIXIN_PAY_SUCCESS.equals(orderStatus)) {
                    DialogUtil.dismissLoadingDialog();
                    T.showLong(that, "支付成功");
                    DouyinManager.sdkPaySuccess(money,payType);
                    if (mWeixinCallBack != null) {
                        mWeixinCallBack.success();
                    }
                    if (mContext != null && !mContext.isFinishing()) {
                        mContext.finish();
                    }
                    // Resets the tag once the payment is confirmed.
                    setWeixinPayTag(false);
                } else {
                    if (total > 2) {
                        DialogUtil.dismissLoadingDialog();
                        T.showLong(mContext, "支付失败");
                        if (mWeixinCallBack != null) {
                            mWeixinCallBack.fail();
                        }
                        if (mContext != null && !mContext.isFinishing()) {
                            mContext.finish();
                        }
                    } else {
                        reload();
                    }
                }
            } else {
                if (total > 2) {
                    DialogUtil.dismissLoadingDialog();
                    T.showLong(mContext, "支付失败");
                    if (mWeixinCallBack != null) {
                        mWeixinCallBack.fail();
                    }
                    if (mContext != null && !mContext.isFinishing()) {
                        mContext.finish();
                    }
                } else {
                    reload();
                }
            }
        }
    }

    public void onResume() {
        if (flag){
            flag = false;
            // A true tag means a query was already started for this payment, so a repeated resume
            // returns without querying.
            if (getWeixinPayTag(false)) {
                return;
            }
            // Set before the query starts, so a resume that arrives while it runs is turned away.
            setWeixinPayTag(true);

            Log.e("llllllllll", "onResume: ");
            new QueryOrderAsyTask(that, payId).execute();
        }
    }
}
