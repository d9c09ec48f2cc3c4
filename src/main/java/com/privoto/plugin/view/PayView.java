/*
 * Runs an online payment screen: it reads the order from the hosting activity's intent, loads a
 * usable coupon and the server's list of pay types in parallel, and lets the user switch the pay
 * type, the coupon, the help page, the binding page or the payment history. Pressing pay sends the
 * order to the server in PayAsync, whose reply either ends the payment at once when the coupon
 * covers the whole amount, or starts the native Alipay SDK or a web payment through
 * WeixinPayManager. Results come back through the Alipay handler or the success and fail
 * callbacks, which notify every registered IGBSDKListener. Success then finishes the activity and,
 * five seconds later, refreshes coupon and gift counts. The fields grant_id, off_amount and
 * payMoney are shared by the coupon task, the coupon chooser and the pay request, so the last
 * writer decides what is sent.
 */
package com.privoto.plugin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.privoto.plugin.GBSDKManager;
import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.Constants;
import com.privoto.plugin.bean.PayType;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.Response;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.ui.PayActivity;
import com.privoto.plugin.ui.weixin.Weixin;
import com.privoto.plugin.ui.weixin.WeixinPayManager;
import com.privoto.plugin.utils.AppHelper;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.Md5Util;
import com.privoto.plugin.utils.SharedPref;
import com.privoto.plugin.utils.T;
import com.belsavo.sdk.utils.SDKTools;
import com.belsavo.sdk.utils.ThreadPoolManager;
import com.belsavo.sdk.DouyinManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上的支付选择
 *
 */
public class PayView extends BaseView implements PayTypeView.OnPayItemClick, WeixinPayManager.WeixinCallBack {
    /**
     * The views are looked up in initUI and must be bound before initData or any task callback
     * touches them.
     */
    private ImageView ixrevan_iv_close, ixrevan_paytype_icon, lb_security_back;
    private RelativeLayout ixrevan_rl_unbindphone, ixrevan_default_paytype;
    private Button ixrevan_btn_pay;
    /**
     * Filled once by GetpayTypeAsyTask from the server list; the same list instance is handed to
     * PayTypeView when the user opens the chooser.
     */
    private List<PayType> payTypes;
    private TextView ixrevan_paytypename, ixrevan_tv_paymoney, ixrevan_tv_discountmoney, ixrevan_tv_payrecord, ixrevan_left_title;
    /**
     * The order fields are copied from intent extras in init and sent unchanged by PayAsync.
     * payType and payID come from whichever PayType showPayType last applied, and grant_id holds
     * the selected coupon, or an empty string when the user clears it.
     */
    private String openId, money, serverid, servername, productname, productid,
            roleid, rolename, roleLev, attach, cporderid, payType, payID, grant_id;

    /**
     * acontext is cast to PayActivity and BaseActivity in several places, so it must be one of
     * those; that is the activity passed to dialogs, toasts and the pay SDKs.
     */
    public Activity acontext, that;
    /**
     * An empty off_amount means no coupon is applied, which PayAsync checks to skip the deduction
     * branch. payMoney is the amount left after the deduction, as shown in the money field.
     */
    private String off_amount = "", payMoney;
    private List<IGBSDKListener> mlisteners;
    /**
     * Passed to payError so that the error screen can close this activity when the user goes back
     * to the game.
     */
    private BackToGameImpl backToGame = new BackToGameImpl();
    /**
     * Message id used to route the Alipay result from the worker thread to the handler below.
     */
    private static final int RQF_PAY = 1000;
    // 微信还是支付宝，微信=1，支付宝=2
    private int showType = 0;
    /**
     * Read once at construction; PayAsync asks for a QR code with generateQRCode "1" only when
     * this is false.
     */
    private boolean haveWChat;

    public PayView(Activity acontext, Activity that, List<IGBSDKListener> mlisteners) {
        // Sets the shared static flag on PayActivity; onItemClick sets it to the same value again
        // each time a pay type is picked.
        PayActivity.payFlag = 1;
        this.acontext = acontext;
        this.that = that;
        this.mlisteners = mlisteners;

        this.inflater = (LayoutInflater) acontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the hosting activity adds the view to its own stack through
        // getContentView.
        this.content_view = inflater.inflate(R.layout.ixrevan_choosepay, null);

        haveWChat = AppHelper.isWeixinAvailable(that);
        // The order is required: init must fill money before the tasks below use it, and initUI
        // must bind the views before initData sets their images and text.
        init(acontext.getIntent());
        initUI();
        initData();
        // The coupon task and the pay type task run side by side. Each writes its own fields and
        // views, so the order in which they finish doesn't change the result.
        getCanUseDeduction();
        new GetpayTypeAsyTask(money).execute();
    }

    /**
     * Returns the coupon grant id currently in use: the server's suggestion, the user's choice
     * from the coupon list, or an empty string after the coupon is cleared.
     */
    public String getGrant_id() {
        return this.grant_id;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY:
                    String resultInfo = (String) msg.obj;
                    if (null != resultInfo) {
                        // The Alipay result is read as semicolon-separated parts. From each of the
                        // first two, the text between the first "{" and the last "}" is kept, so a
                        // part like resultStatus={9000} gives "9000".
                        String[] strArray = resultInfo.split(";");
                        String resultStatus = strArray[0].substring(
                                strArray[0].indexOf("{") + 1,
                                strArray[0].lastIndexOf("}"));
                        String memo = strArray[1].substring(
                                strArray[1].indexOf("{") + 1,
                                strArray[1].lastIndexOf("}"));

                        // 9000 is the only status treated as a success; every other status goes to
                        // the shared payError flow with the current grant_id.
                        switch (Integer.parseInt(resultStatus)) {
                            case 9000:
                                // Reports the amount actually charged, payMoney after the coupon
                                // and not the full money, with the channel name "alipay".
                                DouyinManager.sdkPaySuccess(payMoney, "alipay");
                                Response response = new Response();
                                response.setCode(Constants.IXREVAN_RESULT_CODE_SUCCESS);
                                response.setMsg("支付宝支付成功");
                                for (IGBSDKListener listener : mlisteners) {
                                    listener.onPayResult(response);
                                }
                                // The refresh runs five seconds after the activity is asked to
                                // finish; the new Handler is tied to this thread's looper, so the
                                // delay is counted there.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        new GetCardReceiverAsyTask().execute();

                                    }
                                }, 5000);
                                acontext.finish();
                                break;
                            default:
                                GBSDKManager.getInstance().payError(grant_id,
                                        backToGame);
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Sets the fixed icons and the title, and creates the empty pay type list that
     * GetpayTypeAsyTask adds to.
     */
    private void initData() {
        this.ixrevan_iv_close
                .setImageResource(R.drawable.ixrevan_payhelp);
        this.lb_security_back.setImageResource(R.drawable.ixrevan_selfsecurity_cancle);
        this.ixrevan_left_title.setText("付款");
        this.payTypes = new ArrayList<PayType>();
    }

    /**
     * Binds each view from the inflated layout and routes its clicks to onClick, which tells them
     * apart by view id.
     */
    private void initUI() {
        lb_security_back = (ImageView) content_view.findViewById(R.id.lb_security_back);
        ixrevan_iv_close = (ImageView) content_view
                .findViewById(R.id.ixrevan_iv_close);

        this.ixrevan_paytype_icon = (ImageView) content_view
                .findViewById(R.id.ixrevan_paytype_icon);

        this.ixrevan_left_title = (TextView) this.content_view
                .findViewById(R.id.ixrevan_left_title);

        this.ixrevan_paytypename = (TextView) content_view
                .findViewById(R.id.ixrevan_paytypename);
        this.ixrevan_tv_paymoney = (TextView) content_view
                .findViewById(R.id.ixrevan_tv_paymoney);
        this.ixrevan_tv_discountmoney = (TextView) content_view
                .findViewById(R.id.ixrevan_tv_discountmoney);
        this.ixrevan_rl_unbindphone = (RelativeLayout) content_view
                .findViewById(R.id.ixrevan_rl_unbindphone);
        this.ixrevan_default_paytype = (RelativeLayout) content_view
                .findViewById(R.id.ixrevan_default_paytype);
        this.ixrevan_btn_pay = (Button) content_view
                .findViewById(R.id.ixrevan_btn_pay);

        this.ixrevan_tv_payrecord = (TextView) content_view
                .findViewById(R.id.ixrevan_tv_payrecord);
        lb_security_back.setOnClickListener(this);
        ixrevan_iv_close.setOnClickListener(this);
        this.ixrevan_rl_unbindphone.setOnClickListener(this);
        this.ixrevan_default_paytype.setOnClickListener(this);
        this.ixrevan_btn_pay.setOnClickListener(this);
        this.ixrevan_tv_payrecord.setOnClickListener(this);
        this.ixrevan_tv_discountmoney.setOnClickListener(this);
    }

    /**
     * A missing extra leaves its field null. money must hold a number for the coupon arithmetic
     * and the pay request, and payMoney starts equal to it until a coupon is applied.
     */
    private void init(Intent intent) {
        this.openId = intent.getStringExtra("openId");
        this.money = intent.getStringExtra("money");
        this.serverid = intent.getStringExtra("serverid");
        this.servername = intent.getStringExtra("servername");
        this.productname = intent.getStringExtra("productname");
        this.productid = intent.getStringExtra("productid");
        this.roleid = intent.getStringExtra("roleid");
        this.rolename = intent.getStringExtra("rolename");
        this.roleLev = intent.getStringExtra("rolelevel");
        this.attach = intent.getStringExtra("attach");
        this.cporderid = intent.getStringExtra("cporderid");
        this.payMoney = money;
    }

    @Override
    public View getContentView() {
        return this.content_view;
    }

    /**
     * Each branch compares the clicked view's id with one of the bound views. The casts to
     * PayActivity and BaseActivity rely on acontext being that activity.
     */
    @Override
    public void onClick(View v) {
        PayActivity payActivity = (PayActivity) acontext;
        // Back counts as a cancel: every listener gets the error code with a cancel message before
        // the activity closes.
        if (this.lb_security_back != null && this.lb_security_back.getId() == v.getId()) {
            Response response = new Response();
            response.setCode(Constants.IXREVAN_RESULT_CODE_ERROR);
            response.setMsg("支付取消");
            for (IGBSDKListener listener : mlisteners) {
                listener.onPayResult(response);
            }
            payActivity.finish();
        } else if (this.ixrevan_iv_close != null
                && this.ixrevan_iv_close.getId() == v.getId()) {
            // Opens the help page from the cached help link in a web view pushed on the activity's
            // single-view stack.
            FloatWebView floatWebView = new FloatWebView(acontext, that, null,
                    Cache.getInstance().getHtmlLink().getHelpUrl(), "帮助中心", false);
            ((BaseActivity) acontext).pushSingleView(floatWebView.getContentView());
        } else if (this.ixrevan_rl_unbindphone != null
                && this.ixrevan_rl_unbindphone.getId() == v.getId()) {
            BindPhoneVerifyPersonView bindPhoneView = new BindPhoneVerifyPersonView(
                    acontext, that, mlisteners,null);
            payActivity.pushView2Stack(bindPhoneView.getContentView());
        } else if (this.ixrevan_default_paytype != null
                && this.ixrevan_default_paytype.getId() == v.getId()) {
            // The chooser shows the list loaded from the server and calls back onItemClick, which
            // saves the picked type as the default.
            PayTypeView choosePayTypeView = new PayTypeView(acontext, that, mlisteners,
                    payTypes);
            choosePayTypeView.setOnPayItemClick(this);
            payActivity.pushView2Stack(choosePayTypeView.getContentView());
        } else if (this.ixrevan_btn_pay != null
                && this.ixrevan_btn_pay.getId() == v.getId()) {
            // showType stays 0 until showPayType has applied a type, for example while the pay
            // type request is still loading or after it failed.
            if (showType == 0) {
                T.showShort(that, "支付方式未选择");
                return;
            }
            // The button is disabled once the request starts. Only choosing a supported pay type
            // after an unsupported one turns it back on, so a later attempt needs a new PayView.
            pay();
            //控制下次点击
            this.ixrevan_btn_pay.setEnabled(false);
        } else if (this.ixrevan_tv_payrecord != null
                && this.ixrevan_tv_payrecord.getId() == v.getId()) {
            // Sets the shared static flag on PayActivity before the history view is pushed.
            PayActivity.payRecordFlag = true;
            PayRecordView payRecordView = new PayRecordView(acontext, that, mlisteners);
            payActivity.pushView2Stack(payRecordView.getContentView());
        } else if (this.ixrevan_tv_discountmoney != null
                && this.ixrevan_tv_discountmoney.getId() == v.getId()) {
            // The chooser is given the current grant_id, the full money and the current deduction,
            // so it can show the coupon now in use.
            PayCardView payCardView = new PayCardView(acontext, that,
                    mlisteners, "1", grant_id, money, off_amount);
            payCardView.setChooseCardListener(new PayCardView.ChooseCardListener() {

                @Override
                public void onChooseListener(String id, String off_amount) {
                    // Both values empty is the chooser's signal for no coupon: the deduction and
                    // grant are cleared and the full money is shown.
                    if (id.equals("") && off_amount.equals("")) {
                        payMoney = money;
                        PayView.this.off_amount = "";
                        grant_id = "";
                        ixrevan_tv_discountmoney.setText("不使用抵扣券 >");
                        ixrevan_tv_discountmoney.setVisibility(View.VISIBLE);
                        ixrevan_tv_paymoney.setText("" + money);
                    } else {
                        grant_id = id;
                        // Both amounts go through Double.toString before BigDecimal so the
                        // subtraction works on the short decimal text, not on the binary double
                        // value.
                        BigDecimal b1 = new BigDecimal(
                                Double.toString(Double.parseDouble(money)));
                        BigDecimal b2 = new BigDecimal(
                                Double.toString(Double.parseDouble(off_amount)));

                        SpannableString ss;

                        // A coupon smaller than the order lowers the price, for example money "10"
                        // and coupon "3" give payMoney "7.0". Otherwise the price becomes "0" and
                        // off_amount is capped at the order, so a coupon of "15" on "10" is
                        // recorded as "10".
                        if (b1.subtract(b2).doubleValue() > 0) {
                            ss = new SpannableString("劵已抵扣" + off_amount + "元 >");
                            payMoney = "" + b1.subtract(b2).doubleValue();
                            PayView.this.off_amount = off_amount;
                        } else {
                            ss = new SpannableString("劵已抵扣" + money + "元 >");
                            payMoney = "0";
                            PayView.this.off_amount = money;
                        }
                        // Colours the text from index 4, just after the four-character prefix, up
                        // to length minus 2, so only the amount and its currency sign are
                        // highlighted. With "劵已抵扣5元 >" (length 8) the span covers indices 4 to 6,
                        // that is "5元".
                        ss.setSpan(
                                new ForegroundColorSpan(
                                        Color.parseColor("#ff6700")), 4,
                                ss.length() - 2,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ixrevan_tv_discountmoney.setText(ss);
                        ixrevan_tv_discountmoney.setVisibility(View.VISIBLE);
                        ixrevan_tv_paymoney.setText("" + payMoney);
                    }
                }
            });
            payActivity.pushView2Stack(payCardView.getContentView());
        }
    }

    /**
     * Starts the order request. The pay button is disabled right after this call in onClick.
     */
    private void pay() {
        new PayAsync().execute();
    }

    /**
     * 根据showType选择支付方式, 微信还是支付宝，微信=1，支付宝=2
     */
    private void choosePay(Map<String, Object> map, String payType) {
        // 微信
        if (showType == Constants.PayType.WEIXIN) {
            // For the web flow, the order id, the full money, the channel name and this view as
            // callback are stored in WeixinPayManager's static fields before the URL is opened.
            // The result then arrives through success or fail.
            switch (payType) {
                case "h5_direct":
                    Weixin weixin = new Weixin();
                    weixin.setUrl(String.valueOf(map.get("weixin_res")));
                    WeixinPayManager.payId = String.valueOf(map.get("order_id"));
                    WeixinPayManager.money = money;
                    WeixinPayManager.payType = "wechat";
                    WeixinPayManager.mWeixinCallBack = this;
                    WeixinPayManager.getInstance().setActivity(that).weixinPay(weixin);

                    break;
            }
        } else if (showType == Constants.PayType.ALIPAY) {
            //app支付 支付宝
            switch (payType) {
                // official_app starts the native Alipay SDK with the order string from the server.
                // h5_direct sends the Alipay URL through the same web path as WeChat, labelled
                // "alipay". Codes that match no case start nothing.
                case "official_app":
                    this.payTask(String.valueOf(map.get("zhifubao_res")));
                    break;
                case "h5_direct":
                    Weixin weixin = new Weixin();
                    weixin.setUrl(String.valueOf(map.get("zhifubao_res")));
                    WeixinPayManager.payId = String.valueOf(map.get("order_id"));
                    WeixinPayManager.money = money;
                    WeixinPayManager.payType = "alipay";
                    WeixinPayManager.mWeixinCallBack = this;
                    WeixinPayManager.getInstance().setActivity(that).weixinPay(weixin);
                    break;
            }
        }
    }

    /**
     * Called by PayTypeView when the user picks a type; unlike the automatic choice on load, this
     * one is saved as the default for next time.
     */
    @Override
    public void onItemClick(PayType payType) {
        PayActivity.payFlag = 1;
        showPayType(payType, true);
    }

    /**
     * 支付宝支付部分
     */
    private void payTask(final String orderInfo) {

        // 展示收银台页面
        try {
            // PayTask.pay blocks until the cashier closes, so it runs on a pool thread and posts
            // its result string to the handler.
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(that);
                    String result = alipay.pay(orderInfo, true);
                    Message msg = new Message();
                    msg.what = RQF_PAY;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Asks the server for the best coupon for the full money; the result fills grant_id,
     * off_amount and the price.
     */
    private void getCanUseDeduction() {
        new GetCanUseDeductionAsyTask().execute();
    }

    public class GetCanUseDeductionAsyTask extends
            AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The request carries the cached user id and the full order amount, not payMoney.
                jsonObject.put("user_id", Cache.getInstance().getCache().getUid());
                jsonObject.put("amount", money);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return GetDataImpl.getInstance(acontext).getCanUseDeduction(
                    jsonObject.toString());
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            if (result != null && !result.isEmpty()) {
                // The server signals success with code "0", read as a string so both a number and
                // a text value match.
                if ("0".equals(String.valueOf(result.get("code")))) {
                    Map<String, Object> data = (Map<String, Object>) result
                            .get("data");
                    grant_id = String.valueOf(data.get("grant_id"));
                    off_amount = String.valueOf(data.get("off_amount"));
                    // An off_amount of "0" means no usable coupon: the coupon line is hidden and
                    // the full price shown. Any other value is parsed as a number.
                    if (!off_amount.equals("0")) {
                        // As in the chooser, a coupon larger than the order covers the order only.
                        if (Double.parseDouble(off_amount) > Double.parseDouble(money)) {
                            off_amount = money;
                        }
                        SpannableString ss = new SpannableString("劵已抵扣" + off_amount
                                + "元 >");
                        ss.setSpan(
                                new ForegroundColorSpan(Color
                                        .parseColor("#ff6700")), 4,
                                ss.length() - 2,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ixrevan_tv_discountmoney.setText(ss);
                        ixrevan_tv_discountmoney.setVisibility(View.VISIBLE);

                        BigDecimal b1 = new BigDecimal(Double.toString(Double
                                .parseDouble(money)));
                        BigDecimal b2 = new BigDecimal(Double.toString(Double
                                .parseDouble(off_amount)));
                        // Gives "0" rather than "0.0" when the coupon covers the order. For money
                        // "10" and off_amount "3", payMoney becomes "7.0".
                        if (b1.subtract(b2).doubleValue() == 0) {
                            payMoney = "0";
                        } else {
                            payMoney = String.valueOf(b1.subtract(b2)
                                    .doubleValue());
                        }
                        ixrevan_tv_paymoney.setText("" + payMoney);
                    } else {
                        ixrevan_tv_discountmoney.setVisibility(View.GONE);
                        ixrevan_tv_paymoney.setText("" + money);
                    }
                } else {
                    // On a server error the reason is only logged and the full money is shown; on
                    // a network failure the price text is left as it is.
                    Logger.msg(String.valueOf(result.get("msg")));
                    ixrevan_tv_paymoney.setText("" + money);
                }
            } else {
                Logger.msg("网络请求失败请重试");
            }
        }
    }

    /**
     * 支付是否成功了
     */
    @Override
    public void success() {
        // Called by WeixinPayManager when a web payment reports success; it follows the same steps
        // as Alipay status 9000 but without reporting the amount.
        Response response = new Response();
        response.setCode(Constants.IXREVAN_RESULT_CODE_SUCCESS);
        response.setMsg("支付宝支付成功");
        for (IGBSDKListener listener : mlisteners) {
            listener.onPayResult(response);
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                new GetCardReceiverAsyTask().execute();

            }
        }, 5000);
        acontext.finish();
    }

    @Override
    public void fail() {
        // A failed web payment opens the shared error flow; backToGame closes this activity if the
        // user leaves from there.
        GBSDKManager.getInstance().payError(grant_id, backToGame);
    }

    /**
     * Loads the user's coupon and gift counts after a payment, so the floating notice can show new
     * items.
     */
    public class GetCardReceiverAsyTask extends
            AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Cache.getInstance().getCache().getUid());
                jsonObject.put("c_user_id", Cache.getInstance().getCache().getCuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return GetDataImpl.getInstance(acontext).getCardReceiver(
                    jsonObject.toString());
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            // Closes any open dialog first, even though this task opens none itself.
            DialogUtil.dismissDialog();
            BaseActivity baseActivity = (BaseActivity) acontext;
            if (result != null && !result.isEmpty()) {
                if ("0".equals(String.valueOf(result.get("code")))) {
                    Map<String, Object> data = (Map<String, Object>) result
                            .get("data");
                    String deduction_count = String.valueOf(data
                            .get("deduction_count"));
                    String deduction_unread = String.valueOf(data
                            .get("deduction_unread"));
                    String deduction_notify = String.valueOf(data
                            .get("deduction_notify"));
                    String gift_count = String.valueOf(data.get("gift_count"));
                    String gift_read = String.valueOf(data.get("gift_read"));
                    // The counts are cached as returned, including the text "null" when a key is
                    // missing, because of String.valueOf.
                    Cache.getInstance().setDeductionCount(deduction_count);
                    Cache.getInstance().setGiftCount(gift_count);
                    // A value of "1" in either flag replaces the floating view with a message
                    // view. The delay comes from the cached notify time, which must parse as a
                    // long.
                    if (deduction_unread.equals("1") || gift_read.equals("1")) {
                        GBSDKManager.getInstance().removeFloatView();
                        GBSDKManager
                                .getInstance()
                                .showMsgFLoatView(
                                        Long.parseLong(Cache.getInstance()
                                                .getNotifytime()),
                                        deduction_notify);
                    }
                } else {
                    Logger.msg(String.valueOf(result.get("msg")));
                }
            } else {
                Logger.msg("网络请求失败请重试");
            }
            // Pops the top view of the activity's stack on every outcome, success, server error or
            // network failure.
            baseActivity.popViewFromStack();
        }
    }

    /**
     * Applies the first pay type in the list without saving it, used when no default is stored or
     * the stored one is absent; an empty or null list leaves nothing selected.
     */
    private void noCachePay(List<PayType> paytypes) {
        if (paytypes == null || paytypes.isEmpty()) {
            return;
        }

        for (PayType payType : paytypes) {
            showPayType(payType, false);
            break;
        }
    }

    /**
     * Every path that changes the selection comes through here, so payType, payID and showType
     * always describe the same PayType.
     */
    private void showPayType(PayType payType, boolean saveAsDefault) {
        // When saveAsDefault is true, the show type is also saved as the default. The icon, name and
        // fields update in either case.
        if (saveAsDefault) {
            // Only the show type number is stored, so on the next load the first server entry with
            // that number is picked.
            SharedPref.getInstance(acontext).putInt("Default_Paytype_New",
                    payType.getShowType());
        }

        this.payType = payType.getCode();
        this.payID = payType.getPayID();
        // A supported type chosen after an unsupported one turns the pay button back on.
        if (this.showType != Constants.PayType.WEIXIN && this.showType != Constants.PayType.ALIPAY) {
            ixrevan_btn_pay.setEnabled(true);
        }
        // Assigned before the switch so that an unknown show type is stored too, which keeps the
        // button check above working on the next call.
        this.showType = payType.getShowType();
        switch (payType.getShowType()) {
            case Constants.PayType.WEIXIN: // 微信
                ixrevan_paytype_icon.setImageResource(R.drawable.ixrevan_weixinpay);
                break;
            case Constants.PayType.ALIPAY:
                ixrevan_paytype_icon.setImageResource(R.drawable.ixrevan_zfbpay);
                break;
            default:
                // Only the two known show types get an icon; any other value clears it, asks the
                // user to upgrade the SDK and disables the pay button.
                ixrevan_paytype_icon.setImageDrawable(null);
                T.showShort(that, "请升级最新版本SDK");
                ixrevan_btn_pay.setEnabled(false);
                break;
        }

        // The server's display name is shown whatever the type, including for unknown ones.
        ixrevan_paytypename.setText(payType.getShowname());
    }

    public class GetpayTypeAsyTask extends
            AsyncTask<Void, Void, Map<String, Object>> {
        String sMoney;

        public GetpayTypeAsyTask(String money) {
            sMoney = "0.00";
            try {
                double num = Double.parseDouble(money);
                DecimalFormat df = new DecimalFormat("######0.00");
                sMoney = df.format(num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog is shown on the UI thread before the request and closed first
            // thing in onPostExecute.
            DialogUtil.showDialog(that, "数据请求中");
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            return GetDataImpl.getInstance(acontext).getPayTypeNew(
                    jsonObject.toString());
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            if (result != null && !result.isEmpty()) {
                if ("0".equals(String.valueOf(result.get("code")))) {
                    // Each entry becomes a PayType. show_type must parse as an int, and missing
                    // text keys become the string "null".
                    List<Map<String, Object>> payTypeList = (List<Map<String, Object>>) result
                            .get("data");
                    if (payTypeList != null && !payTypeList.isEmpty()) {
                        for (Map<String, Object> payTypeMap2 : payTypeList) {
                            PayType payTypeTemp = new PayType();
                            payTypeTemp.setCode(String.valueOf(payTypeMap2
                                    .get("code")));
                            payTypeTemp.setShowType(Integer
                                    .parseInt(String.valueOf(payTypeMap2
                                            .get("show_type"))));
                            payTypeTemp.setShowname(String.valueOf(payTypeMap2
                                    .get("show_name")));

                            payTypeTemp.setPayID(String.valueOf(payTypeMap2
                                    .get("objId")));
                            payTypes.add(payTypeTemp);
                        }

                        // This local showType shadows the field; it is the stored default, where 0
                        // means nothing has been saved yet.
                        int showType = SharedPref
                                .getInstance(acontext)
                                .getInt("Default_Paytype_New", 0);
                        if (showType == 0) {
                            noCachePay(payTypes);
                        } else {
                            // 优先使用上次保存的支付方式，找不到时使用第一个
                            boolean found = false;
                            // The first entry whose show type matches the saved default is applied
                            // without saving again; with no match, noCachePay applies the first
                            // entry.
                            for (PayType payType : payTypes) {
                                if (showType == payType.getShowType()) {
                                    showPayType(payType, false);
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                noCachePay(payTypes);
                            }
                        }
                    }
                } else {
                    // The server's message is shown to the user, and the pay type stays
                    // unselected, so pressing pay only warns that no method is chosen.
                    T.showShort(that,
                            String.valueOf(result.get("msg")));
                }
            } else {
                T.showShort(that, "网络请求失败请重试");
            }
        }
    }

    /**
     * Closes the payment activity when the error screen reports that the user went back to the
     * game.
     */
    class BackToGameImpl implements PayErrorView.OnBackToGameListener {
        @Override
        public void backToGame() {
            acontext.finish();
        }
    }

    /**
     * Sends the order, the chosen pay type, the coupon and device details to the server, then
     * starts the matching payment or ends the order when nothing is left to pay.
     */
    private class PayAsync extends AsyncTask<Void, Void, Map<String, Object>> {
        private String ua;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user agent is read in onPreExecute, on the UI thread, and kept for the
            // background request.
            ua = SDKTools.getUserUa(acontext.getApplicationContext());
            DialogUtil.showDialog(that, "正在加载中...");
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("openId", openId);
                obj.put("c_user_id", Cache.getInstance().getCache().getCuid());
                obj.put("appid", Cache.getInstance().getAppid());
                // pay_type and pay_only carry the code and id of the selected PayType; amount is
                // the full money, and the coupon is sent separately as grant_id and
                // deduction_amount.
                obj.put("pay_type", payType);
                obj.put("pay_only", payID);
                obj.put("amount", money);
                obj.put("cp_order_id", cporderid);
                obj.put("role_id", roleid);
                obj.put("role_name", rolename);
                obj.put("server_id", serverid);
                obj.put("server_name", servername);
                obj.put("product_name", productname);
                obj.put("product_id", productid);
                obj.put("attach", attach);
                obj.put("grant_id", grant_id);
                obj.put("deduction_amount", off_amount);
                obj.put("lev", roleLev);
                // "0" tells the server WeChat is installed and "1" asks for a QR code instead.
                obj.put("generateQRCode", haveWChat ? "0" : "1");
                // The Android id is read through Settings.System with the Settings.Secure key
                // name.
                String android_id = Settings.System.getString(acontext.getApplicationContext()
                                .getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // 设备信息及oaid、UA支付参数
                obj.put("OS", "0");
                obj.put("ANDROIDID", android_id);
                obj.put("MODEL", android.os.Build.MODEL);
                obj.put("ANDROIDVERSION", Build.VERSION.SDK_INT);
                obj.put("UA", ua);
                String oaid = AppHelper.getOAID(acontext);
                // With no OAID both fields are sent as empty strings; otherwise the raw value is
                // sent with its MD5 hash.
                if (TextUtils.isEmpty(oaid)) {
                    obj.put("OAID", "");
                    obj.put("OAID_MD5", "");
                } else {
                    obj.put("OAID", oaid);
                    obj.put("OAID_MD5", Md5Util.md5(oaid));
                }

                return GetDataImpl.getInstance(acontext)
                        .pay(obj.toString());
            } catch (Exception e) {
                // Any failure while building or sending the request yields null, which
                // onPostExecute reports as a network failure.
                Logger.printStackTrace(e);
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            DialogUtil.dismissDialog();
            if (result != null && !result.isEmpty()) {
                if ("0".equals(String.valueOf(result.get("code")))) {
                    Map<String, Object> data = (Map<String, Object>) result
                            .get("data");

                    // With no coupon applied, the payment channel always comes from thirdPayType
                    // in the reply.
                    if (off_amount.equals("")) {
                        String payType = String.valueOf(data.get("thirdPayType"));
                        choosePay(data, payType);
                    } else {
                        // With a coupon, a remaining amount of zero means the order was paid in
                        // full by the coupon: for money "10" and off_amount "10" success is
                        // reported directly, and no third-party payment starts.
                        double b = Double.parseDouble(money)
                                - Double.parseDouble(off_amount);
                        if (b == 0) {
                            Response response = new Response();
                            response.setCode(Constants.IXREVAN_RESULT_CODE_SUCCESS);
                            response.setMsg("支付成功");
                            for (IGBSDKListener listener : mlisteners) {
                                listener.onPayResult(response);
                            }
                            ((BaseActivity) acontext).popViewFromStack();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    new GetCardReceiverAsyTask().execute();

                                }
                            }, 5000);
                        } else {
                            // A coupon that leaves a balance still goes through the channel chosen
                            // by the server.
                            String payType = String.valueOf(data.get("thirdPayType"));
                            choosePay(data, payType);
                        }
                    }

                } else {
                    // The server's error message is shown. The pay button stays disabled, as
                    // explained in onClick.
                    T.showShort(that, String.valueOf(result.get("msg")));
                }
            } else {
                T.showShort(that, "网络请求失败请重试");
            }

        }
    }

}
