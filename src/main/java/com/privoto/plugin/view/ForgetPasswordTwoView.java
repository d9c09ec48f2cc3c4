/*
 * Runs the second step of a password flow: the user types a password for the phone number already
 * held in Cache, a background task logs in with it, and the outcome goes to the success callback
 * or the listeners. The constructor inflates the layout, wires the button and the text watcher,
 * and starts with the password form showing. smsLogin starts SmsLoginAsyTask. A single-account
 * reply finishes through dealLoginResultData, while a multi-account reply switches to the
 * auto-login panel and later calls login, which runs UserLoginAsyTask with the same branching.
 * Before a pending delayed auto-login runs, it checks the static flag, which is set when the
 * account switcher opens and cleared on success.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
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
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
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

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls setOnClickListener(this) and overrides onClick(View), so BaseView acts as the click
 * listener for both buttons; it also supplies the inflater and content_view fields that the
 * constructor fills.
 */
public class ForgetPasswordTwoView extends BaseView {
    private EditText ixrevan_et_phone;
    private Button ixrevan_btn_login;
    /**
     * Used for inflating, for SharedPref and for device data, and is cast to BaseActivity or
     * LoginActivity when pushing the account switcher, so it must be one of those activities.
     */
    public Activity acontext;
    /**
     * Host for dialogs, toasts and the UserLoginInfodao instance.
     */
    public Activity that;
    /**
     * Notified only by SmsLoginAsyTask when it fails; UserLoginAsyTask never calls these
     * listeners.
     */
    private List<IGBSDKListener> mlisteners;
    private LinearLayout ixrevan_rl_setpassword;
    private RelativeLayout lb_auto_loginlayout;
    private TextView welcomeTv;
    private Button lb_btn_changeaccount;
    private ImageView logo;
    private RelativeLayout logoRl;
    /**
     * Holds the most recent UserLoginAsyTask; each call to login replaces it with a new task.
     */
    private UserLoginAsyTask loginTask;
    /**
     * Static, so every instance shares it: true once the user opens the account switcher, which
     * makes any pending delayed auto-login skip; dealLoginResultData resets it to false.
     */
    public static boolean flag = false;

    /**
     * The order matters: the inflater must exist before inflating, and initUI must find the views
     * before hidequick changes their visibility.
     */
    public ForgetPasswordTwoView(Activity context, Activity that, List<IGBSDKListener> mlisteners) {
        super();
        this.acontext = context;
        this.that = that;
        this.mlisteners = mlisteners;
        // inflater and content_view are BaseView fields; content_view is the root that
        // getContentView hands out.
        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_forgetpassword_steptwo, null);
        initUI();
        // Shows the password form and hides the auto-login panel at start.
        hidequick();

    }

    /**
     * Looks up the views in content_view and attaches the listeners, so it needs the inflated
     * layout.
     */
    private void initUI() {
        logo = content_view.findViewById(R.id.ixrevan_logo);
        logoRl = content_view.findViewById(R.id.logo_rl);
        lb_auto_loginlayout = content_view.findViewById(R.id.lb_auto_loginlayout);
        ixrevan_rl_setpassword = content_view.findViewById(R.id.ixrevan_rl_setpassword);
        welcomeTv = content_view.findViewById(R.id.lb_tv_userlogin);
        lb_btn_changeaccount = content_view.findViewById(R.id.lb_btn_changeaccount);
        ixrevan_et_phone = (EditText) content_view.findViewById(R.id.ixrevan_et_phone);
        ixrevan_btn_login = (Button) content_view.findViewById(R.id.ixrevan_btn_login);
        // A tap on either button is routed to onClick, which tells them apart by view id.
        ixrevan_btn_login.setOnClickListener(this);
        ixrevan_et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only changes the button style: text longer than 5 characters gets the dark
                // selector, so "12345" keeps the plain background and "123456" switches. It
                // measures untrimmed text, while onClick trims before its own check.
                String editable = s.toString();
                int len = editable.length();
                if (len > 5) {
                    ixrevan_btn_login.setBackgroundResource(R.drawable.ixrevan_dark_button_selector);
                } else {
                    ixrevan_btn_login.setBackgroundResource(R.drawable.ixrevan_bindphone_btnbg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lb_btn_changeaccount.setOnClickListener(this);
        // The header height depends on whether a logo is shown, so it is set once the views are
        // found.
        addLogo();
    }

    /**
     * With no logo URL in Cache, the logo is hidden and the header row is 80 dp high. Otherwise
     * the image loads asynchronously: on success the row grows to 115 dp, and on failure or cancel
     * it falls back to 80 dp.
     */
    private void addLogo() {
        if (TextUtils.isEmpty(Cache.getInstance().getLogo())) {
            logo.setVisibility(View.GONE);
            // dip2px turns 80 dp into pixels for the current screen density before it is used as
            // the row height.
            logoRl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppHelper.dip2px(acontext, 80)));
        } else {
            // The callbacks run after loading ends, so the header can resize after the view is
            // already showing.
            ImageHelper.getInstance().load(logo, Cache.getInstance().getLogo(), new ImageHelper.ImageListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, String failReason) {
                    logo.setVisibility(View.GONE);
                    logoRl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppHelper.dip2px(acontext, 80)));
                }

                @Override
                public void onLoadingFinished(String imageUri, View view, Bitmap loadedImage) {
                    logo.setVisibility(View.VISIBLE);
                    logoRl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppHelper.dip2px(acontext, 115)));

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    logo.setVisibility(View.GONE);
                    logoRl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppHelper.dip2px(acontext, 80)));

                }
            });
        }
    }

    /**
     * Returns the root inflated in the constructor; callers push this view onto the activity's
     * stack.
     */
    @Override
    public View getContentView() {
        return content_view;
    }

    /**
     * The two checks are independent: the id of the tapped view is compared against the login
     * button and then against the change-account button.
     */
    @Override
    public void onClick(View view) {
        if (ixrevan_btn_login != null) {
            if (ixrevan_btn_login.getId() == view.getId()) {
                // The trimmed length must be 6 to 12 inclusive: 12 characters pass and 13 fail.
                // The progress dialog shown here is dismissed in the task's onPostExecute.
                if (ixrevan_et_phone.getText().toString().trim().length() > 5 && ixrevan_et_phone.getText().toString().trim().length() < 13) {
                    DialogUtil.showDialog(that, "立即登录");
                    smsLogin(ixrevan_et_phone.getText().toString().trim());
                } else {
                    // Rejected lengths only show a toast; no request is sent.
                    T.showShort(that, "密码长度需6~12位");
                }
            }
        }
        //lb_btn_changeaccount
        if (lb_btn_changeaccount != null) {
            if (view.getId() == lb_btn_changeaccount.getId()) {
                // Setting the shared flag cancels any auto-login waiting in a postDelayed
                // runnable.
                flag = true;
                // Picking an account in the switcher runs login with that account's name and
                // password.
                ChangeAccountView changeaccountView = new ChangeAccountView(acontext, that, "1", new ChangeAccountView.OnAccountItemClickListener() {
                    @Override
                    public void onAccountItemClick(String username, String password) {
                        login(username, password);
                    }
                });
                ((BaseActivity) acontext).pushView2Stack(changeaccountView.getContentView());
            }
        }
    }

    /**
     * Starts the background login for the typed password; the phone number comes from Cache inside
     * the task.
     */
    private void smsLogin(String pwd) {
        SmsLoginAsyTask smsLoginAsyTask = new SmsLoginAsyTask(pwd);
        smsLoginAsyTask.execute();
    }

    /**
     * Sends the cached phone number with the typed password to the smsLogin endpoint, then handles
     * success, frozen-account and error codes on the UI thread.
     */
    public class SmsLoginAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private String pwd;
        private String ua;

        public SmsLoginAsyTask(String pwd) {
            this.pwd = pwd;
            // The user agent comes from a new WebView built in the constructor, which runs on the
            // calling UI thread, because WebView must be created on the main thread and not in
            // doInBackground.
            ua = new WebView(acontext.getApplicationContext()).getSettings().getUserAgentString();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("login_name", Cache.getInstance().getCache().getPhone());
                // A password shorter than 13 characters is replaced by its MD5 hash. onClick
                // allows at most 12, so the typed password is always hashed before sending.
                if (pwd.length() < 13) {
                    pwd = Md5Util.md5(pwd);
                }
                jsonObject.put("login_pwd", pwd);
                jsonObject.put("appid", Cache.getInstance().getAppid());
                // Device details are added next to the credentials: the settings identifier,
                // model, SDK level, user agent and OAID.
                String id = Settings.System.getString(acontext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                jsonObject.put("OS", "0");
                jsonObject.put("ANDROIDID", id);
                jsonObject.put("MODEL", Build.MODEL);
                jsonObject.put("ANDROIDVERSION", Build.VERSION.SDK_INT);
                jsonObject.put("UA", ua);
                String oaid = AppHelper.getOAID(acontext);
                // An empty OAID still sends both keys as empty strings, so the request always
                // carries them.
                if (TextUtils.isEmpty(oaid)) {
                    jsonObject.put("OAID", "");
                    jsonObject.put("OAID_MD5", "");
                } else {
                    jsonObject.put("OAID", oaid);
                    jsonObject.put("OAID_MD5", Md5Util.md5(oaid));
                }
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            // GetDataImpl returns the response as a map; onPostExecute treats null or an empty map
            // as a network failure.
            return GetDataImpl.getInstance(acontext).smsLogin(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> jsonObject) {
            DialogUtil.dismissDialog();
            // A null or empty result shows a retry toast and reports an error LoginResult to every
            // listener.
            if (jsonObject == null || jsonObject.isEmpty()) {
                T.showShort(that, "网络请求失败请重试");
                LoginResult loginResult = new LoginResult();
                loginResult.setCode(Constants.IXREVAN_RESULT_CODE_ERROR);
                loginResult.setMsg("登录失败");
                for (IGBSDKListener mlistener : mlisteners) {
                    mlistener.onLoginResult(loginResult);
                }
            } else {
                // The code goes through String.valueOf, so a numeric 0 and the string "0" both
                // match.
                if ("0".equals(String.valueOf(jsonObject.get("code")))) {

                    // The casts assume data and login_info are nested maps; String.valueOf turns
                    // any missing key into the text "null".
                    Map<String, Object> data = (Map<String, Object>) jsonObject.get("data");
                    String custom_account = String.valueOf(data.get("custom_account"));
                    Map<String, Object> login_info = (Map<String, Object>) data.get("login_info");
                    String username = String.valueOf(login_info.get("username"));
                    String password = String.valueOf(login_info.get("password"));
                    String userid = String.valueOf(login_info.get("userid"));
                    String phone = String.valueOf(login_info.get("phone"));
                    String sign = String.valueOf(login_info.get("sign"));
                    String logintime = String.valueOf(login_info.get("logintime"));
                    String gameid = String.valueOf(login_info.get("gameid"));
                    String cuid = String.valueOf(login_info.get("c_user_id"));
                    String is_multiple = String.valueOf(data.get("is_multiple"));
                    String infoMsg = String.valueOf(jsonObject.get("msg"));

                    String session_ID = String.valueOf(login_info.get("session_id"));

                    // Marks the last login as not a tourist login.
                    SharedPref.getInstance(acontext).putBoolean("preistourist", false);
                    // Only when the cached phone counts as a mobile number is a local record
                    // written, keyed by that phone, with the password taken from the field again
                    // (the raw text, not the hash sent) and the login time.
                    if (AppHelper.isMobile(Cache.getInstance().getCache().getPhone())) {
                        // A missing logintime arrives as "null" through String.valueOf and is
                        // replaced by the current time in milliseconds.
                        if (("null").equals(logintime) || TextUtils.isEmpty(logintime)) {
                            logintime = String.valueOf(System.currentTimeMillis());
                        }
                        if (UserLoginInfodao.getInstance(that).findUserLoginInfoByName(Cache.getInstance().getCache().getPhone())) {
                            // updateUserLoginByName takes the password before the name, while
                            // saveUserLoginInfo below takes the name first.
                            UserLoginInfodao.getInstance(that).updateUserLoginByName(ixrevan_et_phone.getText().toString().trim(), Cache.getInstance().getCache().getPhone(), logintime);
                        } else {
                            UserLoginInfodao.getInstance(that).saveUserLoginInfo(Cache.getInstance().getCache().getPhone(), ixrevan_et_phone.getText().toString().trim(), logintime);
                        }
                    }
                    // "2" finishes the login with the typed password stored, "3" switches to the
                    // auto-login panel, and "1" finishes with the server's password. Any other
                    // value leaves the screen as it is after the dialog closes.
                    if (is_multiple.equals("2")) {
                        // Each certification flag defaults to true when its key is absent; a
                        // present value goes through Boolean.valueOf, so only the text "true" in
                        // any case gives true.
                        dealLoginResultData(ixrevan_et_phone.getText().toString().trim(), phone, logintime, username, userid, sign, cuid, gameid, login_info.containsKey("needCertification") ? Boolean.valueOf(String.valueOf(login_info.get("needCertification"))) : true, login_info.containsKey("forceCertification") ? Boolean.valueOf(String.valueOf(login_info.get("forceCertification"))) : true,session_ID);
                        // The custom account is stored only after dealLoginResultData has already
                        // fired the success callback.
                        Cache.getInstance().setCustomAccount(custom_account);
                    } else if (is_multiple.equals("3")) {
                        Cache.getInstance().setCustomAccount(custom_account);

                        // If a previous account name is saved and the returned userid equals the
                        // saved parent_uid, that saved account is auto-logged in; otherwise the
                        // returned cuid is used.
                        if (!TextUtils.isEmpty(SharedPref.getInstance(acontext).getString("preaccountusername", "")) && userid.equals(SharedPref.getInstance(acontext).getString("parent_uid", ""))) {
                            String rolename = SharedPref.getInstance(acontext).getString("preaccountrolename", "");
                            if (TextUtils.isEmpty(rolename)) {
                                welcomeTv.setText("正在使用新账号登陆...");
                            } else {
                                // With rolename "A", roleNameAll is 含“A”的账号正在登陆, the opening quote
                                // is at index 1 and the closing one at 3, so the span 1..4 colours
                                // both quotes and the name.
                                String roleNamePart = "“" + rolename + "”";
                                String roleNameAll = "含" + roleNamePart + "的账号正在登陆";
                                int roleNamePartStartPosition = roleNameAll.indexOf("“");
                                int roleNamePartEndPosition = roleNameAll.lastIndexOf("”");
                                SpannableString spannableString = new SpannableString(roleNameAll);
                                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), roleNamePartStartPosition, roleNamePartEndPosition + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                welcomeTv.setText(spannableString);
                            }
                            // Hides the password form and shows the auto-login panel while the
                            // delay runs.
                            showquick();
                            // The delay is 3000 ms unless Cache has a pop time, which must be a
                            // decimal integer because Integer.parseInt throws on anything else.
                            int popTime = 3000;
                            if (!TextUtils.isEmpty(Cache.getInstance().getPopTime())) {
                                popTime = Integer.parseInt(Cache.getInstance().getPopTime());
                            }
                            // The Handler is created on the UI thread, so the runnable runs there
                            // after popTime. Checking flag lets the user cancel by opening the
                            // switcher during the delay.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!flag) {
                                        login(SharedPref.getInstance(acontext).getString("preaccountusername", ""), SharedPref.getInstance(acontext).getString("preaccountpassword", ""));
                                    }

                                }
                            }, popTime);
                        } else {
                            // The returned account is written to Cache before the message is
                            // shown, so Cache holds it during the delay.
                            storeUserCache(password, phone, logintime, username, userid, cuid, gameid,session_ID);
                            // A message starting with 含 must contain both “ and ”; the coloured
                            // span runs from the opening quote through the closing one.
                            if (infoMsg.startsWith("含")) {
                                int roleNamePartStartPosition = infoMsg.indexOf("“");
                                int roleNamePartEndPosition = infoMsg.lastIndexOf("”");
                                String rolename1 = infoMsg.substring(roleNamePartStartPosition + 1, roleNamePartEndPosition);
                                SpannableString spannableString = new SpannableString(infoMsg);
                                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), roleNamePartStartPosition, roleNamePartEndPosition + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                welcomeTv.setText(spannableString);
                            } else {
                                welcomeTv.setText("正在使用新账号登陆...");
                            }
                            showquick();
                            int popTime = 3000;
                            if (!TextUtils.isEmpty(Cache.getInstance().getPopTime())) {
                                popTime = Integer.parseInt(Cache.getInstance().getPopTime());
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!flag) {
                                        // Logs in with cuid as the login name and the server
                                        // password, which UserLoginAsyTask hashes only if it is
                                        // under 13 characters.
                                        login(cuid, password);
                                    }
                                }
                            }, popTime);
                        }


                    } else if (is_multiple.equals("1")) {
                        // In the single-account case the login finishes at once, with the server's
                        // password stored in Cache.
                        dealLoginResultData(password, phone, logintime, username, userid, sign, cuid, gameid, login_info.containsKey("needCertification") ? Boolean.valueOf(String.valueOf(login_info.get("needCertification"))) : true, login_info.containsKey("forceCertification") ? Boolean.valueOf(String.valueOf(login_info.get("forceCertification"))) : true,session_ID);
                    }
                } else if ("200030".equals(String.valueOf(jsonObject.get("code")))) {
                    // The account is cached only if the cached phone counts as mobile; the
                    // username is passed as both the password and the username argument.
                    if (AppHelper.isMobile(Cache.getInstance().getCache().getPhone())) {
                        Map<String, Object> data = (Map<String, Object>) jsonObject.get("data");
                        Map<String, Object> login_info = (Map<String, Object>) data.get("login_info");
                        storeUserCache(String.valueOf(login_info.get("username")), String.valueOf(login_info.get("phone")), String.valueOf(login_info.get("logintime")), String.valueOf(login_info.get("username")), String.valueOf(login_info.get("userid")), String.valueOf(login_info.get("c_user_id")), String.valueOf(login_info.get("gameid")),String.valueOf(login_info.get("session_id")));
                    }
                    // Unlike the change-account button, this path casts acontext to LoginActivity
                    // before pushing the switcher.
                    DialogUtil.showFreezeView(that, "账号已冻结 , 请切换账号", "切换", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog();
                            ChangeAccountView changeaccountView = new ChangeAccountView(acontext, that, "1", new ChangeAccountView.OnAccountItemClickListener() {
                                @Override
                                public void onAccountItemClick(String username, String password) {
                                    login(username, password);
                                }
                            });
                            ((LoginActivity) acontext).pushView2Stack(changeaccountView.getContentView());
                        }
                    });
                }
                else {
                    // Any other code shows the server's msg and reports an error LoginResult to
                    // every listener.
                    T.showShort(that, String.valueOf(jsonObject.get("msg")));
                    LoginResult loginResult = new LoginResult();
                    loginResult.setCode(Constants.IXREVAN_RESULT_CODE_ERROR);
                    loginResult.setMsg("登录失败");
                    for (IGBSDKListener mlistener : mlisteners) {
                        mlistener.onLoginResult(loginResult);
                    }
                }
            }
        }


    }

    /**
     * The shared success path: caches the account, clears the saved previous-account keys, resets
     * the login state and fires the success callback with the certification flags.
     */
    private void dealLoginResultData(String password, String phone, String logintime, String username, String userid, String sign, String cuid, String gameid, boolean needCertification, boolean forceCertification,String session_id) {
        storeUserCache(password, phone, logintime, username, userid, cuid, gameid,session_id);
        //清除保存的账号密码信息
        SharedPref.getInstance(acontext).remove("preaccountusername");
        // All three saved keys are removed, so a later multi-account reply cannot take the
        // saved-account branch until they are stored again.
        SharedPref.getInstance(acontext).remove("preaccountpassword");
        SharedPref.getInstance(acontext).remove("preaccountrolename");
        // flag is reset here so that delayed auto-logins started after this success are not
        // skipped.
        Configs.isFirstLogin = false;
        flag = false;
        LoginResult loginResult = new LoginResult();
        loginResult.setCode(Constants.IXREVAN_RESULT_CODE_SUCCESS);
        loginResult.setMsg("登录成功");
        loginResult.setUsername(username);
        loginResult.setSign(sign);
        loginResult.setLogintime(logintime);
        // Without a registered LoginActivity.sdkLoginSuccess, the cache is still updated, but no
        // callback fires and the schedule service is not started.
        if (LoginActivity.sdkLoginSuccess != null) {
            GBSDKManager.getInstance().startScheduleService();
            LoginActivity.sdkLoginSuccess.onSuccess(loginResult, needCertification, forceCertification);
        }
    }

    /**
     * Builds a new UserInfo and replaces the cached one entirely, so fields not passed here are
     * not carried over from the previous cache.
     */
    private void storeUserCache(String password, String phone, String logintime, String username, String userid, String cuid, String gameid,String session_ID) {
        UserInfo userinfo = new UserInfo();
        userinfo.setPassword(password);
        // A phone of "null" (from String.valueOf on a missing key) or an empty phone is stored as
        // an empty string.
        if (!"null".equals(phone) && (!TextUtils.isEmpty(phone))) {
            userinfo.setPhone(phone);
        } else {
            userinfo.setPhone("");
        }
        userinfo.setUsername(username);
        userinfo.setUid(userid);
        userinfo.setGameid(gameid);
        userinfo.setCuid(cuid);
        userinfo.setLoginTime(logintime);
        userinfo.setSessionID(session_ID);

        Cache.getInstance().setCache(userinfo);
    }

    /**
     * Called from the delayed runnables and the switcher callbacks. The task constructor builds a
     * WebView, so this must be called on the main thread.
     */
    public void login(String name, String password) {
        loginTask = new UserLoginAsyTask(name, password);
        loginTask.execute();
    }

    /**
     * Logs in by name and password through the login endpoint. It branches first on f_account and
     * then on is_multiple, and unlike SmsLoginAsyTask it only shows toasts on failure.
     */
    public class UserLoginAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private String username;
        private String pwd;
        private String ua;

        public UserLoginAsyTask(String username, String pwd) {
            this.username = username;
            this.pwd = pwd;
            ua = new WebView(acontext.getApplicationContext()).getSettings().getUserAgentString();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // The hash goes into a local copy, so the pwd field keeps the value as given for
            // saving locally in onPostExecute.
            String pwdd = this.pwd;
            // An 8-character password is hashed, while a value of 13 or more characters, such as a
            // 32-character MD5 hex string, is sent unchanged.
            if (pwd.length() < 13) {
                pwdd = Md5Util.md5(pwd);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("login_name", username);
                jsonObject.put("login_pwd", pwdd);
                jsonObject.put("appid", Cache.getInstance().getAppid());
                String id = Settings.System.getString(acontext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                jsonObject.put("OS", "0");
                jsonObject.put("ANDROIDID", id);
                jsonObject.put("MODEL", Build.MODEL);
                jsonObject.put("ANDROIDVERSION", Build.VERSION.SDK_INT);
                jsonObject.put("UA", ua);
                String oaid = AppHelper.getOAID(acontext);
                if (TextUtils.isEmpty(oaid)) {
                    jsonObject.put("OAID", "");
                    jsonObject.put("OAID_MD5", "");
                } else {
                    jsonObject.put("OAID", oaid);
                    jsonObject.put("OAID_MD5", Md5Util.md5(oaid));
                }
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            // This uses the login endpoint rather than smsLogin, with the same request fields.
            return GetDataImpl.getInstance(acontext).login(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(final Map<String, Object> jsonObject) {
            DialogUtil.dismissDialog();
            // The auto-login panel is hidden whatever the outcome.
            lb_auto_loginlayout.setVisibility(View.GONE);
            if (jsonObject == null || jsonObject.isEmpty()) {
                T.showShort(that, "网络请求失败请重试");
            } else {
                if ("0".equals(String.valueOf(jsonObject.get("code")))) {
                    String infoMsg = String.valueOf(jsonObject.get("msg"));
                    Map<String, Object> data = (Map<String, Object>) jsonObject.get("data");
                    Map<String, Object> login_info = (Map<String, Object>) data.get("login_info");
                    final String f_account = String.valueOf(data.get("f_account"));
                    String is_multiple = String.valueOf(data.get("is_multiple"));
                    String password = String.valueOf(login_info.get("password"));
                    String phone = String.valueOf(login_info.get("phone"));
                    String logintime = String.valueOf(login_info.get("logintime"));
                    String username = String.valueOf(login_info.get("username"));
                    String userid = String.valueOf(login_info.get("userid"));
                    String sign = String.valueOf(login_info.get("sign"));
                    String cuid = String.valueOf(login_info.get("c_user_id"));
                    String gameid = String.valueOf(login_info.get("gameid"));

                    String session_id= String.valueOf(login_info.get("session_id"));
                    // f_account "1" records a tourist login and finishes at once; "2" goes through
                    // the multi-account branches; other values do nothing further.
                    if (f_account.equals("1")) {
                        SharedPref.getInstance(acontext).putBoolean("preistourist", true);
                        dealLoginResultData(password, phone, logintime, username, userid, sign, cuid, gameid, login_info.containsKey("needCertification") ? Boolean.valueOf(String.valueOf(login_info.get("needCertification"))) : true, login_info.containsKey("forceCertification") ? Boolean.valueOf(String.valueOf(login_info.get("forceCertification"))) : true,session_id);
                    } else if (f_account.equals("2")) {
                        SharedPref.getInstance(acontext).putBoolean("preistourist", false);
                        // 以手机号登录时保存登录名和密码
                        if (AppHelper.isMobile(this.username)) {
                            if (("null").equals(logintime) || TextUtils.isEmpty(logintime)) {
                                logintime = String.valueOf(System.currentTimeMillis());
                            }
                            // The record is keyed by the login name this task was given and stores
                            // pwd before hashing, with the login time.
                            if (UserLoginInfodao.getInstance(that).findUserLoginInfoByName(this.username)) {
                                UserLoginInfodao.getInstance(that).updateUserLoginByName(pwd, this.username, logintime);
                            } else {
                                UserLoginInfodao.getInstance(that).saveUserLoginInfo(this.username, pwd, logintime);
                            }
                        }
                        // Same branches as in SmsLoginAsyTask, except that "2" here stores the
                        // server's password instead of the typed one.
                        if (is_multiple.equals("2")) {
                            dealLoginResultData(password, phone, logintime, username, userid, sign, cuid, gameid, login_info.containsKey("needCertification") ? Boolean.valueOf(String.valueOf(login_info.get("needCertification"))) : true, login_info.containsKey("forceCertification") ? Boolean.valueOf(String.valueOf(login_info.get("forceCertification"))) : true,session_id);
                        } else if (is_multiple.equals("3")) {
                            // 上次保存的账号属于当前用户时，展示其角色并自动登录该账号；否则自动登录返回的账号
                            if (!TextUtils.isEmpty(SharedPref.getInstance(acontext).getString("preaccountusername", "")) && userid.equals(SharedPref.getInstance(acontext).getString("parent_uid", ""))) {
                                // The saved role name, when present, is shown inside quotes as in
                                // the example in SmsLoginAsyTask.
                                String rolename = SharedPref.getInstance(acontext).getString("preaccountrolename", "");
                                if (TextUtils.isEmpty(rolename)) {
                                    welcomeTv.setText("正在使用新账号登陆...");
                                } else {
                                    String roleNamePart = "“" + rolename + "”";
                                    String roleNameAll = "含" + roleNamePart + "的账号正在登陆";
                                    int roleNamePartStartPosition = roleNameAll.indexOf("“");
                                    int roleNamePartEndPosition = roleNameAll.lastIndexOf("”");
                                    SpannableString spannableString = new SpannableString(roleNameAll);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), roleNamePartStartPosition, roleNamePartEndPosition + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    welcomeTv.setText(spannableString);
                                }
                                showquick();
                                int popTime = 3000;
                                if (!TextUtils.isEmpty(Cache.getInstance().getPopTime())) {
                                    popTime = Integer.parseInt(Cache.getInstance().getPopTime());
                                }
                                // Uses the same delay and flag check as SmsLoginAsyTask, then logs
                                // in with the saved account's stored credentials.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!flag) {
                                            login(SharedPref.getInstance(acontext).getString("preaccountusername", ""), SharedPref.getInstance(acontext).getString("preaccountpassword", ""));
                                        }
                                    }
                                }, popTime);
                            } else {
                                // Cache holds the returned account while the welcome text shows
                                // and the delay runs.
                                storeUserCache(password, phone, logintime, username, userid, cuid, gameid,session_id);
                                if (infoMsg.startsWith("含")) {
                                    int roleNamePartStartPosition = infoMsg.indexOf("“");
                                    int roleNamePartEndPosition = infoMsg.lastIndexOf("”");
                                    String rolename = infoMsg.substring(roleNamePartStartPosition + 1, roleNamePartEndPosition);
                                    SpannableString spannableString = new SpannableString(infoMsg);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), roleNamePartStartPosition, roleNamePartEndPosition + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    welcomeTv.setText(spannableString);
                                } else {
                                    welcomeTv.setText("正在使用新账号登陆...");
                                }
                                showquick();
                                int popTime = 3000;
                                if (!TextUtils.isEmpty(Cache.getInstance().getPopTime())) {
                                    popTime = Integer.parseInt(Cache.getInstance().getPopTime());
                                }
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!flag) {
                                            // The second login runs this same task again with
                                            // cuid, so its reply goes through the same branches.
                                            login(cuid, password);
                                        }
                                    }
                                }, popTime);
                            }
                        } else if (is_multiple.equals("1")) {
                            dealLoginResultData(password, phone, logintime, username, userid, sign, cuid, gameid, login_info.containsKey("needCertification") ? Boolean.valueOf(String.valueOf(login_info.get("needCertification"))) : true, login_info.containsKey("forceCertification") ? Boolean.valueOf(String.valueOf(login_info.get("forceCertification"))) : true,session_id);
                        }
                    }
                } else if ("200030".equals(String.valueOf(jsonObject.get("code")))) {
                    // The check uses the phone already in Cache, not the name this task logged in
                    // with.
                    if (AppHelper.isMobile(Cache.getInstance().getCache().getPhone())) {
                        Map<String, Object> data = (Map<String, Object>) jsonObject.get("data");
                        Map<String, Object> login_info = (Map<String, Object>) data.get("login_info");
                        storeUserCache(String.valueOf(login_info.get("username")), String.valueOf(login_info.get("phone")), String.valueOf(login_info.get("logintime")), String.valueOf(login_info.get("username")), String.valueOf(login_info.get("userid")), String.valueOf(login_info.get("c_user_id")), String.valueOf(login_info.get("gameid")),String.valueOf(login_info.get("session_id")));
                    }
                    DialogUtil.showFreezeView(that, "账号已冻结 , 请切换账号", "切换", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog();
                            ChangeAccountView changeaccountView = new ChangeAccountView(acontext, that, "1", new ChangeAccountView.OnAccountItemClickListener() {
                                @Override
                                public void onAccountItemClick(String username, String password) {
                                    login(username, password);
                                }
                            });
                            ((LoginActivity) acontext).pushView2Stack(changeaccountView.getContentView());
                        }
                    });
                }
                else {
                    // Other codes only show the server's msg; no listener is told.
                    T.showShort(that, String.valueOf(jsonObject.get("msg")));

                }
            }

        }
    }

    /**
     * Shows the auto-login panel in place of the password form; it is called just before an
     * auto-login is scheduled.
     */
    private void showquick() {
        ixrevan_rl_setpassword.setVisibility(View.GONE);
        lb_auto_loginlayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the password form and hides the auto-login panel; the constructor calls it for the
     * starting state.
     */
    private void hidequick() {
        ixrevan_rl_setpassword.setVisibility(View.VISIBLE);
        lb_auto_loginlayout.setVisibility(View.GONE);
    }
}
