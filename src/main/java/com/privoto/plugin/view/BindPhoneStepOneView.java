/*
 * Handles the first step of attaching a phone number to the logged-in account. The user enters a
 * number, requests a verification code, then submits the number and code together with the name
 * and ID card passed into the constructor. Taps go through onClick to AsyncTask subclasses: each
 * builds a JSON request in doInBackground and reacts to the reply in onPostExecute on the UI
 * thread. A successful bind starts a fresh login with the credentials the server returns, which
 * replaces the shared Cache user and pushes the step-two view onto the host BaseActivity's stack.
 * Closing instead reports the stored login result to every listener and fetches card and gift
 * counters, while most unexpected login answers end the process.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privoto.plugin.GBSDKManager;
import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.UserInfo;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.Configs;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.LoginResult;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.ui.MySelfCenterActivity;
import com.privoto.plugin.utils.AppHelper;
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
 * 类描述：用户绑定手机-步骤一
 */

public class BindPhoneStepOneView extends BaseView {

    /**
     * Listeners that receive onLoginResult when the close button is pressed; they are also handed
     * on to the next view after a successful login.
     */
    private List<IGBSDKListener> mlisteners;
    /**
     * acontext must be a BaseActivity, because back, close and the login success path cast it to
     * pop, finish or push views; that is the activity used for dialogs and toasts.
     */
    private Activity acontext;
    private Activity that;
    private ImageView lb_security_back;
    private ImageView ixrevan_iv_close;
    private TextView ixrevan_left_title;
    private EditText ixrevan_et_phone;
    private EditText ixrevan_et_numcode;
    private TextView ixrevan_tv_getnum;
    private TextView welcomeTv;
    private Button lb_bindphone_next;
    private ImageView ixrevan_iv_input_delete;

    /**
     * Name and ID card from the caller; BindPhoneAsyTask sends them unchanged as name and id_card
     * with the bind request.
     */
    private String name;
    private String cardId;

    /**
     * An AsyncTask instance can execute only once, so each request creates a new instance and
     * these fields keep the latest one.
     */
    private GetNumberAsyTask getNumberAsyTask;
    private BindPhoneAsyTask bindPhoneAsyTask;
    private UserLoginAsyTask loginTask;

    /**
     * Result of the earlier login; when null, closing skips notifying listeners and the counter
     * request and only finishes the activity.
     */
    private LoginResult loginCallBack;


    public BindPhoneStepOneView(Activity ac, Activity activity, List<IGBSDKListener> l, LoginResult loginCallBack, String name, String cardId) {
        super();
        this.acontext = ac;
        this.that = activity;
        this.name = name;
        this.cardId = cardId;
        this.mlisteners = l;
        this.loginCallBack = loginCallBack;

        //视图
        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent and returned from getContentView, so the host activity
        // decides where the view is placed.
        content_view = inflater.inflate(R.layout.ixrevan_bindphone_stepone, null);
        initUI();
        initData();

    }

    private void initData() {
        ixrevan_left_title.setText("关联手机");
    }

    /**
     * Must run after the layout is inflated; every clickable widget gets this view as its
     * listener, so all taps land in onClick.
     */
    private void initUI() {
        lb_security_back = (ImageView) content_view.findViewById(R.id.lb_security_back);
        ixrevan_iv_close = (ImageView) content_view.findViewById(R.id.ixrevan_iv_close);
        ixrevan_left_title = (TextView) content_view.findViewById(R.id.ixrevan_left_title);
        ixrevan_et_phone = (EditText) content_view.findViewById(R.id.ixrevan_et_phone);
        ixrevan_et_numcode = (EditText) content_view.findViewById(R.id.ixrevan_et_numcode);
        ixrevan_tv_getnum = (TextView) content_view.findViewById(R.id.ixrevan_tv_getnum);
        lb_bindphone_next = (Button) content_view.findViewById(R.id.lb_bindphone_next);
        welcomeTv = (TextView) content_view.findViewById(R.id.lb_tv_userlogin);
        ixrevan_iv_input_delete = (ImageView) content_view.findViewById(R.id.ixrevan_iv_input_delete);

        lb_security_back.setOnClickListener(this);
        ixrevan_iv_close.setOnClickListener(this);
        ixrevan_tv_getnum.setOnClickListener(this);
        lb_bindphone_next.setOnClickListener(this);
        ixrevan_iv_input_delete.setOnClickListener(this);

        ixrevan_et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only while the phone field holds at least one character;
                // deleting the last digit hides it again.
                if (s.toString().length() > 0) {
                    ixrevan_iv_input_delete.setVisibility(View.VISIBLE);
                } else {
                    ixrevan_iv_input_delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    @Override
    public void onClick(View v) {
        // Each widget is tested by id in its own if, so the handler compares the tapped view
        // against every button in turn.
        if (lb_security_back != null && lb_security_back.getId() == v.getId()) {
            ((BaseActivity) acontext).popViewFromStack();
        }
        if (ixrevan_tv_getnum != null && ixrevan_tv_getnum.getId() == v.getId()) {
            String phone = ixrevan_et_phone.getText().toString().trim();
            if (AppHelper.isMobile(phone)) {
                DialogUtil.showDialog(that, "获取验证码");
                getNumber(phone);
                // The countdown starts when the request is sent, not when it answers, so the
                // button stays locked even if the code request fails.
                time.start();
            } else {
                T.showShort(that, "请输入正确的手机号");
            }
        }
        if (lb_bindphone_next != null && lb_bindphone_next.getId() == v.getId()) {
            String phone = ixrevan_et_phone.getText().toString().trim();
            String code = ixrevan_et_numcode.getText().toString();
            // The phone is trimmed before AppHelper.isMobile checks it, while the code is taken
            // untrimmed and only has to be non-empty.
            if (AppHelper.isMobile(phone) && code.length() > 0) {
                DialogUtil.showDialog(that, "绑定手机");
                bindPhoneAsyTask(phone, code);
            } else {
                T.showShort(that, "请输入手机号和验证码");
            }
        }

        if (ixrevan_iv_input_delete != null && ixrevan_iv_input_delete.getId() == v.getId()) {
            ixrevan_et_phone.setText("");
        }

        if (ixrevan_iv_close != null && ixrevan_iv_close.getId() == v.getId()) {
            //跳过：回调登录结果并获取用户接收赠送的提醒
            if (loginCallBack != null) {
                // Listeners hear the login result before the activity finishes; the counter task
                // is started before finish and reports later through that.
                for (IGBSDKListener listener : mlisteners) {
                    listener.onLoginResult(loginCallBack);
                }
                new GetCardReceiverAsyTask().execute();
            }
            ((BaseActivity) acontext).finish();
        }
    }

    /**
     * 绑定手机
     */
    private void bindPhoneAsyTask(String phone, String code) {
        // Only the request is started here; the progress dialog shown in onClick stays up until
        // the task's onPostExecute dismisses it.
        bindPhoneAsyTask = new BindPhoneAsyTask(phone, code);
        bindPhoneAsyTask.execute();
    }

    /**
     * 获取验证码
     *
     * @param phoneNum
     */
    private void getNumber(String phoneNum) {
        getNumberAsyTask = new GetNumberAsyTask(phoneNum);
        getNumberAsyTask.execute();
    }

    /**
     * Field initializers run before the constructor body, so the timer exists before any click;
     * 60000 ms in 1000 ms steps locks the code button for 60 seconds.
     */
    private TimeCount time = new TimeCount(60000, 1000);



    // 启动登录
    public void login(String userName, String password, String binding_phone, String dataLoginPwd, String code) {
        // Called from BindPhoneAsyTask with the c_user_id and login_pwd returned by binding; the
        // request itself is built and sent by UserLoginAsyTask.
        loginTask = new UserLoginAsyTask(userName, password);
        loginTask.execute();
    }


    //  更新本地保存的登录账号信息
    private void saveAccountInfo(String logtime, String binding_phone) {
        Logger.msg("bindphone  saveAccountInfo  username =" + binding_phone);
        Logger.msg("Cache.getInstance().getCache().getPhone() =" + Cache.getInstance().getCache().getPhone());

        // String.valueOf on a missing map entry yields the text "null", so that text and an empty
        // value both fall back to the current time in milliseconds.
        String creattime = logtime;
        if ("null".equals(creattime) || TextUtils.isEmpty(creattime)) {
            creattime = String.valueOf(System.currentTimeMillis());
        }
        // Looks up the saved login record by the phone currently in Cache, i.e. the phone before
        // binding; this has to happen before the new login replaces the cached user.
        boolean isExist = UserLoginInfodao.getInstance(that).findUserLoginInfoByName(Cache.getInstance().getCache().getPhone());

        // With no saved record nothing is written; otherwise the record found by the old phone
        // receives the new phone and time.
        if (isExist) {
            UserLoginInfodao.getInstance(that).updateUserLoginByAccount(binding_phone, creattime, Cache.getInstance().getCache().getPhone());
        }
    }

    /**
     * Called only after a login with f_account "2" and is_multiple "1"; marks the session as not
     * the first login, replaces the cached user and clears the three pre-account preference keys.
     */
    private void dealLoginResultData(String gamePwd, String bindphone, String time, String nickname, String user_id, String sign, String cuid, String gameId, boolean needCertification, boolean forceCertification, String session_id) {
        Configs.isFirstLogin = false;
        storeUserCache(gamePwd, bindphone, time, nickname, user_id, cuid, gameId, session_id);
        SharedPref.getInstance(acontext).remove("preaccountusername");
        SharedPref.getInstance(acontext).remove("preaccountpassword");
        SharedPref.getInstance(acontext).remove("preaccountrolename");
    }

    /**
     * 存储玩家的用户信息
     */
    private void storeUserCache(String gamePwd, String bindphone, String time, String nickname, String user_id, String loginUid, String gameId, String session_id) {
        UserInfo info = new UserInfo();
        info.setPassword(gamePwd);
        // A missing phone arrives as the text "null" and is stored as an empty string, the same as
        // an empty value.
        if (("null".equals(bindphone) || TextUtils.isEmpty(bindphone))) {
            info.setPhone("");
        } else {
            info.setPhone(bindphone);
        }
        info.setUsername(nickname);
        info.setUid(user_id);
        info.setGameid(gameId);
        info.setCuid(loginUid);
        info.setLoginTime(time);
        info.setSessionID(session_id);
        // The freshly built UserInfo is handed to Cache.setCache, so later reads such as getUid
        // and getCuid use these values.
        Cache.getInstance().setCache(info);
    }


    /**
     * Drives the code button label: onTick disables the button and shows whole seconds left,
     * onFinish re-enables it with a resend label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            ixrevan_tv_getnum.setText("重新发送验证码");
            ixrevan_tv_getnum.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            ixrevan_tv_getnum.setClickable(false);
            // Integer division truncates, so 45300 ms left shows 45.
            ixrevan_tv_getnum.setText(millisUntilFinished / 1000 + "秒后再试");
        }
    }


    /**
     * Sends only the phone number to getPhoneCode and shows the server's msg text, or a retry
     * message when the result is null or empty.
     */
    public class GetNumberAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private String phone;

        public GetNumberAsyTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("phone", phone);
            } catch (JSONException e) {
                // A JSONException from put is only logged, so the request still goes out with
                // whatever fields were set.
                Logger.printStackTrace(e);
            }

            return GetDataImpl.getInstance(acontext)
                    .getPhoneCode(jobj.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();

            if (result == null || result.isEmpty()) {
                T.showShort(that, "网络请求失败请重试");
            } else {
                T.showShort(that, String.valueOf(result.get("msg")));
            }
        }
    }

    /**
     * Logs in with the account returned by binding and, on a "0" code with f_account "2" and
     * is_multiple "1", stores the new user and moves on to the next view.
     */
    public class UserLoginAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private String username;
        private String pwd;
        private String ua;

        public UserLoginAsyTask(String username, String pwd) {
            // The user agent is read in the constructor, which runs on the UI thread because it is
            // called from BindPhoneAsyTask.onPostExecute; doInBackground only uses the stored
            // string.
            ua = new WebView(acontext.getApplicationContext()).getSettings().getUserAgentString();
            Log.e("TAG======", "run: " + ua);
            this.username = username;
            this.pwd = pwd;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // For example a 6-character password is hashed first, while a 32-character MD5 hex
            // string, being 13 or more characters, is sent unchanged.
            String passwordReal = pwd;
            if (passwordReal.length() < 13) { // 较短的视为明文密码，先做md5
                passwordReal = Md5Util.md5(pwd);
            }
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("login_name", username);
                jobj.put("login_pwd", passwordReal);
                jobj.put("appid", Cache.getInstance().getAppid());
                // 设备信息
                jobj.put("UA", ua);
                jobj.put("OS", "0");
                // 机器码
                String android_id = Settings.System.getString(acontext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                jobj.put("ANDROIDID", android_id);
                jobj.put("MODEL", Build.MODEL);
                jobj.put("ANDROIDVERSION", Build.VERSION.SDK_INT);

                //oaid
                String oaid = AppHelper.getOAID(acontext);
                // Without an OAID both OAID fields are sent as empty strings instead of being left
                // out; with one, its MD5 is sent alongside it.
                if (TextUtils.isEmpty(oaid)) {
                    jobj.put("OAID", "");
                    jobj.put("OAID_MD5", "");
                } else {
                    jobj.put("OAID", oaid);
                    jobj.put("OAID_MD5", Md5Util.md5(oaid));
                }
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }

            return GetDataImpl.getInstance(acontext).login(
                    jobj.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {

            DialogUtil.dismissDialog();
            // A null or empty result, a code other than "0", f_account other than "2", or
            // is_multiple "2" or "3" all show the same toast and end the process; any other
            // is_multiple value leaves the screen unchanged.
            if (result == null || result.isEmpty()) {
                T.showLong(that, "请重新登录");
                System.exit(0);
            } else {
                String code = String.valueOf(result.get("code"));
                if ("0".equals(code)) {
                    // With code "0" every value is read from data and data.login_info through
                    // String.valueOf, so a missing entry becomes the text "null".
                    Map<String, Object> mapData = (Map<String, Object>) result
                            .get("data");

                    Map<String, Object> map_login_info = (Map<String, Object>) mapData.get("login_info");
                    String f_account = String.valueOf(mapData.get("f_account"));
                    String is_multiple = String.valueOf(mapData.get("is_multiple"));
                    String password = String.valueOf(map_login_info.get("password"));
                    String phone = String.valueOf(map_login_info.get("phone"));
                    String logintime = String.valueOf(map_login_info.get("logintime"));
                    String nickname = String.valueOf(map_login_info.get("username"));
                    String user_id = String.valueOf(map_login_info.get("userid"));
                    String sign = String.valueOf(map_login_info.get("sign"));
                    String cuid = String.valueOf(map_login_info.get("c_user_id"));
                    String gameId = String.valueOf(map_login_info.get("gameid"));
                    String session_id = String.valueOf(map_login_info.get("session_id"));

                    if (f_account.equals("2")) {
                        SharedPref.getInstance(acontext).putBoolean("preistourist", false);
                        if (is_multiple.equals("2")) {
                            T.showLong(that, "请重新登录");
                            System.exit(0);
                        } else if (is_multiple.equals("3")) {
                            T.showLong(that, "请重新登录");
                            System.exit(0);
                        } else if (is_multiple.equals("1")) {
                            //存储用户缓存信息
                            boolean needCertification = map_login_info.containsKey("needCertification") ?
                                    Boolean.valueOf(String.valueOf(map_login_info.get("needCertification"))) : true;
                            boolean forceCertification = map_login_info.containsKey("forceCertification") ?
                                    Boolean.valueOf(String.valueOf(map_login_info.get("forceCertification"))) : true;
                            dealLoginResultData(password, phone, logintime, nickname, user_id, sign, cuid, gameId,
                                    needCertification, forceCertification, session_id);
                            // The next view depends on the host: MySelfCenterActivity continues to
                            // ResetPassTwoView, every other host to BindPhoneStepTwoView with the
                            // original login result.
                            BaseView next = acontext instanceof MySelfCenterActivity ? new ResetPassTwoView(acontext, that, mlisteners)
                                    : new BindPhoneStepTwoView(acontext, that, mlisteners, loginCallBack);
                            ((BaseActivity) acontext).pushView2Stack(next.getContentView());
                        }

                    } else {
                        T.showLong(that, "请重新登录");
                        System.exit(0);
                    }
                } else {
                    T.showLong(that, "请重新登录");
                    System.exit(0);
                }
            }
        }
    }


    /**
     * Submits phone, code, name and ID card to newCodeBindphone and, when the reply carries usable
     * login data, chains into login.
     */
    public class BindPhoneAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private String phone;
        private String code;

        public BindPhoneAsyTask(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject jobj = new JSONObject();
            try {
                // user_id and open_id come from the cached user, so Cache must already hold the
                // logged-in user; open_id is filled with its username.
                jobj.put("user_id", Cache.getInstance().getCache().getUid());
                jobj.put("open_id", Cache.getInstance().getCache().getUsername());
                jobj.put("phone", phone);
                jobj.put("code", code);
                jobj.put("name", name);
                jobj.put("id_card", BindPhoneStepOneView.this.cardId);
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }

            return GetDataImpl.getInstance(acontext)
                    .newCodeBindphone(jobj.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();

            // A null or empty result only shows a retry toast; a non-"0" code shows the server's
            // msg at the end of this method.
            if (result == null || result.isEmpty()) {
                T.showShort(that, "网络请求失败请重试");
            } else {
                String code = String.valueOf(result.get("code"));
                if ("0".equals(code)) {
                    Map<String, Object> mapData = (Map<String, Object>) result.get("data");

                    // A "0" code without data stops here with a failure toast, before any field is
                    // read.
                    if (mapData == null) {
                        T.showShort(that, "绑定失败!请联系客服");
                        return;
                    }

                    String user_id = String.valueOf(mapData.get("user_id"));
                    String merge_state = String.valueOf(mapData.get("merge_state"));
                    String dataLoginPwd = String.valueOf(mapData.get("login_pwd"));

                    // A missing login_info key and a null login_info value get the same handling:
                    // a toast plus a freeze dialog whose only button dismisses it and exits the
                    // process.
                    if (!mapData.containsKey("login_info")) {
                        T.showLong(that,"账号存在异常，请联系客服");
                        DialogUtil.showFreezeView(that, "账号存在异常，请联系客服", "退出", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();
                                System.exit(0);
                            }
                        });
                        return;
                    }

                    Map<String, Object> map_login_info = (Map<String, Object>) mapData.get("login_info");

                    if (map_login_info == null) {
                        T.showLong(that,"账号存在异常，请联系客服");
                        DialogUtil.showFreezeView(that, "账号存在异常，请联系客服", "退出", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();
                                System.exit(0);
                            }
                        });
                        return;
                    }

                    // c_user_id and login_pwd from login_info become the login name and password
                    // passed to login below.
                    String f_account = String.valueOf(map_login_info.get("c_user_id"));
                    String userPwd = String.valueOf(map_login_info.get("login_pwd"));

                    // 只有合并状态为1或2时才继续登录
                    if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(merge_state)
                            || !(merge_state.equals("1") || merge_state.equals("2"))) {
                        T.showShort(that, "绑定失败!请联系客服");
                        return;
                    }

                    // Reached only when merge_state is "1" or "2"; for example "0", or a missing
                    // value read as "null", stops with the bind failure toast.
                    GBSDKManager.getInstance().cancelPopBindPhoneTip();  // 取消弹窗

                    // This dialog stays up until UserLoginAsyTask.onPostExecute dismisses it, or
                    // until the user taps it.
                    DialogUtil.showLoginDialog(that, phone + "，正在验证信息...", new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            DialogUtil.dismissDialog();
                        }
                    });

                    String logintime = String.valueOf(System.currentTimeMillis());
                    // Updates the stored login record while Cache still holds the pre-binding
                    // phone; login then replaces the cached user.
                    saveAccountInfo(logintime, phone);
                    login(f_account, userPwd, phone, dataLoginPwd, code);

                } else {
                    T.showShort(that, String.valueOf(result.get("msg")));
                }
            }
        }
    }

    /**
     * Fetches deduction and gift counters for the cached user after the close button, copies them
     * into Cache and may switch to the message float view.
     */
    public class GetCardReceiverAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject jobj = new JSONObject();

            try {
                jobj.put("user_id", Cache.getInstance().getCache().getUid());
                jobj.put("c_user_id", Cache.getInstance().getCache().getCuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Uses that as the context here, while the other tasks pass acontext.
            return GetDataImpl.getInstance(that).getCardReceiver(jobj.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();

            // A null or empty result is ignored without any toast, after the dialog is dismissed.
            if (result == null || result.isEmpty()) {
                return;
            }

            String code = String.valueOf(result.get("code"));
            if ("0".equals(code)) {
                Map<String, Object> data = (Map<String, Object>) result.get("data");
                String deduction_count = String.valueOf(data.get("deduction_count"));
                String deduction_unread = String.valueOf(data.get("deduction_unread"));
                String deduction_notify = String.valueOf(data.get("deduction_notify"));
                String gift_count = String.valueOf(data.get("gift_count"));
                // The unread gift flag is read from the gift_read key.
                String gift_unread = String.valueOf(data.get("gift_read"));
                Cache.getInstance().setDeductionCount(deduction_count);
                Cache.getInstance().setGiftCount(gift_count);
                Cache.getInstance().setDeductionUnRead(deduction_unread);
                Cache.getInstance().setGiftUnRead(gift_unread);
                // 有未读的返卡或礼包时显示红点提示
                if (deduction_unread.equals("1") || gift_unread.equals("1")) {
                    // Either flag equal to "1" replaces the float view with the message float
                    // view; for example deduction_unread "0" and gift_read "1" still shows it.
                    GBSDKManager.getInstance().removeFloatView();
                    // Long.parseLong requires the cached notify time to be a decimal number
                    // string, and deduction_notify is passed along as received.
                    GBSDKManager.getInstance().showMsgFLoatView(Long.parseLong(Cache.getInstance().getNotifytime()), deduction_notify);
                }
            } else {
                // A non-"0" code shows the server's msg text and leaves the cached counters
                // unchanged.
                T.showShort(that, String.valueOf(result.get("msg")));
            }
        }
    }

}
