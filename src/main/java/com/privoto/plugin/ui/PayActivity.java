/*
 * Hosts the payment flow. On creation it stacks the pay view, and it stacks a tourist login tip on
 * top when the stored "preistourist" flag is true or absent. Back presses pop views; when the last
 * view goes and payFlag is 1, every listener gets a cancellation result. onActivityResult reads
 * the "resultCode" extra: "success" notifies listeners, schedules a coupon-unread query and
 * finishes, while anything else passes the pay view's grant id to the SDK manager's error flow.
 * onDestroy clears the static Weixin callback and pay id.
 */
package com.privoto.plugin.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.privoto.plugin.GBSDKManager;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.Constants;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.Response;
import com.privoto.plugin.ui.weixin.WeixinPayManager;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.SharedPref;
import com.privoto.plugin.utils.T;
import com.privoto.plugin.view.PayErrorView;
import com.privoto.plugin.view.PayView;
import com.privoto.plugin.view.TouristLoginTipView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {

    /**
     * Static list that callers assign before launching; both result paths iterate it directly, so
     * it must be set before back or a result arrives.
     */
    public static List<IGBSDKListener> listeners;
    /**
     * Only the value 1 makes leaving by the back key report a cancelled payment; the default -1
     * reports nothing.
     */
    public static int payFlag = -1;
    public static boolean payRecordFlag = false;

    PayView payView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        payView = new PayView(this, that, listeners);
        pushView2Stack(payView.getContentView());
        // The default true means a missing preference is treated as a tourist, so the tip is
        // shown.
        if (SharedPref.getInstance(this).getBoolean("preistourist", true)) {
            LoginActivity.flag = 1;
            pushView2Stack(new TouristLoginTipView(this, that, listeners,null,"2").getContentView());
        }
    }

    @Override
    public void onBackPressed() {
        // With the tip over the pay view, the first back press pops only the tip and the pay view
        // stays.
        if (mStackView.size() > 1) {
            popViewFromStack();
        } else {
            popViewFromStack();
            if (1 == payFlag) {
                Response response = new Response();

                response.setCode(Constants.IXREVAN_RESULT_CODE_ERROR);
                response.setMsg("支付取消");

                for (IGBSDKListener listener : listeners) {
                    listener.onPayResult(response);
                }
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // A result without an intent is ignored, so no listener is notified and the error flow
        // does not start.
        if (data == null) {
            return;
        }
        String resultMsg = data.getExtras().getString("resultCode");
        // The match ignores case, so "SUCCESS" also counts; a null, empty or other value takes the
        // error branch.
        if (!TextUtils.isEmpty(resultMsg) && resultMsg.equalsIgnoreCase("success")) {
            T.showShort(that, "微信支付成功");

            Response response = new Response();
            response.setMsg("微信支付成功");
            response.setCode(Constants.IXREVAN_RESULT_CODE_SUCCESS);
            for (IGBSDKListener listener : listeners) {
                listener.onPayResult(response);
            }
            // The Handler binds to the main looper, so the query runs 5000 ms later, after
            // finish() below has already run.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GetCardReceiverAsyTask().execute();
                }
            }, 5000);
            super.onActivityResult(requestCode, resultCode, data);
            finish();
        } else {
            // The grant id comes from the pay view, and the backToGame callback closes this
            // activity.
            GBSDKManager.getInstance().payError(payView.getGrant_id(), new PayErrorView.OnBackToGameListener() {
                @Override
                public void backToGame() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //下面这部分是微信支付所necessary
        WeixinPayManager.getInstance().setActivity(that).onResume();
    }


    /**
     * 查询账号绑定的优惠券是否有未读
     */
    public class GetCardReceiverAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(Void... arg0) {
            // The body carries the cached user_id and c_user_id; a JSONException is only printed,
            // and whatever fields were added are still sent.
            JSONObject obj = new JSONObject();
            try {
                obj.put("user_id", Cache.getInstance().getCache().getUid());
                obj.put("c_user_id", Cache.getInstance().getCache().getCuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs off the main thread and returns the parsed reply map for onPostExecute.
            return GetDataImpl.getInstance(PayActivity.this).getCardReceiver(obj.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            if (result != null && !result.isEmpty()) {
                String resultcode = String.valueOf(result.get("code"));
                // String.valueOf makes a numeric 0 and the string "0" both match; a missing code
                // becomes "null" and only its msg is logged.
                if ("0".equals(resultcode)) {
                    Map<String, Object> receiver = (Map<String, Object>) result.get("data");
                    String deduction_count = String.valueOf(receiver.get("deduction_count"));
                    String deduction_unread = String.valueOf(receiver.get("deduction_unread"));
                    String deduction_notify = String.valueOf(receiver.get("deduction_notify"));
                    String gift_count = String.valueOf(receiver.get("gift_count"));
                    String gift_read = String.valueOf(receiver.get("gift_read"));
                    Cache.getInstance().setDeductionCount(deduction_count);
                    Cache.getInstance().setGiftCount(gift_count);
                    // Either unread flag equal to "1" replaces the float view with a message float
                    // view; the cached notify time must be a numeric string for Long.parseLong.
                    if (deduction_unread.equals("1") || gift_read.equals("1")) {
                        GBSDKManager.getInstance().removeFloatView();
                        GBSDKManager.getInstance().showMsgFLoatView(Long.parseLong(Cache.getInstance().getNotifytime()), deduction_notify);
                    }
                } else {
                    Logger.msg(String.valueOf(result.get("msg")));
                }
            } else {
                Logger.msg("网络请求失败请重试");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so a later payment does not see this activity's callback or pay id.
        WeixinPayManager.mWeixinCallBack = null;
        WeixinPayManager.payId = "";
    }
}
