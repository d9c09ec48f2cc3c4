/*
 * Runs a two-step phone registration screen and also the account and password logins that can
 * follow it. In step one the phone number gets a code, and ConfirmNumberAsyTask checks that code;
 * on success the second panel appears, and SmsLoginAsyTask sends a password together with the
 * phone number kept in mPhone. Both SmsLoginAsyTask and UserLoginAsyTask read the server map by
 * code, is_multiple and related flags. Each then either finishes through dealLoginResultData,
 * which fills Cache and calls the static LoginActivity.sdkLoginSuccess, or shows the quick-login
 * panel and schedules a delayed follow-up login. The static flag is shared with those delayed
 * runnables, so tapping change account sets it and a pending automatic login is skipped.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privoto.plugin.GBSDKManager;
import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.Constants;
import com.privoto.plugin.bean.UserInfo;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.Configs;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.LoginResult;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.utils.AppHelper;
import com.privoto.plugin.utils.ImageHelper;
import com.privoto.plugin.utils.Logger;
import com.privoto.plugin.utils.Md5Util;
import com.privoto.plugin.utils.SharedPref;
import com.privoto.plugin.utils.T;
import com.privoto.plugin.utils.db.impl.UserLoginInfodao;
import com.belsavo.sdk.XQSDK;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View wrapper built once per screen; callers add getContentView() to a BaseActivity stack, and
 * every click on its widgets comes back to onClick because this object is registered as each
 * listener.
 */
public class RegisteroneView extends BaseView {

    private ImageView logo;
    private TextView welcomeTv;
    private Button lb_btn_changeaccount, lb_register_next, lb_bindphone_next;
    private TextView ixrevan_login_layout, game_protocol;
    private RelativeLayout ixrevan_register_one, ixrevan_register_two;
    private EditText ixrevan_et_pass, ixrevan_et_codenum, ixrevan_et_phonenum;
    private TextView ixrevan_tv_getcode;
    /**
     * Holds the most recent password-login task; login overwrites it on every call, and nothing
     * here cancels an earlier task that is still running.
     */
    private UserLoginAsyTask loginTask;
    /**
     * Hosting activity, used for inflation, preferences and app-context lookups; it is cast to
     * BaseActivity or LoginActivity when views are pushed, so it must be one of those types.
     */
    public Activity acontext;
    /**
     * Second activity reference handed to dialogs, the local login-record store and the permission
     * helpers.
     */
    public Activity that;
    private RelativeLayout lb_auto_loginlayout;
    private RelativeLayout lb_login_function;
    private RelativeLayout ixrevan_rl_register;
    /**
     * Static, so it is shared by every instance. It is set to true when the user opens the
     * change-account list and reset to false in dealLoginResultData; the delayed login runnables
     * only act while it is false.
     */
    public static boolean flag = false;
    private ImageView ixrevan_iv_input_delete;
    private TextView register_protocol, tv_privacy;
    private CheckBox cb_protocol;
    private View lb_protocol_two;
    private LinearLayout lb_protocol;
    private GetNumberAsyTask getNumberAsyTask;
    private ConfirmNumberAsyTask confirmNumberAsyTask;
    /**
     * Phone number captured when step one is submitted. SmsLoginAsyTask reads it later as
     * login_name, so the code confirmation has to happen before the password step, or the request
     * goes out with this empty default.
     */
    private String mPhone = "";
    /**
     * Sixty-second lock on the code button with one-second ticks; one instance is reused for every
     * code request from this view.
     */
    private TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
    private SmsLoginAsyTask smsLoginAsyTask;//快速登录任务
    /**
     * Listeners notified only from the SmsLoginAsyTask failure paths; successful logins report
     * through LoginActivity.sdkLoginSuccess instead.
     */
    private List<IGBSDKListener> mlisteners;

    /**
     * Stores the callback in the static LoginActivity.sdkLoginSuccess, so the most recently built
     * view decides who hears about success for any later dealLoginResultData call, including one
     * made by another instance. The layout is then inflated and wired, and the screen starts with
     * the registration panel shown.
     */
    public RegisteroneView(Activity acontext, Activity that, List<IGBSDKListener> listeners, LoginActivity.SdkLoginSuccess sdkLoginSuccessCallback) {
        this.acontext = acontext;
        this.that = that;
        this.mlisteners = listeners;
        LoginActivity.sdkLoginSuccess = sdkLoginSuccessCallback;
        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_register_stepone, null);
        initUI();
        hidequick();
        initData();
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    /**
     * Finds every widget in the inflated layout; the rest of the class uses these fields without
     * null checks, so the layout must contain all of these ids.
     */
    private void initUI() {
        logo = (ImageView) content_view.findViewById(R.id.lb_logo);
        lb_login_function = (RelativeLayout) content_view.findViewById(R.id.lb_login_function);
        lb_auto_loginlayout = (RelativeLayout) content_view.findViewById(R.id.lb_auto_loginlayout);
        ixrevan_rl_register = (RelativeLayout) content_view.findViewById(R.id.ixrevan_rl_register);
        welcomeTv = content_view.findViewById(R.id.lb_tv_userlogin);
        lb_btn_changeaccount = content_view.findViewById(R.id.lb_btn_changeaccount);
        lb_register_next = content_view.findViewById(R.id.lb_register_next);
        ixrevan_login_layout = (TextView) content_view.findViewById(R.id.ixrevan_login_layout);
        ixrevan_register_one = (RelativeLayout) content_view.findViewById(R.id.ixrevan_register_one);
        ixrevan_register_two = (RelativeLayout) content_view.findViewById(R.id.ixrevan_register_two);
        lb_bindphone_next = content_view.findViewById(R.id.lb_bindphone_next);
        ixrevan_et_pass = (EditText) content_view.findViewById(R.id.ixrevan_et_pass);
        ixrevan_tv_getcode = (TextView) content_view.findViewById(R.id.ixrevan_tv_getcode);
        ixrevan_et_codenum = (EditText) content_view.findViewById(R.id.ixrevan_et_codenum);
        ixrevan_et_phonenum = (EditText) content_view.findViewById(R.id.ixrevan_et_phonenum);
        ixrevan_iv_input_delete = (ImageView) content_view.findViewById(R.id.ixrevan_iv_input_delete);
        tv_privacy = (TextView) content_view.findViewById(R.id.tv_privacy);
        cb_protocol = (CheckBox) content_view.findViewById(R.id.cb_protocol);
        register_protocol = (TextView) content_view.findViewById(R.id.register_protocol);
        lb_protocol = (LinearLayout) content_view.findViewById(R.id.lb_protocol);
        lb_protocol_two = content_view.findViewById(R.id.lb_protocol_two);
        game_protocol = (TextView) content_view.findViewById(R.id.game_protocol);
        // The agreement rows are shown up front only when Cache has a user-protocol link; with an
        // empty link they keep the layout's own visibility, which the next-step check in onClick
        // depends on.
        if (!TextUtils.isEmpty(Cache.getInstance().getUserProtocolLink())) {
            lb_protocol_two.setVisibility(View.VISIBLE);
            lb_protocol.setVisibility(View.VISIBLE);
        }
        lb_register_next.setOnClickListener(this);
        lb_bindphone_next.setOnClickListener(this);
        ixrevan_tv_getcode.setOnClickListener(this);
        ixrevan_iv_input_delete.setOnClickListener(this);
        lb_btn_changeaccount.setOnClickListener(this);
        register_protocol.setOnClickListener(this);
        game_protocol.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
        // Shows the clear button only while the phone field holds text, e.g. typing one digit
        // shows it and deleting the last one hides it again.
        ixrevan_et_phonenum.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is taken from the whole current text, so pasting and deleting behave the
                // same as typing.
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
        // Runs after lb_login_function has been found, because addLogo resizes that container.
        addLogo();
    }

    /**
     * Sizes the header around the optional logo. With no logo URL, the logo is hidden and the
     * function area is set to 80 dp at once. With a URL, nothing changes until the loader calls
     * back: a finished load shows the logo at 90 dp, and a failure or cancel hides it at 80 dp.
     */
    private void addLogo() {
        if (TextUtils.isEmpty(Cache.getInstance().getLogo())) {
            logo.setVisibility(View.GONE);
            lb_login_function.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.dip2px(acontext, 80)));
        } else {
            ImageHelper.getInstance().load(logo, Cache.getInstance().getLogo(), new ImageHelper.ImageListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, String failReason) {
                    logo.setVisibility(View.GONE);
                    lb_login_function.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.dip2px(acontext, 80)));

                }

                @Override
                public void onLoadingFinished(String imageUri, View view, Bitmap loadedImage) {
                    logo.setVisibility(View.VISIBLE);
                    lb_login_function.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.dip2px(acontext, 90)));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    logo.setVisibility(View.GONE);
                    lb_login_function.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.dip2px(acontext, 80)));

                }
            });
        }
    }

    /**
     * Each click is matched by view id against the fields in turn; the first five checks are
     * separate ifs and the last four form an else-if chain, so a tap runs only the block whose id
     * it matches, as long as the ids differ.
     */
    @Override
    public void onClick(View v) {
        // Next button on step one. If the agreement row is hidden but a link exists, the row is
        // revealed and the tap ends, so the user must see it first. If the row is visible and not
        // ticked, the tap also ends. Only after that are the phone and code required.
        if (lb_register_next != null && lb_register_next.getId() == v.getId()) {
            if (lb_protocol.getVisibility() == View.GONE || lb_protocol.getVisibility() == View.INVISIBLE) {
                if (!TextUtils.isEmpty(Cache.getInstance().getUserProtocolLink())) {
                    lb_protocol.setVisibility(View.VISIBLE);
                    T.showShort(that, "请阅读并同意《用户协议》");
                    return;
                }
            }
            // When no protocol link exists the row can stay hidden, and then this check passes
            // without the box being ticked.
            if (!cb_protocol.isChecked() && lb_protocol.getVisibility()==View.VISIBLE) {
                T.showShort(that, "请阅读并同意《用户协议》");
                return;
            }
            // Both fields only need to be non-empty here; the phone format is checked when the
            // code is requested, not when it is confirmed.
            if (ixrevan_et_codenum.getText().toString().length() > 0 && ixrevan_et_phonenum.getText().toString().length() > 0) {
                DialogUtil.showDialog(that, "验证验证码");
                // Saved before the request, so the later password step uses the number that was
                // confirmed even if the field is edited afterwards.
                mPhone = ixrevan_et_phonenum.getText().toString();
                confirmNumber(ixrevan_et_phonenum.getText().toString(), ixrevan_et_codenum.getText().toString());
            } else {
                T.showShort(that, "请输入手机号和验证码");
            }
        }

        // Password step. The SDK parameter notPermissionInGame chooses the permission policy. When
        // it is true, the check only runs while the alreadyRequestPermission preference is false,
        // and a failed check shows an explanatory dialog. When it is false or absent, every tap
        // requires the permission, and a failure just ends the tap.
        if (lb_bindphone_next != null && lb_bindphone_next.getId() == v.getId()) {
            Boolean notPermission = XQSDK.getInstance().getSDKParams(that).getBoolean("notPermissionInGame");
            // A null result is treated as false before it is unboxed in the if below.
            if (notPermission == null) {
                notPermission = false;
            }
            if (notPermission) {
                boolean isRequestSuccess = SharedPref.getInstance(that).getBoolean("alreadyRequestPermission", false);
                if (!isRequestSuccess) {
                    if (!AppHelper.checkAndRequestPermission(that)) {
                        DialogUtil.showRequestPermissionTipDialog(that, "用于识别设备，维护游戏基础功能的正常运行", null);
                        return;
                    }
                }
            } else {
                if (!AppHelper.checkAndRequestPermission(that)) {
                    return;
                }
            }
            // Only emptiness is checked, and the text is trimmed before it is sent; e.g. three
            // spaces pass this test and are sent as an empty password.
            if (ixrevan_et_pass.getText().toString().length() > 0) {
                DialogUtil.showDialog(that, "注册");
                smsLogin(ixrevan_et_pass.getText().toString().trim());
            } else {
                T.showShort(that, "请输入密码");
            }
        }

        // A code request needs a non-empty number that AppHelper.isMobile accepts. The countdown
        // starts right away, before the server answers, so the button stays locked for the full
        // minute even if the request fails.
        if (ixrevan_tv_getcode != null && ixrevan_tv_getcode.getId() == v.getId()) {
            if (ixrevan_et_phonenum.getText().toString().length() > 0 && AppHelper.isMobile(ixrevan_et_phonenum.getText().toString())) {
                DialogUtil.showDialog(that, "获取验证码");
                getNumber(ixrevan_et_phonenum.getText().toString());
                time.start();
            } else {
                T.showShort(that, "请输入正确的手机号");
            }
        }

        // Clearing the text also hides the clear button, because the TextWatcher then sees a
        // length of 0.
        if (ixrevan_iv_input_delete != null && ixrevan_iv_input_delete.getId() == v.getId()) {
            ixrevan_et_phonenum.setText("");
        }

        // Setting the static flag first stops any delayed automatic login still pending from a
        // multi-account response; picking an entry in the list then starts an ordinary password
        // login.
        if (lb_btn_changeaccount != null && v.getId() == lb_btn_changeaccount.getId()) {
            RegisteroneView.flag = true;
            ChangeAccountView changeAccountView = new ChangeAccountView(acontext, that, "1", new ChangeAccountView.OnAccountItemClickListener() {
                @Override
                public void onAccountItemClick(String username, String password) {
                    login(username, password);
                }
            });
            ((BaseActivity) acontext).pushView2Stack(changeAccountView.getContentView());
        } else if (register_protocol != null && v.getId() == register_protocol.getId()) {
            // The three agreement links open in a FloatWebView through pushSingleView, while the
            // account list above uses pushView2Stack.
            FloatWebView floatWebView = new FloatWebView(acontext, that, null, Cache.getInstance().getUserProtocolLink(), "", false);
            ((BaseActivity) acontext).pushSingleView(floatWebView.getContentView());
        } else if (tv_privacy != null && v.getId() == tv_privacy.getId()) {
            FloatWebView floatWebView = new FloatWebView(acontext, that, null, Cache.getInstance().getUserPrivacyAgreementLink(), "", false);
            ((BaseActivity) acontext).pushSingleView(floatWebView.getContentView());
        } else if (game_protocol != null && v.getId() == game_protocol.getId()) {
            FloatWebView floatWebView = new FloatWebView(acontext, that, null, Cache.getInstance().getGameProtocol(), "", false);
            ((BaseActivity) acontext).pushSingleView(floatWebView.getContentView());
        }
    }

    /**
     * Lets the host decide what the login link does; this view registers no listener of its own
     * for it.
     */
    public void setLoginOnClick(View.OnClickListener li) {
        ixrevan_login_layout.setOnClickListener(li);
    }

    /**
     * Each call builds a new task because an AsyncTask instance can only be executed once; the
     * previous reference is simply overwritten.
     */
    private void smsLogin(String password) {
        smsLoginAsyTask = new SmsLoginAsyTask(password);
        smsLoginAsyTask.execute();
    }

    /**
     * New task per confirmation; the progress dialog shown in onClick is closed in its
     * onPostExecute.
     */
    private void confirmNumber(String number, String code) {
        confirmNumberAsyTask = new ConfirmNumberAsyTask(number, code);
        confirmNumberAsyTask.execute();
    }

    /**
     * New task per code request; it does not touch the countdown that onClick starts.
     */
    private void getNumber(String number) {
        getNumberAsyTask = new GetNumberAsyTask(number);
        getNumberAsyTask.execute();
    }

    /**
     * 展示快捷登录界面
     */
    private void showquick() {
        // Swaps the panels so welcomeTv's message is visible while a delayed login is pending.
        ixrevan_rl_register.setVisibility(View.GONE);
        lb_auto_loginlayout.setVisibility(View.VISIBLE);
    }
    

    /**
     * 不显示快捷登录界面
     */
    private void hidequick() {
        // Called from the constructor, so the screen always opens on the registration panel.
        ixrevan_rl_register.setVisibility(View.VISIBLE);
        lb_auto_loginlayout.setVisibility(View.GONE);

    }

    /**
     * Public entry for account and password login, also used by the change-account list and by the
     * delayed multi-account runnables; the password may be plain text or already in the form sent
     * to the server, see the length rule in doInBackground.
     */
    public void login(String username, String password) {
        loginTask = new UserLoginAsyTask(username, password);
        loginTask.execute();
    }

    /**
     * 存储登录信息
     */
    private void dealLoginResultData(String password, String phone, String logintime, String username, String userid, String sign, String cUserId, String gameId, boolean needCertification, boolean forceCertification, String sessionID) {
        // 给用户缓存赋值
        storeUserCache(password, phone, logintime, username, userid, cUserId, gameId, sessionID);
        // Clearing the saved preferred sub-account means a later is_multiple "3" response takes
        // the direct branch until these keys are written again.
        SharedPref.getInstance(acontext).remove("preaccountusername");
        SharedPref.getInstance(acontext).remove("preaccountpassword");
        SharedPref.getInstance(acontext).remove("preaccountrolename");
        // Resetting flag lets delayed logins run again in the next round.
        Configs.isFirstLogin = false;
        flag = false;
        // 登录成功
        LoginResult result = new LoginResult();
        result.setCode(Constants.IXREVAN_RESULT_CODE_SUCCESS);
        result.setMsg("登录成功");
        result.setUsername(username);
        result.setSign(sign);
        result.setLogintime(logintime);
        // With no callback stored, the cache is still filled, but the schedule service is not
        // started and no one is told of the success.
        if (LoginActivity.sdkLoginSuccess != null) {
            GBSDKManager.getInstance().startScheduleService();
            LoginActivity.sdkLoginSuccess.onSuccess(result, needCertification, forceCertification);
        }
    }

    /**
     * 存储用户缓存
     */
    private void storeUserCache(String password, String phone, String logintime, String username, String userid, String cuid, String gameid, String sessionID) {
        // Fields arrive through String.valueOf, so a missing value is the text "null"; only the
        // phone is mapped back to an empty string.
        UserInfo userInfo = new UserInfo();
        userInfo.setPassword(password);
        if ("null".equals(phone) || TextUtils.isEmpty(phone)) {
            userInfo.setPhone("");
        } else {
            userInfo.setPhone(phone);
        }
        userInfo.setUsername(username);
        userInfo.setUid(userid);
        userInfo.setGameid(gameid);
        userInfo.setCuid(cuid);
        userInfo.setLoginTime(logintime);
        userInfo.setSessionID(sessionID);
        Cache.getInstance().setCache(userInfo);
    }

    /**
     * 正常用户密码登陆
     */
    public class UserLoginAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        /**
         * The user agent is read when the task object is constructed, on the thread that calls
         * login, so doInBackground only copies the stored string.
         */
        private String ua = new WebView(acontext.getApplicationContext()).getSettings().getUserAgentString();
        private String username;
        private String pwd;

        public UserLoginAsyTask(String username, String pwd) {
            this.username = username;
            this.pwd = pwd;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            String md5pwd = pwd;
            // Inputs shorter than 13 characters are hashed with Md5Util, and longer ones are sent
            // unchanged; e.g. "abc123" (6 chars) is hashed, while a 20-character value passes
            // through as is.
            if (pwd.length() < 13) {
                md5pwd = Md5Util.md5(pwd);
            }
            // A JSONException is only logged, and whatever fields were added before it are still
            // sent.
            JSONObject object = new JSONObject();
            try {
                object.put("login_name", username);
                object.put("login_pwd", md5pwd);
                object.put("appid", Cache.getInstance().getAppid());
                String AndroidId = Settings.System.getString(acontext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                object.put("OS", "0");
                object.put("ANDROIDID", AndroidId);
                object.put("MODEL", Build.MODEL);
                object.put("ANDROIDVERSION", Build.VERSION.SDK_INT);
                object.put("UA", ua);

                // An empty OAID sends both OAID fields as empty strings; otherwise the raw value
                // and its MD5 are sent together.
                String OAID = AppHelper.getOAID(acontext);
                if (TextUtils.isEmpty(OAID)) {
                    object.put("OAID", "");
                    object.put("OAID_MD5", "");
                } else {
                    object.put("OAID", OAID);
                    object.put("OAID_MD5", Md5Util.md5(OAID));
                }

            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            // The helper's map is handled in onPostExecute, where a null or empty map is reported
            // as a network failure.
            return GetDataImpl.getInstance(acontext).login(object.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            // The quick panel is hidden on every outcome, but the registration panel is not shown
            // again here.
            lb_auto_loginlayout.setVisibility(View.GONE);
            if (result != null && !result.isEmpty()) {
                // Code "0" is success, and f_account then picks the path. "1" finishes at once and
                // marks the session as a tourist login. "2" is a regular account, and is_multiple
                // chooses between finishing ("1" or "2") and the sub-account flow ("3"). Any other
                // f_account value ends with no further step.
                if ("0".equals(String.valueOf(result.get("code")))) {
                    String msg = String.valueOf(result.get("msg"));
                    Map<String, Object> dataMap = (Map<String, Object>) result.get("data");
                    // data and login_info are taken as present on success; their values are read
                    // through String.valueOf, so absent keys become "null".
                    Map<String, Object> logininfo = (Map<String, Object>) dataMap.get("login_info");
                    String f_account = String.valueOf(dataMap.get("f_account"));
                    String ismulti = String.valueOf(dataMap.get("is_multiple"));

                    String password = String.valueOf(logininfo.get("password"));
                    String phone = String.valueOf(logininfo.get("phone"));
                    String logintime = String.valueOf(logininfo.get("logintime"));
                    String username = String.valueOf(logininfo.get("username"));
                    String userid = String.valueOf(logininfo.get("userid"));
                    String signKey = String.valueOf(logininfo.get("sign"));
                    String cuid = String.valueOf(logininfo.get("c_user_id"));
                    String gameid = String.valueOf(logininfo.get("gameid"));
                    String sessionID = String.valueOf(logininfo.get("session_id"));
                    if (f_account.equals("1")) {
                        SharedPref.getInstance(acontext).putBoolean("preistourist", true);
                        // Certification flags default to true when the key is missing; a value
                        // that is present goes through Boolean.valueOf, so only text equal to
                        // "true", ignoring case, gives true.
                        dealLoginResultData(password, phone, logintime, username, userid, signKey, cuid, gameid,
                                logininfo.containsKey("needCertification") ? Boolean.valueOf(String.valueOf(logininfo.get("needCertification"))) : true,
                                logininfo.containsKey("forceCertification") ? Boolean.valueOf(String.valueOf(logininfo.get("forceCertification"))) : true,
                                sessionID);
                    } else if (f_account.equals("2")) {
                        SharedPref.getInstance(acontext).putBoolean("preistourist", false);
                        // A local record is kept only for usernames that AppHelper.isMobile
                        // accepts. It stores pwd exactly as given to this task, and a missing
                        // login time is replaced by the current epoch millis.
                        if (AppHelper.isMobile(this.username)) {
                            if ("null".equals(logintime) || TextUtils.isEmpty(logintime)) {
                                logintime = String.valueOf(System.currentTimeMillis());
                            }
                            if (UserLoginInfodao.getInstance(that).findUserLoginInfoByName(this.username)) {
                                UserLoginInfodao.getInstance(that).updateUserLoginByName(pwd, this.username, logintime);
                            } else {
                                UserLoginInfodao.getInstance(that).saveUserLoginInfo(this.username, pwd, logintime);
                            }

                        }
                        // is_multiple "2" finishes at once with the server's password and ids.
                        if (ismulti.equals("2")) {
                            dealLoginResultData(password, phone, logintime, username, userid, signKey, cuid, gameid,
                                    logininfo.containsKey("needCertification") ? Boolean.valueOf(String.valueOf(logininfo.get("needCertification"))) : true,
                                    logininfo.containsKey("forceCertification") ? Boolean.valueOf(String.valueOf(logininfo.get("forceCertification"))) : true,
                                    sessionID);
                        } else if (ismulti.equals("3")) {
                            // Sub-account flow. If a preferred sub-account is saved and this
                            // user's id matches the saved parent_uid, that sub-account is logged
                            // in after a delay. Otherwise the returned user is cached, and the
                            // same credentials are logged in again by c_user_id after the delay.
                            String parent_uid = SharedPref.getInstance(acontext).getString("parent_uid", "");
                            if (!TextUtils.isEmpty(SharedPref.getInstance(acontext).getString("preaccountusername", "")) && userid.equals(parent_uid)) {
                                String preaccountrolename = SharedPref.getInstance(acontext).getString("preaccountrolename", "");
                                if (TextUtils.isEmpty(preaccountrolename)) {
                                    welcomeTv.setText("正在使用新账号登陆...");
                                } else {
                                    // Wraps the role name in curly quotes. E.g. for role "AB" the
                                    // text starts 含“AB”, indexOf gives left 1 and lastIndexOf
                                    // gives right 4, so the span [1, 5) colours both quotes and
                                    // the name.
                                    String showName = "“" + preaccountrolename + "”";
                                    String msgShow = "含" + showName + "的账号正在登陆";
                                    int left = msgShow.indexOf("“");
                                    int right = msgShow.lastIndexOf("”");
                                    SpannableString spanStr = new SpannableString(msgShow);
                                    spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), left, right + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    welcomeTv.setText(spanStr);
                                }
                                showquick();
                                // The delay defaults to 3000 ms; a non-empty pop time from Cache
                                // replaces it and must parse as an integer number of milliseconds.
                                int difftime = 3000;
                                if (!TextUtils.isEmpty(Cache.getInstance().getPopTime())) {
                                    difftime = Integer.parseInt(Cache.getInstance().getPopTime());
                                }
                                // The runnable checks the static flag when it fires, so opening
                                // the change-account list during the wait stops this login.
                                new android.os.Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!flag) {
                                            Logger.msg("选择默认子账号登陆========");
                                            // The saved credentials are read when the runnable
                                            // fires, not when it is scheduled.
                                            String username = SharedPref.getInstance(acontext).getString("preaccountusername", "");
                                            String password = SharedPref.getInstance(acontext).getString("preaccountpassword", "");
                                            login(username, password);
                                        }
                                    }
                                }, difftime);
                            } else {
                                //直接登录
                                storeUserCache(password, phone, logintime, username, userid, cuid, gameid, sessionID);
                                // Here the server message drives the text: a message starting with
                                // 含 is expected to hold a name between curly quotes, and that name
                                // is highlighted the same way as above.
                                if (msg.startsWith("含")) {
                                    int left = msg.indexOf("“");
                                    int right = msg.lastIndexOf("”");
                                    SpannableString spanStr = new SpannableString(msg);
                                    spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), left, right + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    welcomeTv.setText(spanStr);
                                } else {
                                    welcomeTv.setText("正在使用新账号登陆...");
                                }
                                showquick();
                                int delaytime = 3000;
                                if (!TextUtils.isEmpty(Cache.getInstance().getPopTime())) {
                                    delaytime = Integer.parseInt(Cache.getInstance().getPopTime());
                                }
                                new android.os.Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!flag) {
                                            // Passes c_user_id as the login name with the server's
                                            // password string; login then applies the
                                            // under-13-characters hashing rule to it.
                                            login(cuid, password);
                                        }
                                    }
                                }, delaytime);
                            }
                        } else if (ismulti.equals("1")) {
                            dealLoginResultData(password, phone, logintime, username, userid, signKey, cuid, gameid,
                                    logininfo.containsKey("needCertification") ? Boolean.valueOf(String.valueOf(logininfo.get("needCertification"))) : true,
                                    logininfo.containsKey("forceCertification") ? Boolean.valueOf(String.valueOf(logininfo.get("forceCertification"))) : true,
                                    sessionID);
                        }
                    }
                } else if ("200030".equals(String.valueOf(result.get("code")))) {
                    // Frozen account. For mobile usernames the returned user is still cached
                    // before the dialog appears, and the dialog's button opens the change-account
                    // list.
                    if (AppHelper.isMobile(username)) {
                        Map data = (Map) result.get("data");
                        Map logininfo = (Map) data.get("login_info");
                        storeUserCache(String.valueOf(logininfo.get("password")), String.valueOf(logininfo.get("phone")), String.valueOf(logininfo.get("logintime")), String.valueOf(logininfo.get("username")), String.valueOf(logininfo.get("userid"))
                                , String.valueOf(logininfo.get("c_user_id")), String.valueOf(logininfo.get("gameid")), String.valueOf(logininfo.get("session_id")));

                    }
                    // The button closes the dialog and pushes the account list; here acontext is
                    // cast to LoginActivity rather than BaseActivity.
                    DialogUtil.showFreezeView(that, "账号已冻结 , 请切换账号", "切换", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtil.dismissDialog();
                            ChangeAccountView changeAccountView = new ChangeAccountView(acontext, that, "1", new ChangeAccountView.OnAccountItemClickListener() {
                                @Override
                                public void onAccountItemClick(String username, String password) {
                                    login(username, password);
                                }
                            });
                            ((LoginActivity) acontext).pushView2Stack(changeAccountView.getContentView());
                        }
                    });

                } else {
                    // Any other code shows the server's msg and notifies no listener.
                    T.showShort(that, String.valueOf(result.get("msg")));
                }
            } else {
                T.showShort(that, "网络请求失败请重试");
            }
        }
    }

    /**
     * Drives the resend label: onTick disables the button and shows the whole seconds left, and
     * onFinish enables it again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            ixrevan_tv_getcode.setText("重新发送验证码");
            ixrevan_tv_getcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            ixrevan_tv_getcode.setClickable(false);
            // Integer division drops the fraction, e.g. 45800 ms remaining shows 45.
            ixrevan_tv_getcode.setText(millisUntilFinished / 1000 + "秒后再试");

        }
    }

    /**
     * Requests a verification code for one phone number.
     */
    public class GetNumberAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private String phone;

        public GetNumberAsyTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject object = new JSONObject();
            try {
                object.put("phone", phone);
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).getPhoneCode(object.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            if (result != null && !result.isEmpty()) {
                // Both branches show the server's msg, so success and failure look the same, and a
                // failure does not stop the countdown.
                if ("0".equals(String.valueOf(result.get("code")))) {
                    T.showShort(that, String.valueOf(result.get("msg")));
                } else {
                    T.showShort(that, String.valueOf(result.get("msg")));
                }
            } else {
                T.showShort(that, "网络请求失败请重试");
            }
        }
    }

    /**
     * Confirms the phone number and code together; only code "0" moves the screen forward.
     */
    public class ConfirmNumberAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private String phone;
        private String code;

        public ConfirmNumberAsyTask(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject object = new JSONObject();
            try {
                object.put("phone", phone);
                object.put("code", code);
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).confirmPhoneCode(object.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            if (result != null && !result.isEmpty()) {
                if ("0".equals(String.valueOf(result.get("code")))) {
                    T.showShort(that, String.valueOf(result.get("msg")));
                    // This is the only place that shows the second panel, after mPhone was set in
                    // onClick.
                    ixrevan_register_one.setVisibility(View.GONE);
                    ixrevan_register_two.setVisibility(View.VISIBLE);
                } else {
                    T.showShort(that, String.valueOf(result.get("msg")));
                }
            } else {
                T.showShort(that, "网络请求失败请重试");
            }
        }
    }

    /**
     * Password step of registration. It logs in with mPhone and the given password, and unlike
     * UserLoginAsyTask it reports failures to every entry in mlisteners.
     */
    public class SmsLoginAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private String password;
        private String ua = new WebView(acontext.getApplicationContext()).getSettings().getUserAgentString();

        public SmsLoginAsyTask(String password) {
            this.password = password;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject object = new JSONObject();
            String md5pwd = password;
            // Length is measured after trimming but the untrimmed text is hashed; onClick already
            // trims it, so both are the same on that path.
            if (password.trim().length() < 13) {
                md5pwd = Md5Util.md5(password);
            }

            try {
                object.put("login_name", mPhone);
                object.put("login_pwd", md5pwd);
                object.put("appid", Cache.getInstance().getAppid());
                // acontext must be a LoginActivity here; the cast is used only to reach the
                // application context.
                String AndroidId = Settings.System.getString(((LoginActivity) acontext).getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                object.put("OS", "0");
                object.put("ANDROIDID", AndroidId);
                object.put("MODEL", Build.MODEL);
                object.put("ANDROIDVERSION", Build.VERSION.SDK_INT);
                object.put("UA", ua);
                String OAID = AppHelper.getOAID(acontext);
                if (TextUtils.isEmpty(OAID)) {
                    object.put("OAID", "");
                    object.put("OAID_MD5", "");
                } else {
                    object.put("OAID", OAID);
                    object.put("OAID_MD5", Md5Util.md5(OAID));
                }
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            // Sends the same device fields as UserLoginAsyTask, but through the SMS-login call.
            return GetDataImpl.getInstance(acontext).smsLogin(object.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            if (result != null && !result.isEmpty()) {
                if ("0".equals(String.valueOf(result.get("code")))) {
                    Map<String, Object> dataMap = (Map<String, Object>) result.get("data");
                    Map<String, Object> logininfo = (Map<String, Object>) dataMap.get("login_info");

                    String username = String.valueOf(logininfo.get("username"));
                    // This local password from the server shadows the task's field for the rest of
                    // the method.
                    String password = String.valueOf(logininfo.get("password"));
                    String userid = String.valueOf(logininfo.get("userid"));
                    String phone = String.valueOf(logininfo.get("phone"));
                    String gameid = String.valueOf(logininfo.get("gameid"));
                    String logintime = String.valueOf(logininfo.get("logintime"));
                    String signkey = String.valueOf(logininfo.get("sign"));
                    String cuid = String.valueOf(logininfo.get("c_user_id"));
                    String ismulti = String.valueOf(dataMap.get("is_multiple"));
                    String msg = String.valueOf(result.get("msg"));
                    String sessionID = String.valueOf(logininfo.get("session_id"));
                    // Always marks the session as non-tourist, since this flow has no f_account
                    // check.
                    SharedPref.getInstance(acontext).putBoolean("preistourist", false);
                    String is_register = String.valueOf(dataMap.get("is_register"));
                    // When is_register is "1", XQSDK's register-success hook runs before the login
                    // result is handled.
                    if ("1".equals(is_register)) {
                        XQSDK.getInstance().onRegisterSuccessResult();
                    }
                    // The local record stores the trimmed field text as typed, not the server's
                    // password string, and a missing login time becomes the current epoch millis.
                    if (AppHelper.isMobile(mPhone)) {
                        if ("null".equals(logintime) || TextUtils.isEmpty(logintime)) {
                            logintime = String.valueOf(System.currentTimeMillis());
                        }

                        if (UserLoginInfodao.getInstance(that).findUserLoginInfoByName(mPhone)) {
                            UserLoginInfodao.getInstance(that).updateUserLoginByName(ixrevan_et_pass.getText().toString().trim(), mPhone, logintime);
                        } else {
                            UserLoginInfodao.getInstance(that).saveUserLoginInfo(mPhone, ixrevan_et_pass.getText().toString().trim(), logintime);
                        }
                    }
                    // is_multiple "2" passes the typed field text to dealLoginResultData, while
                    // "1" and the direct "3" branch use the server's password value.
                    if (ismulti.equals("2")) {
                        dealLoginResultData(ixrevan_et_pass.getText().toString(), phone, logintime, username, userid, signkey, cuid, gameid,
                                logininfo.containsKey("needCertification") ? Boolean.valueOf(String.valueOf(logininfo.get("needCertification"))) : true,
                                logininfo.containsKey("forceCertification") ? Boolean.valueOf(String.valueOf(logininfo.get("forceCertification"))) : true,
                                sessionID);

                    } else if (ismulti.equals("3")) {
                        String parent_uid = SharedPref.getInstance(acontext).getString("parent_uid", "");
                        if (!TextUtils.isEmpty(SharedPref.getInstance(acontext).getString("preaccountusername", "")) && userid.equals(parent_uid)) {
                            String preaccountrolename = SharedPref.getInstance(acontext).getString("preaccountrolename", "");
                            if (TextUtils.isEmpty(preaccountrolename)) {
                                welcomeTv.setText("正在使用新账号登陆...");
                            } else {
                                String showName = "“" + preaccountrolename + "”";
                                String msgShow = "含" + showName + "的账号正在登陆";
                                int left = msgShow.indexOf("“");
                                int right = msgShow.lastIndexOf("”");
                                SpannableString spanStr = new SpannableString(msgShow);
                                spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), left, right + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                welcomeTv.setText(spanStr);
                            }
                            showquick();
                            int difftime = 3000;
                            if (!TextUtils.isEmpty(Cache.getInstance().getPopTime())) {
                                difftime = Integer.parseInt(Cache.getInstance().getPopTime());
                            }
                            // Same delayed login of the preferred sub-account as in
                            // UserLoginAsyTask, stopped by the static flag.
                            new android.os.Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!flag) {
                                        String username = SharedPref.getInstance(acontext).getString("preaccountusername", "");
                                        String password = SharedPref.getInstance(acontext).getString("preaccountpassword", "");
                                        login(username, password);
                                    }
                                }
                            }, difftime);
                        } else {
                            //直接登录
                            storeUserCache(password, phone, logintime, username, userid, cuid, gameid, sessionID);
                            if (msg.startsWith("含")) {
                                int left = msg.indexOf("“");
                                int right = msg.lastIndexOf("”");
                                String showName = msg.substring(left + 1, right);
                                SpannableString spanStr = new SpannableString(msg);
                                spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), left, right + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                welcomeTv.setText(spanStr);
                            } else {
                                welcomeTv.setText("正在使用新账号登陆...");
                            }
                            showquick();
                            int delaytime = 3000;
                            if (!TextUtils.isEmpty(Cache.getInstance().getPopTime())) {
                                delaytime = Integer.parseInt(Cache.getInstance().getPopTime());
                            }
                            new android.os.Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!flag) {
                                        // cuid and the server's password are captured when this
                                        // runnable is created, so the follow-up login uses this
                                        // response's values.
                                        login(cuid, password);
                                    }
                                }
                            }, delaytime);
                        }
                    } else if (ismulti.equals("1")) {
                        dealLoginResultData(password, phone, logintime, username, userid, signkey, cuid, gameid,
                                logininfo.containsKey("needCertification") ? Boolean.valueOf(String.valueOf(logininfo.get("needCertification"))) : true,
                                logininfo.containsKey("forceCertification") ? Boolean.valueOf(String.valueOf(logininfo.get("forceCertification"))) : true,
                                sessionID);
                    }
                } else {
                    // A non-zero code shows the message, then every listener gets an error
                    // LoginResult; mlisteners must not be null here.
                    T.showShort(that, String.valueOf(result.get("msg")));
                    LoginResult loginresult = new LoginResult();
                    loginresult.setCode(Constants.IXREVAN_RESULT_CODE_ERROR);
                    loginresult.setMsg("登录失败");
                    for (IGBSDKListener listener : mlisteners) {
                        listener.onLoginResult(loginresult);
                    }
                }
            } else {
                // A null or empty response sends the listeners the same error result as a server
                // failure.
                T.showShort(that, "网络请求失败请重试");
                LoginResult loginresult = new LoginResult();
                loginresult.setCode(Constants.IXREVAN_RESULT_CODE_ERROR);
                loginresult.setMsg("登录失败");
                for (IGBSDKListener listener : mlisteners) {
                    listener.onLoginResult(loginresult);
                }
            }
        }
    }

    private void initData() {
    }
}
