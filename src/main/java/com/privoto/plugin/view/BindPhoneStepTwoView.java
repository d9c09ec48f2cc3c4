/*
 * Shows the second step of linking a phone, where the user sets a 6–12 character password. The
 * password is MD5-hashed and sent, with the phone number from the Cache singleton, to the server's
 * reset-password call on a background task. On success it sets the preistourist flag to false,
 * stores or updates the phone and password in the local login-info store, passes the held login
 * result to every listener, starts a card-receiver query and finishes the host activity. The close
 * icon skips the password but still delivers the login result and starts the same query. That
 * query writes deduction and gift counts into Cache and can swap the floating view for a message
 * view.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.plugin.GBSDKManager;
import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.LoginResult;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.Md5Util;
import com.privoto.plugin.utils.SharedPref;
import com.privoto.plugin.utils.T;
import com.privoto.plugin.utils.db.impl.UserLoginInfodao;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述 绑定手机第二步
 */
public class BindPhoneStepTwoView extends BaseView {
    private Button lb_bindphone_next;
    private ImageView lb_security_back, ixrevan_iv_close;
    /**
     * Host activity: cast to BaseActivity to pop the view stack or finish, and used as the Context
     * for inflation, preferences and GetDataImpl.
     */
    private Activity acontext;
    /**
     * Activity used for the progress dialog, toasts, the login-info DAO and the card-receiver
     * request.
     */
    private Activity that;
    private ResetPassAsyTask resetPassAsyTask;
    private EditText ixrevan_et_resetpass;
    private List<IGBSDKListener> mlisteners;
    /**
     * When null, neither the close path nor the success path notifies listeners or starts
     * GetCardReceiverAsyTask.
     */
    private LoginResult loginCallBack;
    private TextView ixrevan_left_title;
    private ImageView ixrevan_iv_watch;
    /**
     * Starts false, so the first tap on the eye icon switches the field to visible text.
     */
    private boolean isPasswordShown;

    /**
     * <p>
     * 构造方法 及时初始化ui，数据
     *
     * @param acontext
     */
    public BindPhoneStepTwoView(Activity acontext, Activity that, List<IGBSDKListener> mlisteners, LoginResult loginCallBack) {
        this.acontext = acontext;
        this.that = that;
        this.mlisteners = mlisteners;
        this.loginCallBack = loginCallBack;
        this.inflater = (LayoutInflater) acontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.content_view = inflater.inflate(
                R.layout.ixrevan_bindphone_steptwo, null);
        initUI();
        // 初始化数据
        initData();
    }

    private void initData() {
        ixrevan_left_title.setText("关联手机");


    }

    private void initUI() {
        lb_bindphone_next = (Button) content_view
                .findViewById(R.id.lb_bindphone_next);
        ixrevan_et_resetpass = (EditText) content_view.findViewById(R.id.ixrevan_et_resetpass);
        lb_security_back = (ImageView) content_view
                .findViewById(R.id.lb_security_back);
        ixrevan_iv_close = (ImageView) content_view
                .findViewById(R.id.ixrevan_iv_close);
        ixrevan_left_title = (TextView) content_view.findViewById(R.id.ixrevan_left_title);
        ixrevan_iv_watch = (ImageView) content_view.findViewById(R.id.ixrevan_iv_watch);
        lb_bindphone_next.setOnClickListener(this);
        lb_security_back.setOnClickListener(this);
        ixrevan_iv_close.setOnClickListener(this);
        ixrevan_iv_watch.setOnClickListener(this);
        ixrevan_et_resetpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changes only the button's look: 6 or more raw characters gets the dark style.
                // The button stays clickable either way, and onClick checks the length again on
                // trimmed text.
                if (s.toString().length() > 5) {
                    lb_bindphone_next.setBackgroundResource(R.drawable.ixrevan_dark_button_selector);
                } else {
                    lb_bindphone_next.setBackgroundResource(R.drawable.ixrevan_bindphone_btnbg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * 得到显示View
     */
    public View getContentView() {
        return content_view;
    }

    @Override
    public void onClick(View v) {
        if (lb_bindphone_next != null && lb_bindphone_next.getId() == v.getId()) {
            // 创建一个dialog
            if ((ixrevan_et_resetpass.getText().toString().trim().length() > 5) && (ixrevan_et_resetpass.getText().toString().trim().length() < 13)) {
                // The trimmed length must be 6 to 12: "abcde" (5) or a 13-character string only
                // shows the length toast. The dialog opened here is dismissed in
                // ResetPassAsyTask.onPostExecute.
                DialogUtil.showDialog(that, "设置密码");
                resetPassword(ixrevan_et_resetpass.getText().toString().trim());
            } else {
                T.showShort(that, "密码长度需6~12位");

            }
        }

        // Returns to the previous view on the host's stack without sending anything.
        if (lb_security_back != null && lb_security_back.getId() == v.getId()) {
            ((BaseActivity) acontext).popViewFromStack();
        }
        // Closing still reports the pending login result, so the caller gets a result even though
        // no phone was linked.
        if (ixrevan_iv_close != null && ixrevan_iv_close.getId() == v.getId()) {
            if (loginCallBack != null) {
                for (IGBSDKListener mlistener : mlisteners) {
                    mlistener.onLoginResult(loginCallBack);
                }
                new GetCardReceiverAsyTask().execute();
            }
            ((BaseActivity) acontext).finish();
        }
        // Swapping the transformation method turns masking on or off without changing the text
        // itself.
        if (ixrevan_iv_watch != null && v.getId() == ixrevan_iv_watch.getId()) {
            if (!isPasswordShown) {
                //设置EditText文本为可见的
                ixrevan_iv_watch.setImageResource(R.drawable.ixrevan_bindphone_isshow);
                ixrevan_et_resetpass.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
            } else {
                ixrevan_iv_watch.setImageResource(R.drawable.ixrevan_switch_password_off);
                //设置EditText文本为隐藏的
                ixrevan_et_resetpass.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
            }
            // The flag is flipped after the icon and transformation are applied, so it always
            // describes the state now on screen.
            isPasswordShown = !isPasswordShown;
            ixrevan_et_resetpass.postInvalidate();
            //切换后将EditText光标置于末尾
            CharSequence charSequence = ixrevan_et_resetpass.getText();
            // The text is normally Spannable, so the cursor is put after the last character once
            // the display mode changes.
            if (charSequence instanceof Spannable) {
                Spannable spanText = (Spannable) charSequence;
                Selection.setSelection(spanText, charSequence.length());
            }
        }

    }

    /**
     * 重置密码
     */
    private void resetPassword(String s) {
        // A new task is built on each valid click, because an AsyncTask instance can be executed
        // only once.
        resetPassAsyTask = new ResetPassAsyTask(s);
        resetPassAsyTask.execute();
    }

    /**
     * Runs the password request off the UI thread and applies the result on the UI thread.
     */
    public class ResetPassAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private String pwd;

        public ResetPassAsyTask(String s) {
            this.pwd = s;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject object = new JSONObject();

            try {
                object.put("phone", Cache.getInstance().getCache().getPhone());
                // Strings of 13 or more characters would be sent unchanged, but onClick passes at
                // most 12, so the password sent from here is always hashed.
                if (pwd.length() < 13) {
                    pwd = Md5Util.md5(pwd);
                }
                object.put("login_pwd", pwd);
            } catch (JSONException e) {
                // If a put fails, the request is still sent with whatever fields were already
                // added.
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).resetPassWord(object.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            // A null or empty map is treated as a network failure; the view stays open so the user
            // can retry.
            if (result == null || result.isEmpty()) {
                T.showShort(that, "网络请求失败请重试");
            } else {
                // Comparing through String.valueOf matches both a numeric 0 and the string "0"
                // from the parsed response.
                if ("0".equals(String.valueOf(result.get("code")))) {
                    T.showShort(that, "关联成功!下次登陆请使用手机号进行登陆");
                    SharedPref.getInstance(acontext).putBoolean("preistourist", false);
                    // Stores by phone number, updating the existing row or inserting a new one.
                    // The two DAO calls take their arguments in different orders: update uses
                    // (password, phone, time) and save uses (phone, password, time).
                    if (UserLoginInfodao.getInstance(that).findUserLoginInfoByName(Cache.getInstance().getCache().getPhone())) {
                        // Reads the field again after the request, trimmed in the same way as the
                        // value that was sent.
                        UserLoginInfodao.getInstance(that).updateUserLoginByName(ixrevan_et_resetpass.getText().toString().trim(),
                                Cache.getInstance().getCache().getPhone(), String.valueOf(System.currentTimeMillis()));
                    } else {
                        UserLoginInfodao.getInstance(that).saveUserLoginInfo(Cache.getInstance().getCache().getPhone(),
                                ixrevan_et_resetpass.getText().toString().trim(), String.valueOf(System.currentTimeMillis()));
                    }
                    if (loginCallBack != null) {
                        for (IGBSDKListener mlistener : mlisteners) {
                            mlistener.onLoginResult(loginCallBack);
                        }
                        new GetCardReceiverAsyTask().execute();
                    }
                    ((BaseActivity) acontext).finish();
                } else {
                    // Any non-zero code shows the server's msg and keeps this view open.
                    T.showShort(that, String.valueOf(result.get("msg")));
                }
            }
        }

    }

    /**
     * Sends the cached uid and cuid to the card-receiver endpoint. On code 0 it copies deduction
     * and gift counts and unread flags into Cache.
     */
    public class GetCardReceiverAsyTask extends
            AsyncTask<Void, Void, Map<String, Object>> {
        public GetCardReceiverAsyTask() {
        }

        @Override
        protected Map<String, Object> doInBackground(
                Void... params) {
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", Cache.getInstance().getCache().getUid());
                json.put("c_user_id", Cache.getInstance().getCache().getCuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(that)
                    .getCardReceiver(json.toString());
        }

        @Override
        protected void onPostExecute(
                Map<String, Object> result) {
            // Dismisses any dialog still shown through DialogUtil; an empty or null result is then
            // ignored without a message.
            DialogUtil.dismissDialog();
            if (result == null || result.isEmpty()) {

            } else {
                if ("0".equals(String.valueOf(result.get("code")))) {
                    // Expects "data" to be a nested Map; each value is turned into a string, so a
                    // missing key becomes "null".
                    Map<String, Object> dataMap = (Map<String, Object>) result.get("data");
                    String deduction_count = String.valueOf(dataMap.get("deduction_count"));
                    String deduction_unread = String.valueOf(dataMap.get("deduction_unread"));
                    String deduction_notify = String.valueOf(dataMap.get("deduction_notify"));
                    String gift_count = String.valueOf(dataMap.get("gift_count"));
                    String gift_read = String.valueOf(dataMap.get("gift_read"));
                    Cache.getInstance().setDeductionCount(deduction_count);
                    Cache.getInstance().setGiftCount(gift_count);
                    Cache.getInstance().setDeductionUnRead(deduction_unread);
                    Cache.getInstance().setGiftUnRead(gift_read);

                    // If either unread flag is "1", the floating view is removed and replaced by a
                    // message view, using the notify time stored as a string in Cache and parsed
                    // as a long.
                    if (deduction_unread.equals("1") || gift_read.equals("1")) {
                        GBSDKManager.getInstance().removeFloatView();
                        long notifytime = Long.parseLong(Cache.getInstance().getNotifytime());
                        GBSDKManager.getInstance().showMsgFLoatView(notifytime, deduction_notify);
                    }
                } else {
                    T.showShort(
                            that,
                            String.valueOf(result.get("msg")));
                }
            }
        }
    }

}
