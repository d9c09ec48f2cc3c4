/*
 * Runs the SDK's account login screen. It inflates the layout, restores the last account saved on
 * the device, and runs account, tourist and one-tap registration logins against the server through
 * AsyncTask subclasses. onClick handles every click; it checks the network, the agreement checkbox
 * and permissions, then shows a cancellable dialog and posts the request after a configurable
 * delay. The static flag is the shared cancel signal: cancel handlers set it to true, and every
 * delayed runnable checks it before calling login. Successful responses go through
 * dealLoginResultData, which fills the Cache singleton and reports to
 * LoginActivity.sdkLoginSuccess; the local account database backs the account drop-down and
 * auto-login.
 */
package com.privoto.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privoto.plugin.GBSDKManager;
import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.Constants;
import com.privoto.plugin.bean.UserInfo;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.component.MyListView;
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
import com.privoto.plugin.utils.NetworkImpl;
import com.privoto.plugin.utils.SharedPref;
import com.privoto.plugin.utils.T;
import com.belsavo.sdk.utils.ThreadPoolManager;
import com.privoto.plugin.utils.TimeUtil;
import com.privoto.plugin.utils.db.impl.UserLoginInfodao;
import com.belsavo.sdk.XQSDK;

import guide.util.ScreenUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses BaseView's content_view and inflater fields, which the constructor assigns; initUI
 * registers this view as the click listener of every clickable child, so onClick receives all of
 * their clicks.
 */
public class LoginView extends BaseView {

    private LinearLayout userSelectLayout;
    private EditText accountEt;
    private EditText passwordEt;
    private Button lb_btn_changeaccount;
    private TextView loginTv,  forgetPwdTv;
    private TextView lb_register;
    private RelativeLayout lb_login_layout, lb_auto_loginlayout;
    private TextView lb_login_tourist;
    /**
     * Accounts loaded from UserLoginInfodao. userselect, UserAdapter and the drop-down item
     * handler all share this list, so removing an entry in the delete dialog also shifts which
     * account a popup row position refers to.
     */
    private List<UserInfo> user;
    private UserAdapter userAdapter;
    /**
     * userInfo holds the form credentials captured in initData and is overwritten by a drop-down
     * pick; userSelect is the entry most recently picked from the drop-down.
     */
    private UserInfo userInfo, userSelect;
    private PopupWindow popUserSelect;
    private UserLoginAsyTask loginTask;
    private TouristLoginAsyTask touristLogin;
    /**
     * Credentials of the account last shown in the form. A drop-down pick sets both, and
     * getSqliteUser sets them too, but prePass there only when the stored password is longer than
     * 13 characters.
     */
    private String prePass = "", preUsername = "";

    /**
     * Shared cancel signal for delayed logins. It is set to false just before a delayed login is
     * posted and to true by the cancel buttons and by "change account"; the posted runnables call
     * login only while it is still false. Being static, every LoginView instance shares it.
     */
    public static boolean flag;
    public Activity acontext;
    public Activity that;
    private TextView welcomeTv;
    private ImageView ixrevan_user_delete;
    private ImageView ixrevan_password_delete;
    private ImageView ixrevan_help;
    private RelativeLayout lb_login_function;
    private ImageView logo;
    private LinearLayout lb_protocol;
    private CheckBox cb_protocol;
    private TextView register_protocol, game_protocol,tv_privacy;
    /**
     * Static, so each new LoginView replaces the listener list that QuickLoginAsyTask notifies on
     * failure, for all instances.
     */
    private static List<IGBSDKListener> mlisteners;

    /**
     * Stores both activities and overwrites the static listener list and
     * LoginActivity.sdkLoginSuccess. It then inflates the layout and runs initUI before initData;
     * initUI starts the saved-account lookup, which finishes asynchronously after the constructor
     * returns.
     */
    public LoginView(Activity acontext, Activity that, List<IGBSDKListener> listeners, LoginActivity.SdkLoginSuccess sdkLoginSuccess) {
        super();
        this.acontext = acontext;
        this.that = that;
        mlisteners = listeners;
        LoginActivity.sdkLoginSuccess = sdkLoginSuccess;
        inflater = (LayoutInflater) acontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(R.layout.ixrevan_login, null);
        initUI();
        initData();

    }

    /**
     * Register entry whose clicks onClick ignores; setRegisterOnClick can give it a different
     * listener.
     */
    private TextView lb_register_layout;

    /**
     * Binds every view, hides the auto-login panel and wires this view as the click listener, plus
     * watchers for the clear buttons. The three calls at the end run in order: the logo loads,
     * initquick hides both panels, and isLoadUserLogin then decides which panel to show once its
     * lookup completes.
     */
    private void initUI() {
        logo = (ImageView) content_view.findViewById(R.id.lb_logo);
        lb_login_function = (RelativeLayout) content_view.findViewById(R.id.lb_login_function);
        lb_auto_loginlayout = (RelativeLayout) content_view.findViewById(R.id.lb_auto_loginlayout);
        lb_btn_changeaccount = (Button) content_view.findViewById(R.id.lb_btn_changeaccount);
        lb_login_layout = (RelativeLayout) content_view.findViewById(R.id.lb_login_layout);
        lb_register = (TextView) content_view.findViewById(R.id.lb_register);
        accountEt = (EditText) content_view.findViewById(R.id.lb_account_et);
        passwordEt = (EditText) content_view.findViewById(R.id.lb_password_et);
        userSelectLayout = (LinearLayout) content_view.findViewById(R.id.lb_user_select_layout);
        loginTv = (TextView) content_view.findViewById(R.id.lb_login_tv);
        lb_register_layout = (TextView) content_view.findViewById(R.id.lb_register_layout);
        forgetPwdTv = (TextView) content_view.findViewById(R.id.lb_forget_pwd_tv);
        welcomeTv = (TextView) content_view.findViewById(R.id.lb_tv_userlogin);
        this.lb_login_tourist = (TextView) content_view.findViewById(R.id.lb_login_tourist);
        ixrevan_password_delete = (ImageView) content_view.findViewById(R.id.ixrevan_password_delete);
        ixrevan_user_delete = (ImageView) content_view.findViewById(R.id.ixrevan_user_delete);
        ixrevan_help = (ImageView) content_view.findViewById(R.id.ixrevan_help);
        this.lb_protocol = (LinearLayout) content_view.findViewById(R.id.lb_protocol);
        this.cb_protocol = (CheckBox) content_view.findViewById(R.id.cb_protocol);
        this.register_protocol = (TextView) content_view.findViewById(R.id.register_protocol);
        game_protocol = (TextView) content_view.findViewById(R.id.game_protocol);
        tv_privacy = (TextView) content_view.findViewById(R.id.tv_privacy);
        this.lb_auto_loginlayout.setVisibility(View.GONE);

        // The agreement row becomes visible here only when a protocol link is cached; onClick also
        // reveals it later if a link is cached by then.
        if(!TextUtils.isEmpty(Cache.getInstance().getUserProtocolLink())){
            this.lb_protocol.setVisibility(View.VISIBLE);
        }
        forgetPwdTv.setOnClickListener(this);

        userSelectLayout.setOnClickListener(this);
        loginTv.setOnClickListener(this);
        lb_btn_changeaccount.setOnClickListener(this);
        lb_register_layout.setOnClickListener(this);
        ixrevan_user_delete.setOnClickListener(this);
        ixrevan_password_delete.setOnClickListener(this);
        lb_login_tourist.setOnClickListener(this);
        ixrevan_help.setOnClickListener(this);
        register_protocol.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
        game_protocol.setOnClickListener(this);
        lb_register.setOnClickListener(this);
        // The account clear button is visible only while the field has text: typing one character
        // shows it, and deleting the last one, or the clear button's own setText(""), hides it
        // again.
        accountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    ixrevan_user_delete.setVisibility(View.VISIBLE);
                } else {
                    ixrevan_user_delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same rule for the password clear button.
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    ixrevan_password_delete.setVisibility(View.VISIBLE);
                } else {
                    ixrevan_password_delete.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.addLogo();
        this.initquick();
        this.isLoadUserLogin();
    }

    /**
     * With no cached logo URL, the logo is hidden and the function area is 80dp tall. Otherwise
     * the image loads asynchronously, and the height becomes 90dp on success or stays at 80dp on
     * failure or cancellation.
     */
    private void addLogo() {
        if (TextUtils.isEmpty(Cache.getInstance().getLogo())) {
            this.logo.setVisibility(View.GONE);
            this.lb_login_function.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppHelper.dip2px(acontext, 80)));
        } else {
            ImageHelper.getInstance().load(this.logo, Cache.getInstance().getLogo(), new ImageHelper.ImageListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, String failReason) {
                    logo.setVisibility(View.GONE);
                    lb_login_function.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppHelper.dip2px(acontext, 80)));
                }
                @Override
                public void onLoadingFinished(String imageUri, View view, Bitmap loadedImage) {
                    logo.setVisibility(View.VISIBLE);
                    lb_login_function.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppHelper.dip2px(acontext, 90)));
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    logo.setVisibility(View.GONE);
                    lb_login_function.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppHelper.dip2px(acontext, 80)));
                }
            });
        }
    }

    /**
     * Copies the trimmed form text into a fresh UserInfo, using null for empty strings. It runs
     * once, right after initUI, so values that the asynchronous local lookup writes into the
     * fields later are not captured here; a drop-down pick updates userInfo directly instead.
     */
    private void initData() {
        userInfo = new UserInfo();
        String account = accountEt.getText().toString().trim();
        String pwd = passwordEt.getText().toString().trim();
        userInfo.setUsername(TextUtils.isEmpty(account) ? null : account);
        userInfo.setPassword(TextUtils.isEmpty(pwd) ? null : pwd);

    }


    @Override
    public View getContentView() {
        return content_view;
    }

    @Override
    public void onClick(View v) {

        if (ixrevan_user_delete != null && v.getId() == ixrevan_user_delete.getId()) {
            accountEt.setText("");
            return;

        }
        if (ixrevan_password_delete != null && v.getId() == ixrevan_password_delete.getId()) {
            passwordEt.setText("");

            return;
        }
        // Login checks run in this order: network, agreement, non-empty credentials, permissions.
        // Any failing step shows a toast or dialog and returns before flag is reset or a request
        // starts.
        if (loginTv != null && v.getId() == loginTv.getId()) {
            if (!NetworkImpl.isNetworkConnected(acontext)) {
                T.showShort(that, "网络连接错误，请检查当前网络状态！");
                return;
            }
            // The agreement check can take two clicks. If a protocol link is cached but the row is
            // hidden, the first click only reveals the row and asks for consent; the next click
            // reaches the checkbox test below, which blocks while the visible box is unchecked.
            // With no link cached, the row can stay hidden and both tests pass.
            if(this.lb_protocol.getVisibility() == View.GONE || this.lb_protocol.getVisibility() == View.INVISIBLE){
                if(!TextUtils.isEmpty(Cache.getInstance().getUserProtocolLink())){
                    this.lb_protocol.setVisibility(View.VISIBLE);
                    T.showShort(that, "请阅读并同意《用户协议》");
                    return;
                }
            }
            if(!this.cb_protocol.isChecked()){
                if(this.lb_protocol.getVisibility() == View.VISIBLE){
                    T.showShort(that, "请阅读并同意《用户协议》");
                    return;
                }
            }
            final String username = accountEt.getText().toString().trim();
            final String pwd = passwordEt.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                T.showShort(that, "用户名不能为空");
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                T.showShort(that, "密码不能为空");
                return;
            }
            // getBoolean may return null, which counts as false. When the value is true, the
            // permission check runs only while the "alreadyRequestPermission" preference is unset,
            // and a refusal shows the tip dialog; once the preference is set, login continues
            // without a check. When the value is false, a refused check returns silently.
            Boolean notPermissionInGame  = XQSDK.getInstance().getSDKParams(that).getBoolean("notPermissionInGame");
            if (notPermissionInGame==null?false:notPermissionInGame){
                if (!SharedPref.getInstance(that).getBoolean("alreadyRequestPermission",false)){
                    if (!AppHelper.checkAndRequestPermission(that)) {
                        DialogUtil.showRequestPermissionTipDialog(that, "用于识别设备，维护游戏基础功能的正常运行", null);
                        return;
                    }
                }

            }else {
                if (!AppHelper.checkAndRequestPermission(that)){
                    return;
                }
            }


            // Setting flag to false arms the delayed login, and initquick hides both panels while
            // the dialog is up. The dialog's cancel sets flag to true, closes the dialog and
            // restores the manual panel, so the posted runnable then skips login.
            flag = false;
            initquick();
            DialogUtil.showLoginDialog(that, username + "，正在验证信息...", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    flag = true;
                    DialogUtil.dismissDialog();
                    showlogin();
                }
            });

            // The delay is the cached pop time in milliseconds, 3000 by default; a cached "1500"
            // posts the login 1.5 s later. Integer.parseInt throws NumberFormatException for a
            // non-numeric value.
            String poptime = Cache.getInstance().getPopTime();
            int temptime = 3000;
            if (!TextUtils.isEmpty(poptime)) {
                temptime = Integer.parseInt(poptime);
            }

            // The Handler is created on the UI thread inside the click callback, so the runnable
            // and the login task it builds also start on that thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!flag) {
                        login(username, pwd);
                    }
                }
            }, temptime);

        }
        if (userSelectLayout != null && v.getId() == userSelectLayout.getId()) {

            userselect(v);
            return;
        }
        // Tourist login uses the same permission check as account login but no network or
        // agreement check. It sets LoginActivity.flag to 1, hides both panels, shows the tourist
        // dialog and posts touristLogin with "2" as is_auto after the pop time, parsed with Long
        // here. This runnable does not read flag, so it always fires.
        if (lb_login_tourist != null && v.getId() == lb_login_tourist.getId()) {
            Boolean notPermissionInGame  = XQSDK.getInstance().getSDKParams(that).getBoolean("notPermissionInGame");
            if (notPermissionInGame==null?false:notPermissionInGame){
                if (!SharedPref.getInstance(that).getBoolean("alreadyRequestPermission",false)){
                    if (!AppHelper.checkAndRequestPermission(that)) {
                        DialogUtil.showRequestPermissionTipDialog(that, "用于识别设备，维护游戏基础功能的正常运行", null);
                        return;
                    }
                }

            }else {
                if (!AppHelper.checkAndRequestPermission(that)){
                    return;
                }
            }

            LoginActivity.flag = 1;
            initquick();
            DialogUtil.showTouristDialog(that);
            String pop = Cache.getInstance().getPopTime();
            long delay = TextUtils.isEmpty(pop) ? 3000 : Long.parseLong(pop);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    touristLogin("2", "", "");
                }
            }, delay);
            return;
        }
        if (lb_register_layout != null && v.getId() == lb_register_layout.getId()) {

            return;
        }
        // Sets LoginActivity.flag to 3 and pushes a new ForgetPasswordView onto LoginActivity's
        // view stack.
        if (forgetPwdTv != null && v.getId() == forgetPwdTv.getId()) {
            LoginActivity.flag = 3;
            ForgetPasswordView forgetPasswordView = new ForgetPasswordView(acontext, that, mlisteners);
            ((LoginActivity) acontext).pushView2Stack(forgetPasswordView.getContentView());
            return;
        }
        // Setting flag to true stops any delayed login still pending. An account picked in
        // ChangeAccountView is logged in at once, with no dialog and no delay.
        if (lb_btn_changeaccount != null && v.getId() == lb_btn_changeaccount.getId()) {
            flag = true;

            ChangeAccountView changeAccountView = new ChangeAccountView(acontext, that, "1", new ChangeAccountView.OnAccountItemClickListener() {
                @Override
                public void onAccountItemClick(String userName, String password) {
                    login(userName, password);
                }
            });
            ((LoginActivity) acontext).pushView2Stack(changeAccountView.getContentView());
            return;

        }
        // Opens the cached help URL in a FloatWebView pushed as a single view.
        if (ixrevan_help != null && v.getId() == ixrevan_help.getId()) {
            FloatWebView floatWebView = new FloatWebView(acontext, that, null, Cache.getInstance().getHtmlLink().getHelpUrl(), "帮助中心", false);
            ((BaseActivity) acontext).pushSingleView(floatWebView.getContentView());
            return;
        }
        // Each of the three agreement links opens its cached URL in a FloatWebView with an empty
        // title.
        if(this.register_protocol!=null&&this.register_protocol.getId()==v.getId()){
            FloatWebView floatWebView = new FloatWebView(acontext, that, null, Cache.getInstance().getUserProtocolLink(), "", false);
            ((BaseActivity) acontext).pushSingleView(floatWebView.getContentView());
            return;
        }
        if(this.tv_privacy!=null&&this.tv_privacy.getId()==v.getId()){
            FloatWebView floatWebView = new FloatWebView(acontext, that, null, Cache.getInstance().getUserPrivacyAgreementLink(), "", false);
            ((BaseActivity) acontext).pushSingleView(floatWebView.getContentView());
            return;
        }
        if(this.game_protocol!=null&&this.game_protocol.getId()==v.getId()){
            FloatWebView floatWebView = new FloatWebView(acontext, that, null, Cache.getInstance().getGameProtocol(), "", false);
            ((BaseActivity) acontext).pushSingleView(floatWebView.getContentView());
            return;
        }
        // One-tap registration is refused on emulators, then runs the same network, agreement and
        // permission checks as account login. The dialog's cancel only sets flag, closes the
        // dialog and shows the login panel; QuickLoginAsyTask starts immediately, and its result
        // is still handled after a cancel.
        if (lb_register != null && v.getId() == lb_register.getId()) {

            if (AppHelper.isSimulator(v.getContext())) {
                Toast.makeText(v.getContext(), "注册仅限手机端注册", Toast.LENGTH_LONG).show();
                return;
            }

            if (!NetworkImpl.isNetworkConnected(acontext)) {
                T.showShort(that, "网络连接错误，请检查当前网络状态！");
                return;
            }
            if(this.lb_protocol.getVisibility() == View.GONE || this.lb_protocol.getVisibility() == View.INVISIBLE){
                if(!TextUtils.isEmpty(Cache.getInstance().getUserProtocolLink())){
                    this.lb_protocol.setVisibility(View.VISIBLE);
                    T.showShort(that, "请阅读并同意《用户协议》");
                    return;
                }
            }
            if(!this.cb_protocol.isChecked()){
                if(this.lb_protocol.getVisibility() == View.VISIBLE){
                    T.showShort(that, "请阅读并同意《用户协议》");
                    return;
                }
            }
            Boolean notPermissionInGame  = XQSDK.getInstance().getSDKParams(that).getBoolean("notPermissionInGame");
            if (notPermissionInGame==null?false:notPermissionInGame){
                if (!SharedPref.getInstance(that).getBoolean("alreadyRequestPermission",false)){
                    if (!AppHelper.checkAndRequestPermission(that)) {
                        DialogUtil.showRequestPermissionTipDialog(that, "用于识别设备，维护游戏基础功能的正常运行", null);
                        return;
                    }
                }

            }else {
                if (!AppHelper.checkAndRequestPermission(that)){
                    return;
                }
            }
            flag = false;
            initquick();
            DialogUtil.showLoginDialog(that, "正在创建账号...", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    flag = true;
                    DialogUtil.dismissDialog();
                    showlogin();
                }
            });
            new QuickLoginAsyTask().execute();
            return;
        }

    }

    /**
     * Renders the account info layout off screen. It measures the unattached view at exactly
     * 340x360dp, lays it out at the origin, draws it over a white ARGB_8888 bitmap of the measured
     * size and passes the bitmap to saveImage. Measure and layout must come before createBitmap,
     * because an unlaid view has width and height 0, and createBitmap rejects a zero size.
     */
    private void generateAccountImage(String accountStr) {
        View view = LayoutInflater.from(that).inflate(R.layout.ixrevan_account_info, null, false);
        TextView accountTv = view.findViewById(R.id.tv_account);
        TextView passwordTv = view.findViewById(R.id.tv_password);
        accountTv.setText("账号：" + accountStr);
        passwordTv.setText("密码：" + accountStr);
        view.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.dp2px(that, 340), View.MeasureSpec.EXACTLY)
                , View.MeasureSpec.makeMeasureSpec(ScreenUtils.dp2px(that, 360), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        //先将布局转换成Bitmap对象
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        Logger.msg("生成图片width =" + view.getWidth()
                + ",height =" + view.getHeight());
        saveImage(bitmap);
    }
    /**
     * MediaStore.Images.Media.insertImage returns the new image's URI string, or null on failure.
     * Only a non-empty result shows the saved toast; a failure is only logged. The title includes
     * the current time in milliseconds, so repeated saves get distinct titles.
     */
    private void saveImage(Bitmap bitmap) {
        String insertImage = MediaStore.Images.Media.insertImage(that.getContentResolver(), bitmap, "游戏" + System.currentTimeMillis(), "账号密码信息");
        if (!TextUtils.isEmpty(insertImage)) {
            Logger.msg("图片保存成功!" + insertImage);
            T.showLong(that,"账号密码已保存到相册");
        } else {
            Logger.msg("图片保存失败");
        }
    }

    /**
     * On the first run (the preference defaults to true), the server is asked for accounts tied to
     * this device, and SearchUserInfo later clears the preference and continues with
     * getSqliteUser. Later runs read the local database directly.
     */
    private void isLoadUserLogin() {
        boolean isFirstInstallConfig = SharedPref.getInstance(this.acontext).getBoolean("isfirst_install_config", true);
        if (isFirstInstallConfig) {
            DialogUtil.showDialog(this.that, "正在查询您是否有账号！");
            new SearchUserInfo().execute();
        } else {
            getSqliteUser();
        }
    }

    /**
     * Toggles the account drop-down. A popup that is showing is dismissed; otherwise the list is
     * reloaded from the database, and nothing is shown if it is empty. The adapter and popup are
     * created once and reused, and later openings only refresh the adapter. The popup is 260dp
     * wide, its list is capped at 180dp, and it is anchored below the account field.
     */
    private void userselect(View v) {

        if (popUserSelect != null && popUserSelect.isShowing()) {
            popUserSelect.dismiss();
        } else {

            if (user != null) {
                user.clear();
            }

            user = UserLoginInfodao.getInstance(that).getUserLoginInfo();

            if (user != null) {
                user.clear();
            }

            user = UserLoginInfodao.getInstance(acontext).getUserLoginInfo();

            if (user == null || user.isEmpty()) {
                return;
            }
            if (null == userAdapter) {

                userAdapter = new UserAdapter();
            }
            int width = AppHelper.dip2px(acontext, 260);
            if (null == popUserSelect) {
                View layout = LayoutInflater.from(acontext).inflate(R.layout.ixrevan_user_list, null);
                MyListView lb_user_list = (MyListView) layout.findViewById(R.id.lb_user_list);
                lb_user_list.setListViewHeight(AppHelper.dip2px(acontext, 180));
                lb_user_list.setCacheColorHint(Color.TRANSPARENT);
                lb_user_list.setAdapter(userAdapter);
                lb_user_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popUserSelect.dismiss();
                        userSelect = user.get(position);
                        accountEt.setText(userSelect.getUsername());
                        passwordEt.setText(userSelect.getPassword());
                        prePass = userSelect.getPassword();
                        preUsername = userSelect.getUsername();
                        accountEt.setEnabled(true);
                        userInfo.setUsername(userSelect.getUsername());
                        userInfo.setPassword(userSelect.getPassword());
                        ImageView userselect = (ImageView) view.findViewById(R.id.lb_select_circle_tv);
                        userselect.setVisibility(View.VISIBLE);
                    }
                });
                popUserSelect = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popUserSelect.setBackgroundDrawable(new ColorDrawable(0));
            } else {
                userAdapter.notifyDataSetChanged();
            }
            popUserSelect.showAsDropDown(accountEt);
        }
    }

    /**
     * Reads the outer user list on every call, so after notifyDataSetChanged it reflects removals
     * made in the delete dialog; a null or empty list reports zero rows.
     */
    private class UserAdapter extends BaseAdapter {

        private RelativeLayout delete;

        @Override
        public int getCount() {
            if (user == null || user.isEmpty()) {
                return 0;
            }
            return user.size();
        }

        @Override
        public Object getItem(int position) {
            if (user == null || user.isEmpty()) {
                return null;
            }
            return user.get(position);
        }

        @Override
        public long getItemId(int position) {
            if (user == null || user.isEmpty()) {
                return 0;
            }
            return position;
        }

        /**
         * Reuses convertView when one is passed. Each call rebinds the delete listener with the
         * row's current position, so the dialog removes whichever entry sits at that index when it
         * is confirmed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ixrevan_user_list_item, null);
            }
            TextView username = (TextView) convertView.findViewById(R.id.lb_username_tv);
            TextView later_game_name_tv = (TextView) convertView.findViewById(R.id.lb_later_game_name_tv);

            delete = (RelativeLayout) convertView.findViewById(R.id.lb_delete_layout);
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtil.showDeleteDialog(that, "是否删除登录信息？", true, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            int id = view.getId();
                            // Confirming a delete clears the form if it shows this account, and
                            // asks the server on a background thread to delete the account
                            // (skipped for an empty name). It then removes the local row and the
                            // list entry. An emptied list hides the selector and the popup;
                            // otherwise the list refreshes.
                            if (id == R.id.lb_confirm_tv) {
                                if (accountEt.getText().toString().trim().equals(user.get(position).getUsername())) {
                                    accountEt.setText("");
                                    passwordEt.setText("");
                                }
                                String loginName = user.get(position).getUsername();
                                if (loginName != null && !"".equals(loginName)) {
                                    deleteUserInfo(loginName);
                                }
                                UserLoginInfodao.getInstance(that).deleteUserLoginByName(user.get(position).getUsername());
                                user.remove(position);
                                if (user.size() == 0) {
                                    userSelectLayout.setVisibility(View.INVISIBLE);
                                    popUserSelect.dismiss();

                                } else {
                                    if (userAdapter != null) {
                                        userAdapter.notifyDataSetChanged();
                                    }
                                }
                                DialogUtil.dismissPopDialog();
                                return;

                            }
                            if (id == R.id.lb_cancel_tv) {
                                DialogUtil.dismissPopDialog();
                                return;
                            }
                            if (id == R.id.lb_iv_logindelete_close) {
                                DialogUtil.dismissPopDialog();
                            }

                        }
                    });

                }
            });
            username.setText(user.get(position).getUsername());
            String updateTime = user.get(position).getTime();
            // A stored time can be the literal "null" produced by String.valueOf on a missing
            // value. Both that and an empty value show the no-time label; any other value is
            // formatted by TimeUtil.stampToDate.
            if ("null".equals(updateTime) || TextUtils.isEmpty(updateTime)) {
                later_game_name_tv.setText("暂无登录时间");
            } else {
                later_game_name_tv.setText("最近登录:" + TimeUtil.stampToDate(updateTime));
            }

            // The filled circle marks the row whose name equals the current text of the account
            // field; every other row shows the empty circle.
            ImageView userselect = (ImageView) convertView.findViewById(R.id.lb_select_circle_tv);
            String name = String.valueOf(username.getText());
            if (name.equals(String.valueOf(accountEt.getText()))) {
                userselect.setImageResource(R.drawable.ixrevan_select_circle);
            } else {
                userselect.setImageResource(R.drawable.ixrevan_unselect_circle_iv);
            }
            return convertView;
        }
    }

    /**
     * Builds a new UserLoginAsyTask on every call, because an AsyncTask instance can execute only
     * once. It must be called on the UI thread, since the task's constructor creates a WebView.
     */
    public void login(String username, String password) {
        loginTask = new UserLoginAsyTask(username, password);
        loginTask.execute();
    }

    /**
     * Same pattern: a new task per call, sending type as is_auto, istourist as is_tourist and
     * cuserid as c_user_id.
     */
    public void touristLogin(String type, String istourist, String cuserid) {
        touristLogin = new TouristLoginAsyTask(type, istourist, cuserid);
        touristLogin.execute();
    }


    /**
     * 用户登录
     */
    public class UserLoginAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private String username;
        private String pwd;
        private String ua;
        /**
         * Reads the WebView user agent on the calling thread, which is the UI thread, so the value
         * is ready before doInBackground runs.
         */
        public UserLoginAsyTask(String username, String pwd) {
            WebView webView = new WebView(acontext.getApplicationContext());
            ua = webView.getSettings().getUserAgentString();
            Log.e("TAG======", "run: "+ ua );
            this.username = username;
            this.pwd = pwd;
            Logger.msg("UserLoginAsyTask  username =" + this.username);
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // Passwords shorter than 13 characters are MD5-hashed before sending; longer ones are
            // sent unchanged. "abc123" (6 characters) is hashed, while a 32-character hex string
            // passes through as is. Only this local copy is hashed; the pwd field keeps the typed
            // value.
            String pwd = this.pwd;
            if (pwd.length() < 13) {
                pwd = Md5Util.md5(pwd);
            }
            // Builds the request body. A JSONException is only logged, and the partly filled body
            // is still sent. The channel goes under both AGENT and TEXT, OS is fixed at "0", and
            // OAID and OAID_MD5 are empty strings when no OAID is available.
            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("login_name", username);
                jsonobj.put("login_pwd", pwd);
                jsonobj.put("appid", Cache.getInstance().getAppid());
                String ANDROIDID = Settings.System.getString(acontext.getApplicationContext().getContentResolver(), "android_id");
                jsonobj.put("AGENT", AppHelper.getChannel(acontext));
                jsonobj.put("TEXT", AppHelper.getChannel(acontext));
                jsonobj.put("UA", ua);
                jsonobj.put("OS", "0");
                jsonobj.put("ANDROIDID", ANDROIDID);
                jsonobj.put("MODEL", android.os.Build.MODEL);
                jsonobj.put("ANDROIDVERSION", android.os.Build.VERSION.SDK_INT);
                String oaid = AppHelper.getOAID(acontext);
                if (TextUtils.isEmpty(oaid)) {
                    jsonobj.put("OAID", "");
                    jsonobj.put("OAID_MD5", "");
                } else {
                    jsonobj.put("OAID", oaid);
                    jsonobj.put("OAID_MD5", Md5Util.md5(oaid));
                }
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).login(jsonobj.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            lb_auto_loginlayout.setVisibility(View.GONE);
            if (result == null || result.isEmpty()) {
                T.showShort(that, "网络请求失败请重试");
                showlogin();
                return;
            }
            // String.valueOf turns missing values into the string "null", so none of the
            // comparisons below ever sees Java null. An absent f_account becomes "null" and
            // matches neither branch, leaving the dialog closed with no panel change.
            String code = String.valueOf(result.get("code"));
            if ("0".equals(code)) {
                String msg = String.valueOf(result.get("msg"));
                Map<String, Object> datamap = (Map<String, Object>) result.get("data");
                Map<String, Object> loginInfo = (Map<String, Object>) datamap.get("login_info");
                String f_account = String.valueOf(datamap.get("f_account"));
                String ismultiple = String.valueOf(datamap.get("is_multiple"));
                String custom_account = String.valueOf(datamap.get("custom_account"));
                String password = String.valueOf(loginInfo.get("password"));
                String phone = String.valueOf(loginInfo.get("phone"));
                String logintime = String.valueOf(loginInfo.get("logintime"));
                String nickname = String.valueOf(loginInfo.get("username"));
                String userid = String.valueOf(loginInfo.get("userid"));
                String gameid = String.valueOf(loginInfo.get("gameid"));
                String auth = String.valueOf(loginInfo.get("sign"));
                String cUserId = String.valueOf(loginInfo.get("c_user_id"));
                String sessionId = String.valueOf(loginInfo.get("session_id"));
                // f_account "1" marks the user as a tourist in preferences and completes the
                // login. Both certification flags default to true; a present value goes through
                // Boolean.valueOf, so only "true" in any case stays true, while "false", "1" or
                // "null" give false.
                if (f_account.equals("1")) {
                    SharedPref.getInstance(acontext).putBoolean("preistourist", true);
                    boolean needCertification = true;
                    if (loginInfo.containsKey("needCertification")) {
                        needCertification = Boolean.valueOf(String.valueOf(loginInfo.get("needCertification")));
                    }
                    boolean forceCertification = true;
                    if (loginInfo.containsKey("forceCertification")) {
                        forceCertification = Boolean.valueOf(String.valueOf(loginInfo.get("forceCertification")));
                    }
                    dealLoginResultData(password, phone, logintime, nickname, userid, auth, cUserId, gameid, needCertification, forceCertification,sessionId);

                } else if (f_account.equals("2")) {
                    SharedPref.getInstance(acontext).putBoolean("preistourist", false);
                    if (ismultiple.equals("2")) {
                        boolean needCertification = true;
                        if (loginInfo.containsKey("needCertification")) {
                            needCertification = Boolean.valueOf(String.valueOf(loginInfo.get("needCertification")));
                        }
                        boolean forceCertification = true;
                        if (loginInfo.containsKey("forceCertification")) {
                            forceCertification = Boolean.valueOf(String.valueOf(loginInfo.get("forceCertification")));
                        }
                        dealLoginResultData(password, phone, logintime, nickname, userid, auth, cUserId, gameid, needCertification,forceCertification,sessionId);
                        saveAccountInfo(logintime, username, pwd);
                        Cache.getInstance().setCustomAccount(custom_account);
                    } else if (ismultiple.equals("3")) {//子账号快速登录标识
                        LoginActivity.flag = 1;
                        saveAccountInfo(logintime, username, pwd);
                        Cache.getInstance().setCustomAccount(custom_account);
                        if (!TextUtils.isEmpty(SharedPref.getInstance(acontext).getString("preaccountusername", "")) && userid.equals(SharedPref.getInstance(acontext).getString("parent_uid", ""))) {
                            final String prePassword = SharedPref.getInstance(acontext).getString("preaccountpassword", "");
                            final String preUsername = SharedPref.getInstance(acontext).getString("preaccountusername", "");
                            storeUserCache(prePassword, phone, logintime, nickname, userid, preUsername, gameid,sessionId);
                            String roleName = SharedPref.getInstance(acontext).getString("preaccountrolename", "");
                            if (TextUtils.isEmpty(roleName)) {
                                welcomeTv.setText("正在使用新账号登陆...");
                            } else {
                                // Quotes are placed around roleName so indexOf and lastIndexOf can
                                // find them. The span runs from the opening quote to end + 1
                                // exclusive: for roleName "Ab", the quotes sit at indexes 1 and 4,
                                // giving span [1,5).
                                String s = "“" + roleName + "”";
                                String newRoleName = "含" + s + "的账号正在登陆";
                                int start = newRoleName.indexOf("“");
                                int end = newRoleName.lastIndexOf("”");
                                SpannableString ss = new SpannableString(newRoleName);
                                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                welcomeTv.setText(ss);
                            }
                            showquick();
                            int temptime = 3000;
                            if (!TextUtils.isEmpty(Cache.getInstance().getPopTime())) {
                                temptime = Integer.parseInt(Cache.getInstance().getPopTime());
                            }
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (!flag) {
                                        login(SharedPref.getInstance(acontext).getString("preaccountusername", ""), SharedPref.getInstance(acontext).getString("preaccountpassword", ""));
                                    }
                                }
                            }, temptime);
                        } else {
                            storeUserCache(password, phone, logintime, nickname, userid, cUserId, gameid,sessionId);
                            oneChildLogin(msg, cUserId, password);
                        }
                    } else if (ismultiple.equals("1")) {
                        boolean needCertification = true;
                        if (loginInfo.containsKey("needCertification")) {
                            needCertification = Boolean.valueOf(String.valueOf(loginInfo.get("needCertification")));
                        }
                        boolean forceCertification = true;
                        if (loginInfo.containsKey("forceCertification")) {
                            forceCertification = Boolean.valueOf(String.valueOf(loginInfo.get("forceCertification")));
                        }
                        dealLoginResultData(password, phone, logintime, nickname, userid, auth, cUserId, gameid, needCertification,forceCertification,sessionId);
                    }
                }
            } else if ("200030".equals(String.valueOf(result.get("code")))) {
                    Map<String, Object> datamap = (Map<String, Object>) result.get("data");
                    Map<String, Object> loginInfo = (Map<String, Object>) datamap.get("login_info");
                    storeUserCache(String.valueOf(loginInfo.get("password")), String.valueOf(loginInfo.get("phone")), String.valueOf(loginInfo.get("logintime")), String.valueOf(loginInfo.get("username")), String.valueOf(loginInfo.get("userid")),String.valueOf(loginInfo.get("c_user_id")),String.valueOf(loginInfo.get("gameid")),String.valueOf(loginInfo.get("session_id")));
                DialogUtil.showFreezeView(that, "账号已冻结 , 请切换账号", "切换", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                        ChangeAccountView changeAccountView = new ChangeAccountView(acontext, that, "1", new ChangeAccountView.OnAccountItemClickListener() {
                            @Override
                            public void onAccountItemClick(String userName, String password) {
                                login(userName, password);
                            }
                        });
                        ((LoginActivity) acontext).pushView2Stack(changeAccountView.getContentView());
                    }
                });
            } else {
                showlogin();
                T.showShort(that, String.valueOf(result.get("msg")));
            }
        }
    }



    /**
     * Upserts by username: an existing row gets the new password and time, otherwise a new row is
     * inserted. A missing login time (empty, or the string "null") is replaced with the current
     * time in milliseconds.
     */
    private void saveAccountInfo(String logintime, String username, String pwd) {
        if ("null".equals(logintime) || TextUtils.isEmpty(logintime)) {
            logintime = String.valueOf(System.currentTimeMillis());
        }
        boolean userLoginInfo = UserLoginInfodao.getInstance(that).findUserLoginInfoByName(username);
        if (userLoginInfo) {
            UserLoginInfodao.getInstance(that).updateUserLoginByName(pwd, username, logintime);
        } else {
            UserLoginInfodao.getInstance(that).saveUserLoginInfo(username, pwd, logintime);
        }
    }

    /**
     * Sends the server delete request on ThreadPoolManager without waiting; the response is never
     * read.
     */
    private void deleteUserInfo(final String id) {

        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonobj = new JSONObject();
                try {
                    jsonobj.put("login_name", id);
                } catch (JSONException e) {
                    Logger.printStackTrace(e);
                }
                GetDataImpl.getInstance(acontext).deleteUserByImei(jsonobj.toString());

            }

        });
    }

    /**
     * Shows the server message on the auto panel. When the message starts with 含, the quoted role
     * name is colored (quotes at 1 and 4 give span [1,5)); otherwise a generic text is shown. Then
     * login(username, pwd) is posted after the pop time and runs only if flag is still false.
     */
    private void oneChildLogin(String msg, final String username, final String pwd) {
        if (msg.startsWith("含")) {
            int start = msg.indexOf("“");
            int end = msg.lastIndexOf("”");
            String roleName = msg.substring(start + 1, end);

            SpannableString ss = new SpannableString(msg);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            welcomeTv.setText(ss);
        } else {
            welcomeTv.setText("正在使用新账号登陆...");
        }
        showquick();
        int temptime = 3000;
        if (!TextUtils.isEmpty(Cache.getInstance().getPopTime())) {
            temptime = Integer.parseInt(Cache.getInstance().getPopTime());
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!flag) {
                    login(username, pwd);
                }
            }
        }, temptime);
    }

    /**
     * Shared success path. It clears the first-login flag, caches the user and removes the three
     * previous-sub-account preferences, so the is_multiple "3" re-login test stops matching. The
     * schedule service is started and the callback invoked only when LoginActivity.sdkLoginSuccess
     * is non-null; otherwise the success is not reported.
     */
    private void dealLoginResultData(String password, String phone, String logintime, String nickname, String userid, String auth, String cUserId, String gameid, boolean needCertification, boolean forceCertification,String sessionId) {
        Configs.isFirstLogin = false;
        storeUserCache(password, phone, logintime, nickname, userid, cUserId, gameid,sessionId);
        //清空子账号切换前一个账号id
        SharedPref.getInstance(acontext).remove("preaccountusername");
        //清空子账号切换前一个密码
        SharedPref.getInstance(acontext).remove("preaccountpassword");
        //清空子账号切换前一个角色名
        SharedPref.getInstance(acontext).remove("preaccountrolename");
        //登录成功返回结果集到程序
        final LoginResult result = new LoginResult();
        result.setCode(Constants.IXREVAN_RESULT_CODE_SUCCESS);
        result.setMsg("登录成功");
        result.setUsername(nickname);
        result.setSign(auth);
        result.setLogintime(logintime);
        Logger.msg("usernameTmp =" + nickname);
        if (LoginActivity.sdkLoginSuccess != null) {
            GBSDKManager.getInstance().startScheduleService();
            LoginActivity.sdkLoginSuccess.onSuccess(result, needCertification,forceCertification);
        }
    }

    /**
     * Replaces the user held by the Cache singleton with a new UserInfo; an empty phone is stored
     * as "". Every other argument is stored as given, so "null" strings from String.valueOf reach
     * the cache unchanged.
     */
    private void storeUserCache(String password, String phone, String logintime, String nickname, String userid, String cuid, String gameid,String sessionId) {
        UserInfo userInfo = new UserInfo();
        userInfo.setPassword(password);
        if ("null" == phone || TextUtils.isEmpty(phone)) {
            userInfo.setPhone("");
        } else {
            userInfo.setPhone(phone);
        }
        userInfo.setUsername(nickname);
        userInfo.setUid(userid);
        userInfo.setGameid(gameid);
        userInfo.setCuid(cuid);
        userInfo.setLoginTime(logintime);
        userInfo.setSessionID(sessionId);
        Cache.getInstance().setCache(userInfo);
    }

    /**
     * 游客登录
     */
    public class TouristLoginAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private String type = "";
        private String istourist = "";
        private String cuserid = "";

        public TouristLoginAsyTask(String type, String istourist, String cuserid) {
            super();
            this.type = type;
            this.istourist = istourist;
            this.cuserid = cuserid;
        }
        @Override
        protected Map<String, Object> doInBackground(Void... params) {

            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("imei", Cache.getInstance().getDm().getImei());
                jsonobj.put("appid", Cache.getInstance().getAppid());
                jsonobj.put("is_auto", type);
                jsonobj.put("is_tourist", istourist);
                jsonobj.put("c_user_id", cuserid);
            } catch (JSONException e) {
                Logger.printStackTrace(e);

            }

            return GetDataImpl.getInstance(acontext).touristLogin(jsonobj.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();

            // On network failure, the top view is popped from LoginActivity's stack before the
            // manual panel is shown, which requires acontext to be a LoginActivity.
            if (result == null || result.isEmpty()) {
                T.showShort(that, "网络请求失败请重试");
                ((LoginActivity) acontext).popViewFromStack();

                showlogin();
            } else {
                String code = String.valueOf(result.get("code"));

                if ("0".equals(code)) {

                    Map<String, Object> datamap = (Map<String, Object>) result.get("data");
                    String username = String.valueOf(datamap.get("username"));
                    final String password = String.valueOf(datamap.get("password"));
                    String userid = String.valueOf(datamap.get("userid"));
                    String cuserid = String.valueOf(datamap.get("c_user_id"));
                    String logintime = String.valueOf(datamap.get("logintime"));
                    String auth = String.valueOf(datamap.get("sign"));
                    String sessionId = String.valueOf(datamap.get("session_id"));
                    SharedPref.getInstance(acontext).putString("pretouristusername", cuserid);
                    SharedPref.getInstance(acontext).putString("pretouristpassword", password);
                    dealLoginResultData(password, "", logintime, username, userid, auth, cuserid, Cache.getInstance().getGameid(), true, true,sessionId);

                } else if ("200030".equals(String.valueOf(result.get("code")))) {
                    DialogUtil.showFreezeView(that, "游客账号已冻结", "确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog();
                            showlogin();
                        }
                    });
                } else {
                    T.showShort(that, String.valueOf(result.get("msg")));

                    showlogin();
                }
            }

        }
    }

    /**
     * Loads the most recent local account off the UI thread; an exception is logged and treated as
     * no account. With no account, the selector is hidden and the manual panel shown. Otherwise
     * the fields and welcome text are filled, and a non-empty password starts autoLogin. An empty
     * password, as saved by SearchUserInfo, shows the manual panel instead.
     */
    private void getSqliteUser() {

        new AsyncTask<Void, Void, UserInfo>() {
            @Override
            protected UserInfo doInBackground(Void... arg0) {
                UserInfo result = null;

                try {
                    // 本地最新账号
                    result = UserLoginInfodao.getInstance(that).getUserInfoLast();

                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(UserInfo result) {
                if (result == null || TextUtils.isEmpty(result.getUsername())) {
                    userSelectLayout.setVisibility(View.INVISIBLE);
                    showlogin();
                    super.onPostExecute(result);
                    return;
                }
                preUsername = result.getUsername();
                accountEt.setText(result.getUsername());
                Logger.msg("result.getTime()" + result.getTime());
                // prePass is recorded only when the stored password is longer than 13 characters,
                // but both branches fill the password field.
                if (result.getPassword().length() > 13) {
                    prePass = result.getPassword();
                    passwordEt.setText(result.getPassword());
                } else {
                    passwordEt.setText(result.getPassword());
                }

                welcomeTv.setText(result.getUsername());
                if (!TextUtils.isEmpty(result.getPassword())) {
                    flag = false;
                    autoLogin(result.getUsername(), result.getPassword());
                } else {
                    showlogin();
                }
                super.onPostExecute(result);
            }

        }.execute();
    }


    /**
     * The pop time defaults to 3000 ms. With a non-empty username, a cancellable login dialog is
     * shown and login runs after the delay unless flag is set by then. With an empty username, the
     * tourist banner is shown and touristLogin runs with is_auto "1" and is_tourist "1" or "2",
     * depending on preistourist, which defaults to true.
     */
    private void autoLogin(final String username, final String password) {
        long time = 0;
        if (!TextUtils.isEmpty(Cache.getInstance().getAutotime())) {
            time = Long.parseLong(Cache.getInstance().getAutotime());
        }
        int poptime = 3000;
        if (!TextUtils.isEmpty(Cache.getInstance().getPopTime())) {
            poptime = Integer.parseInt(Cache.getInstance().getPopTime());
        }


        if (!TextUtils.isEmpty(username)) {
            DialogUtil.showLoginDialog(that, username + "，正在验证信息...", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    flag = true;
                    showlogin();
                    DialogUtil.dismissDialog();
                }
            });
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!flag) {
                        login(username, password);
                    }
                }
            }, poptime);

        } else {

            SpannableString ss = new SpannableString("正在使用 游客账号 自动登陆...");
            // 正在使用 occupies indexes 0-3, the space is 4 and 游客账号 occupies 5-8, so the span [5,9)
            // colors exactly the four characters between the spaces.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            DialogUtil.showLoginDialog(that, ss, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    flag = true;
                    showlogin();
                    DialogUtil.dismissDialog();
                }
            });
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!flag) {
                        if (SharedPref.getInstance(acontext).getBoolean("preistourist", true)) {
                            touristLogin("1", "1", username);
                        } else {
                            touristLogin("1", "2", username);
                        }
                    }
                }
            }, poptime);

        }

    }

    /**
     * Manual login form visible and auto panel hidden; this and the next two helpers set the only
     * panel states used.
     */
    private void showlogin() {
        lb_login_layout.setVisibility(View.VISIBLE);
        lb_auto_loginlayout.setVisibility(View.GONE);
    }

    /**
     * Auto panel visible, form hidden; used while a sub-account banner is shown.
     */
    private void showquick() {
        lb_login_layout.setVisibility(View.GONE);
        lb_auto_loginlayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both panels hidden while a dialog covers the screen.
     */
    private void initquick() {
        lb_login_layout.setVisibility(View.GONE);
        lb_auto_loginlayout.setVisibility(View.GONE);
    }


    /**
     * Replaces this view as the click listener of lb_register_layout, so it must be called after
     * the constructor has wired it.
     */
    public void setRegisterOnClick(View.OnClickListener listener) {
        lb_register_layout.setOnClickListener(listener);
    }

    /**
     * Asks the server for accounts tied to the device, sending an empty JSON body. A null or empty
     * result, which includes a caught exception, returns after the dialog closes; the
     * first-install preference then stays set, the search repeats next time, and getSqliteUser is
     * not called. Otherwise each login_name is saved locally with an empty password and the
     * current time. A JSON error ends the loop but still clears the preference and loads the local
     * user.
     */
    private class SearchUserInfo extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                JSONObject jsonobj = new JSONObject();
                return GetDataImpl.getInstance(acontext).searchUserByImeiJson(jsonobj.toString());
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            DialogUtil.dismissDialog();
            super.onPostExecute(result);
            if (TextUtils.isEmpty(result)) {
                return;
            }
            try {

                JSONObject json = new JSONObject(result);
                JSONObject dataObject = json.getJSONObject("data");
                JSONArray jsonArray = dataObject.getJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        UserLoginInfodao.getInstance(that).saveUserLoginInfo(jsonObject.getString("login_name"), "", String.valueOf(System.currentTimeMillis()));

                    }
                }
            } catch (JSONException e) {
                Logger.msg(android.util.Log.getStackTraceString(e));
            }

            SharedPref.getInstance(acontext).putBoolean("isfirst_install_config", false);
            getSqliteUser();
        }

    }

    /**
     * One-tap registration through smsLogin, sending device details only. The constructor creates
     * a WebView, so the task must be constructed on the UI thread.
     */
    public class QuickLoginAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private String ua;

        public QuickLoginAsyTask() {
            WebView webView = new WebView(acontext.getApplicationContext());
            ua = webView.getSettings().getUserAgentString();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("appid", Cache.getInstance().getAppid());
                String ANDROIDID = Settings.System.getString(((LoginActivity) acontext).getApplicationContext().getContentResolver(), "android_id");
                jsonobj.put("OS", "0");
                jsonobj.put("ANDROIDID", ANDROIDID);
                jsonobj.put("MODEL", android.os.Build.MODEL);
                jsonobj.put("ANDROIDVERSION", android.os.Build.VERSION.SDK_INT);
                jsonobj.put("UA", ua);
                String oaid = AppHelper.getOAID(acontext);
                if (TextUtils.isEmpty(oaid)) {
                    jsonobj.put("OAID", "");
                    jsonobj.put("OAID_MD5", "");
                } else {
                    jsonobj.put("OAID", oaid);
                    jsonobj.put("OAID_MD5", Md5Util.md5(oaid));
                }
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
            return GetDataImpl.getInstance(acontext).smsLogin(jsonobj.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            DialogUtil.dismissDialog();
            // The custom account is cleared before the response is read, and this task never sets
            // it again.
            Cache.getInstance().setCustomAccount("");
            // On network failure, every listener in the static list receives an error LoginResult
            // after the manual panel is shown.
            if (result == null || result.isEmpty()) {
                showlogin();
                T.showShort(that, "网络请求失败请重试");
                final LoginResult loginResult = new LoginResult();
                loginResult.setCode(Constants.IXREVAN_RESULT_CODE_ERROR);
                loginResult.setMsg("登录失败");
                for (IGBSDKListener listener : mlisteners) {
                    listener.onLoginResult(loginResult);
                }
            } else {
                String code = String.valueOf(result.get("code"));
                if ("0".equals(code)) {
                    Map<String, Object> datamap = (Map<String, Object>) result.get("data");

                    Map<String, Object> loginInfo = (Map<String, Object>) datamap.get("login_info");
                    String str_userName = String.valueOf(loginInfo.get("username"));
                    String str_pwd = String.valueOf(loginInfo.get("password"));
                    String str_userid = String.valueOf(loginInfo.get("userid"));
                    String str_phone = String.valueOf(loginInfo.get("phone"));
                    String str_gameid = String.valueOf(loginInfo.get("gameid"));
                    String str_time = String.valueOf(loginInfo.get("logintime"));
                    String str_auth = String.valueOf(loginInfo.get("sign"));
                    String cUserId = String.valueOf(loginInfo.get("c_user_id"));
                    String ismultiple = String.valueOf(datamap.get("is_multiple"));
                    String msg = String.valueOf(result.get("msg"));
                    String sessionId = String.valueOf(loginInfo.get("session_id"));
                    SharedPref.getInstance(acontext).putBoolean("preistourist", false);
                    // On success, the tourist flag is cleared, an image is rendered from the
                    // returned phone, the register callback fires when is_register is "1", and the
                    // phone is saved locally as both name and password. The is_multiple branches
                    // then match UserLoginAsyTask: "2" and "1" complete the login, and "3"
                    // re-logins the stored previous sub-account or calls oneChildLogin.
                    generateAccountImage(str_phone);
                    /**
                     * 判断返回结果中是否有注册标识
                     */
                    String register = String.valueOf(datamap.get("is_register"));
                    if ("1".equals(register)) {
                        XQSDK.getInstance().onRegisterSuccessResult();
                    }
                    UserLoginInfodao.getInstance(that).saveUserLoginInfo(str_phone, str_phone, str_time);
                    if (ismultiple.equals("2")) {
                        boolean needCertification = true;
                        if (loginInfo.containsKey("needCertification")) {
                            needCertification = Boolean.valueOf(String.valueOf(loginInfo.get("needCertification")));
                        }
                        boolean forceCertification = true;
                        if (loginInfo.containsKey("forceCertification")) {
                            forceCertification = Boolean.valueOf(String.valueOf(loginInfo.get("forceCertification")));
                        }
                        dealLoginResultData(str_pwd, str_phone, str_time, str_userName, str_userid,
                                str_auth, cUserId, str_gameid, needCertification,forceCertification,sessionId);
                    } else if (ismultiple.equals("3")) {
                        // Unlike the same branch in UserLoginAsyTask, this one neither sets
                        // LoginActivity.flag nor caches the previous credentials before posting
                        // the re-login.
                        if (!TextUtils.isEmpty(SharedPref.getInstance(acontext).getString("preaccountusername", "")) && str_userid.equals(SharedPref.getInstance(acontext).getString("parent_uid", ""))) {
                            String roleName = SharedPref.getInstance(acontext).getString("preaccountrolename", "");
                            if (TextUtils.isEmpty(roleName)) {
                                welcomeTv.setText("正在使用新账号登陆...");
                            } else {
                                String s = "“" + roleName + "”";
                                String newRoleName = "含" + s + "的账号正在登陆";
                                int start = newRoleName.indexOf("“");
                                int end = newRoleName.lastIndexOf("”");
                                SpannableString ss = new SpannableString(newRoleName);
                                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6300")), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                welcomeTv.setText(ss);
                            }
                            showquick();
                            int temptime = 3000;
                            if (!TextUtils.isEmpty(Cache.getInstance().getPopTime())) {
                                temptime = Integer.parseInt(Cache.getInstance().getPopTime());
                            }
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (!flag) {
                                        login(SharedPref.getInstance(acontext).getString("preaccountusername", ""), SharedPref.getInstance(acontext).getString("preaccountpassword", ""));
                                    }
                                }
                            }, temptime);
                        } else {
                            storeUserCache(str_pwd, str_phone, str_time, str_userName, str_userid, cUserId, str_gameid,sessionId);
                            oneChildLogin(msg, cUserId, str_pwd);
                        }
                    } else if (ismultiple.equals("1")) {
                        boolean needCertification = true;
                        if (loginInfo.containsKey("needCertification")) {
                            needCertification = Boolean.valueOf(String.valueOf(loginInfo.get("needCertification")));
                        }
                        boolean forceCertification = true;
                        if (loginInfo.containsKey("forceCertification")) {
                            forceCertification = Boolean.valueOf(String.valueOf(loginInfo.get("forceCertification")));
                        }
                        dealLoginResultData(str_pwd, str_phone, str_time, str_userName, str_userid, str_auth, cUserId, str_gameid,
                                needCertification,forceCertification,sessionId);
                    }
                } else {
                    // Any non-zero code shows the server's msg and sends an error LoginResult to
                    // every listener.
                    showlogin();
                    T.showShort(that, String.valueOf(result.get("msg")));
                    final LoginResult loginResult = new LoginResult();
                    loginResult.setCode(Constants.IXREVAN_RESULT_CODE_ERROR);
                    loginResult.setMsg("登录失败");
                    for (IGBSDKListener listener : mlisteners) {
                        listener.onLoginResult(loginResult);
                    }
                }
            }
        }
    }


}
