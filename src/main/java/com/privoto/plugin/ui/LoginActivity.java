/*
 * Login screen that switches between a login view and a registration view on one view stack, then
 * shows a launch view after a successful login. The static flag records which screen is up and is
 * shared by the click handler, the login callback and back handling. When the launch view ends, a
 * user with no phone gets a binding tip view. Other users trigger onLoginResult on every listener,
 * a background fetch of card and gift counts, and either an auth prompt or an immediate finish.
 * Back is ignored while auth is forced or the launch view is up.
 */
package com.privoto.plugin.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.privoto.plugin.GBSDKManager;
import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.Constants;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.LoginResult;
import com.privoto.plugin.utils.AppHelper;
import com.privoto.plugin.utils.T;
import com.privoto.plugin.utils.TimeClock;
import com.privoto.plugin.view.AuthWebView;
import com.privoto.plugin.view.LaunchView;
import com.privoto.plugin.view.LoginView;
import com.privoto.plugin.view.RegisteroneView;
import com.privoto.plugin.view.TouristLoginTipView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private LoginView loginView;
    private RegisteroneView register;
    public static List<IGBSDKListener> listeners;
    public static SdkLoginSuccess sdkLoginSuccess;
    /**
     * onBackPressed also handles values 3 and 4; the field is static, so it outlives the activity
     * and is reset to 0 in onCreate.
     */
    public static int flag = 0;  // 0 是显示为登陆界面，1是引导界面上的三秒按钮没有被点击，2是显示为注册界面
    public static LaunchViewListener launchViewListener;
    /**
     * Only compared in onBackPressed; nothing in this class assigns it.
     */
    public static int auth = -1;    //0是强制认证，1是非强制认证
    public static TimeClock timeClock;  //引导界面的倒计时

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flag = 0;
        loginView = new LoginView(this, that, listeners, loginSuccess);
        loginView.setRegisterOnClick(onclick);
        pushView2Stack(loginView.getContentView());
    }

    /**
     * Shared by the login, registration and launch views, which are told apart by the clicked
     * view's id.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lb_register_layout) {
                //切换到注册界面
                if (AppHelper.isSimulator(v.getContext())) {
                    Toast.makeText(v.getContext(), "注册仅限手机端注册", Toast.LENGTH_LONG).show();
                } else {
                    if (flag != 2) {  //直接连续点击注册时
                        flag = 2;
                        // With no registration view held, a new one is built and pushed over the
                        // current view; otherwise the top view is popped and the login view
                        // reference is released.
                        if (register == null) {
                            register = new RegisteroneView(LoginActivity.this, that, listeners, loginSuccess);  //如果没有注册界面，就去实例化一个注册界面
                            register.setLoginOnClick(onclick);
                            pushView2Stack(register.getContentView());
                        } else {
                            popViewFromStack();
                            loginView = null;    //如果有注册界面 ，释放账号登陆界面
                        }
                    }
                }
            } else if (v.getId() == R.id.ixrevan_login_layout) {
                //切换到登陆界面
                if (flag != 0) {    //直接连点登陆时
                    flag = 0;
                    if (loginView == null) {  //如果没有登陆界面，就去实例化一个登陆界面
                        loginView = new LoginView(LoginActivity.this, that, listeners, loginSuccess);
                        loginView.setRegisterOnClick(onclick);
                        pushView2Stack(loginView.getContentView());
                    } else {
                        popViewFromStack();
                        register = null;  //如果有登陆界面 ，释放注册界面
                    }
                }
            } else if (v.getId() == R.id.guibeitime_close) {
                // Closing the launch view early stops its countdown first, then runs
                // launchViewListener if one was assigned.
                if (timeClock != null) {
                    timeClock.cancel();
                }
                if (launchViewListener != null) {
                    launchViewListener.onSuccess();
                }
            }
        }
    };

    /**
     * Called by the login and registration views on success; it sets flag to 1 so back is ignored,
     * then pushes a LaunchView whose listener carries on once that view is done.
     */
    private SdkLoginSuccess loginSuccess = new SdkLoginSuccess() {
        @Override
        public void onSuccess(final LoginResult loginCallBack, final boolean isAuth, boolean isForce) {
            flag = 1;
            LaunchView launchView = new LaunchView(LoginActivity.this, that, new LaunchViewListener() {
                @Override
                public void onSuccess() {
                    flag = 0;
                    Cache cache = Cache.getInstance();
                    // Users without a bound phone stay on the binding tip view with flag 1, so
                    // back remains disabled, and the tip view receives the login result instead of
                    // the listeners.
                    if (TextUtils.isEmpty(cache.getCache().getPhone())) {
                        //跳出强制绑定手机界面
                        flag = 1;
                        TouristLoginTipView tt = new TouristLoginTipView(LoginActivity.this, that, listeners, loginCallBack, "1");
                        pushView2Stack(tt.getContentView());
                    } else {
                        for (IGBSDKListener listener : listeners) {
                            listener.onLoginResult(loginCallBack);
                        }
                        // Fetches card and gift counts in the background; the reply only updates
                        // Cache and the floating view.
                        new GetCardReceiverAsyTask().execute();
                        // When isAuth is false the auth dialog is shown: its first button replaces
                        // the content with the page at getForceAuthUrl, its second finishes, and
                        // isForce is passed to DialogUtil unchanged.
                        if (!isAuth) {
                            DialogUtil.showAuthView(that, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtil.dismissAuthDialog();
                                    AuthWebView authWebView = new AuthWebView(LoginActivity.this, that, Cache.getInstance().getHtmlLink().getForceAuthUrl());
                                    pushSingleView(authWebView.getContentView());
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, isForce);
                        } else {
                            finish();
                        }
                    }
                }
            });
            // The launch view's close button reaches the shared click handler through
            // R.id.guibeitime_close.
            launchView.setCloseWindowOnClick(onclick);
            pushView2Stack(launchView.getContentView());
        }
    };


    @Override
    public void onBackPressed() {
        if (auth == 0) {
            //强制认证的时候按返回键无效
            return;
        }
        if (LoginActivity.flag == 1) {
            //引导界面的时候突然按返回键无效
            return;
        }
        // LoginView.flag is a separate static field in LoginView, set true on every back press
        // that gets past the two guards.
        LoginView.flag = true;
        // Pops before flag is inspected; with only one view left, this finishes the activity.
        popViewFromStack();
        if (LoginActivity.flag == 2) {  //flag = 1是引导界面,flag = 0是账号登陆界面，flag = 2 是注册界面
            // 注销注册界面
            register = null;
        }
        // Leaving the login view by back sends every listener an error result with a fixed
        // message, so the caller is not left without a login result.
        if (LoginActivity.flag == 0) {
            LoginResult loginCallBack = new LoginResult();
            loginCallBack.setCode(Constants.IXREVAN_RESULT_CODE_ERROR);
            loginCallBack.setMsg("登录失败");
            for (IGBSDKListener listener : listeners) {
                listener.onLoginResult(loginCallBack);
            }
        } else if (LoginActivity.flag == 4) {
            LoginActivity.flag = 3;  //在二次确认界面按了返回键，直接回到手机号码接收界面
        } else {
            LoginActivity.flag = 0;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface SdkLoginSuccess {
        void onSuccess(LoginResult loginCallBack, boolean isAuth, boolean isForce);
    }

    public interface LaunchViewListener {
        void onSuccess();
    }

    /**
     * Sends the request in doInBackground with user_id and c_user_id from the cached user, then
     * applies the reply to Cache on the UI thread in onPostExecute.
     */
    public class GetCardReceiverAsyTask extends AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();
            try {
                Cache cache = Cache.getInstance();
                jsonObject.put("user_id", cache.getCache().getUid());
                jsonObject.put("c_user_id", cache.getCache().getCuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return GetDataImpl.getInstance(LoginActivity.this).getCardReceiver(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // Dismisses DialogUtil's general dialog whatever the reply.
            DialogUtil.dismissDialog();

            if (stringObjectMap != null && !stringObjectMap.isEmpty()) {
                // String.valueOf turns a missing code into "null", which falls to the error
                // branch, while a numeric 0 still matches "0".
                String code = String.valueOf(stringObjectMap.get("code"));

                if ("0".equals(code)) {
                    Map<String, Object> dataMap = (Map<String, Object>) stringObjectMap.get("data");
                    String cardCount = String.valueOf(dataMap.get("deduction_count"));  //点卡个数
                    String isread_card = String.valueOf(dataMap.get("deduction_unread")); //1：未读；其它：已读
                    String card_notify = String.valueOf(dataMap.get("deduction_notify")); //点卡说明
                    String giftCount = String.valueOf(dataMap.get("gift_count"));    //礼包个数
                    String isread = String.valueOf(dataMap.get("gift_read"));//1：未读；其它：已读

                    Cache cache = Cache.getInstance();
                    cache.setDeductionCount(cardCount);
                    cache.setGiftCount(giftCount);
                    cache.setDeductionUnRead(isread_card);
                    cache.setGiftUnRead(isread);
                    // If either unread marker equals "1", the floating view is replaced by a
                    // message view with the card note; Long.parseLong throws NumberFormatException
                    // if the cached notify time is not a plain integer.
                    if (isread_card.equals("1") || isread.equals("1")) {
                        GBSDKManager.getInstance().removeFloatView();
                        GBSDKManager.getInstance().showMsgFLoatView(Long.parseLong(Cache.getInstance().getNotifytime()), card_notify);
                    }
                } else {
                    T.showShort(LoginActivity.this, String.valueOf(stringObjectMap.get("msg")));
                }
            }
        }
    }
}
