/*
 * Warns a guest account that it has no linked phone, and offers to link one now or carry on. The
 * constructor inflates the layout, sets the warning text and registers a one-time layout listener.
 * That listener sets the text again, split to fit the view's width, with coloured spans. The link
 * button pushes the phone-verification view. The other button's label and action depend on isFrom.
 * With "1", it reports the stored login result to every listener, closes the activity and checks
 * for new coupons and gift packs. With any other value, it pops back to the previous view. The
 * check stores counts and unread flags in the shared Cache and may replace the floating view with
 * a message view.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.privoto.plugin.GBSDKManager;
import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.LoginResult;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.utils.AppHelper;
import com.privoto.plugin.utils.T;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费账号关联手机.
 */
public class TouristLoginTipView extends BaseView {
    private TextView ixrevan_tv_bindphone;
    private TextView ixrevan_tv_notbindphone;
    private Activity acontext;
    private TextView ixrevan_touristtipone;
    private LoginResult loginCallBack;
    /**
     * Compared with "1" in the constructor and in onClick, so it must not be null.
     */
    private String isFrom = ""; //启动方式
    private List<IGBSDKListener> mlisteners;
    private Activity that;
    PayView payView;
    
    /**
     * 构造方法
     *
     * @param acontext
     * @param that
     * @param mlisteners
     * @param loginCallBack
     * @param isFrom
     */
    public TouristLoginTipView(Activity acontext, Activity that, List<IGBSDKListener> mlisteners,
        LoginResult loginCallBack, String isFrom) {
        this.acontext = acontext;
        this.that = that;
        this.mlisteners = mlisteners;
        this.isFrom = isFrom;
        this.loginCallBack = loginCallBack;
        content_view = LayoutInflater.from(acontext).inflate(R.layout.ixrevan_account_safe, null);
        ixrevan_touristtipone = (TextView) content_view.findViewById(R.id.ixrevan_touristtipone);
        ixrevan_tv_bindphone = (TextView) content_view.findViewById(R.id.ixrevan_tv_bindphone);
        ixrevan_tv_notbindphone = (TextView) content_view.findViewById(R.id.ixrevan_tv_notbindphone);
        SpannableString spannableString1 =
            new SpannableString(".游客账号由于未关联手机 安全性较低 ,可能造成 账号丢失 ,请尽快关联手机。");
        spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), 5, 9,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The user sees this plain text until the first layout; onGlobalLayout then replaces it
        // with the coloured version.
        ixrevan_touristtipone.setText("• 游客账号由于未关联手机 安全性较低 ,可能造成 账号丢失 ，请尽快关联手机。");
        // Splitting the text needs the view's measured width, which is only known after layout, so
        // the work waits for this listener.
        ixrevan_touristtipone.getViewTreeObserver().addOnGlobalLayoutListener(new OnTvGlobalLayoutListener());
        ixrevan_tv_bindphone.setOnClickListener(this);
        ixrevan_tv_notbindphone.setOnClickListener(this);
        // "1" gives the second button the later-option label; any other value gives it the
        // continue-recharge label. These match the two onClick paths.
        if (isFrom.equals("1")) {
            ixrevan_tv_notbindphone.setText("以后再说");
        } else {
            ixrevan_tv_notbindphone.setText("继续充值");
        }
    }
    
    /**
     * Runs on the first layout of the tip text, splits it with a "• " prefix by way of
     * AppHelper.autoSplitText, and colours two ranges of the result.
     */
    private class OnTvGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Removed first so that the setText below, which triggers another layout, does not run
            // this listener again.
            ixrevan_touristtipone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            String autoText = AppHelper.autoSplitText(ixrevan_touristtipone, "• ");
            // If the split text is empty, the unstyled text from the constructor stays in place.
            if (!TextUtils.isEmpty(autoText)) {
                SpannableString spannableString1 = new SpannableString(autoText);
                // Colours the half-open character ranges 14–19 and 26–30 of the split text. The
                // indices are fixed, so they line up only while the text before them keeps the
                // same length.
                spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), 14, 19,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), 26, 30,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ixrevan_touristtipone.setText(spannableString1);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if (ixrevan_tv_bindphone != null && ixrevan_tv_bindphone.getId() == v.getId()) { //关联手机
            BindPhoneVerifyPersonView bindPhoneVerifyPersonView =
                new BindPhoneVerifyPersonView(acontext, that, mlisteners, loginCallBack);
            BaseActivity baseActivity = (BaseActivity) acontext;
            baseActivity.pushView2Stack(bindPhoneVerifyPersonView.getContentView());
        }
        if (ixrevan_tv_notbindphone != null && ixrevan_tv_notbindphone.getId() == v.getId()) { //以后再说/继续充值
            if (isFrom.equals("1")) {
                // Every registered listener gets the same LoginResult before the activity closes.
                for (IGBSDKListener mlistener : mlisteners) {
                    mlistener.onLoginResult(loginCallBack);
                }
                acontext.finish();
                // The task starts after finish is called. It uses that, not acontext, for the
                // request and for its toasts.
                new GetCardReceiverAsyTask().execute();
            } else {
                BaseActivity baseActivity = (BaseActivity) acontext;
                baseActivity.popViewFromStack();
            }
        }
    }
    
    @Override
    public View getContentView() {
        return content_view;
    }
    
    /**
     * 获取是否有新的抵扣券，礼包
     * .
     */
    public class GetCardReceiverAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        
        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Cache.getInstance().getCache().getUid());
                jsonObject.put("c_user_id", Cache.getInstance().getCache().getCuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(that).getCardReceiver(jsonObject.toString());
        }
        
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            if (result != null && !result.isEmpty()) {
                if ("0".equals(String.valueOf(result.get("code")))) {
                    Map<String, Object> data = (Map) result.get("data");
                    String deduction_count = String.valueOf(data.get("deduction_count"));
                    String deduction_unread = String.valueOf(data.get("deduction_unread"));
                    String deduction_notify = String.valueOf(data.get("deduction_notify"));
                    String gift_count = String.valueOf(data.get("gift_count"));
                    String gift_read = String.valueOf(data.get("gift_read"));
                    Cache.getInstance().setDeductionCount(deduction_count);
                    Cache.getInstance().setGiftCount(gift_count);
                    Cache.getInstance().setDeductionUnRead(deduction_unread);
                    Cache.getInstance().setGiftUnRead(gift_read);
                    // If either unread flag is "1", the current floating view is removed and the
                    // message view is shown. It uses the cached notify time, parsed as a long,
                    // with deduction_notify as its text.
                    if (deduction_unread.equals("1") || gift_read.equals("1")) {
                        GBSDKManager.getInstance().removeFloatView();
                        long notifyTime = Long.parseLong(Cache.getInstance().getNotifytime());
                        GBSDKManager.getInstance().showMsgFLoatView(notifyTime, deduction_notify);
                    }
                } else {
                    T.showShort(that, String.valueOf(result.get("msg")));
                }
            }
        }
    }
    
}
