/*
 * Central singleton that relays host application and activity lifecycle events, and SDK result
 * events, to registered listeners. During attachBaseContext it loads SDK parameters, plugin info
 * and manifest meta-data, and may reflectively create one application delegate named in that
 * meta-data. onAppCreate then stores the Application and forwards creation to that delegate.
 * init(Activity) records the current activity and initializes the user, pay, data and version
 * plugin singletons in that order. Result methods fan out to every listener added through
 * setSDKListener, activity events fan out to every IActivityCallback, and pause and resume also
 * report to TurboAgent and GDTAction.
 */
package com.belsavo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.belsavo.sdk.bean.LoginResult;
import com.belsavo.sdk.bean.Response;
import com.belsavo.sdk.bean.SDKParams;
import com.belsavo.sdk.listener.IActivityCallback;
import com.belsavo.sdk.listener.IApplicationListener;
import com.belsavo.sdk.listener.IXQSDKListener;
import com.belsavo.sdk.plugin.XQData;
import com.belsavo.sdk.plugin.XQPay;
import com.belsavo.sdk.plugin.XQUser;
import com.belsavo.sdk.plugin.XQVersion;
import com.belsavo.sdk.utils.Logger;
import com.belsavo.sdk.utils.PluginFactory;
import com.belsavo.sdk.utils.SDKTools;

import java.util.ArrayList;
import java.util.List;

public class XQSDK {
    /**
     * Handler bound to the main looper, so runOnMainThread can post work from any thread; it is
     * created with the singleton and never reassigned here.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Listeners for SDK results; setSDKListener keeps out duplicates, and each result is delivered
     * in registration order.
     */
    private List<IXQSDKListener> listeners = new ArrayList<>();
    private List<IActivityCallback> activityCallbacks = new ArrayList<>();
    /**
     * Activity passed to init; it stays null until init runs, which is why onPause and onResume
     * check it before reporting to TurboAgent.
     */
    private Activity act;
    /**
     * Application delegates built from meta-data; the list is cleared at the start of each
     * onAppAttachBaseContext, so it holds at most the one delegate created there.
     */
    private List<IApplicationListener> applicationListeners = new ArrayList<>();
    private Application application;
    private Bundle metaData;
    /**
     * Meta-data key whose value names the IApplicationListener delegate class.
     */
    private static final String APP_GAME_NAME = "LB_Game_Application";
    /**
     * Prefix added to delegate class names that begin with a dot, e.g. ".GameApp" becomes
     * "com.lb.sdk.GameApp".
     */
    private static final String DEFAULT_PKG_NAME = "com.lb.sdk";
    /**
     * Loaded through SDKTools by whichever of init, onAppAttachBaseContext or
     * getSDKParams(Context) first finds it null; later calls reuse the cached object.
     */
    private SDKParams sdkParams;
    private static XQSDK instance;

    private XQSDK() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static XQSDK getInstance() {
        if (instance == null) {
            instance = new XQSDK();
        }
        return instance;
    }

    /**
     * Null is ignored, and a listener already present by equals is not added again, so registering
     * it twice still yields one delivery per event.
     */
    public void setSDKListener(IXQSDKListener listener) {
        if (listener == null) return;
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Same rule as setSDKListener: null is ignored and duplicates are dropped.
     */
    public void setActivityCallback(IActivityCallback callback) {
        if (callback == null) return;
        if (!activityCallbacks.contains(callback)) {
            activityCallbacks.add(callback);
        }
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Needs onAppAttachBaseContext to have run first, because the delegates it notifies are
     * created there; it also sets the Application that later callbacks pass to Logger.
     */
    public void onAppCreate(Application mainApplication) {
        this.application = mainApplication;
        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyCreate();
        }
    }

    /**
     * Called from the host Application's attachBaseContext. Parameters and plugin info load first,
     * then meta-data is read, then the delegate is created and receives onProxyAttachBaseContext
     * with the base context.
     */
    public void onAppAttachBaseContext(Application mainApplication, Context base) {
        applicationListeners.clear();
        if (sdkParams == null) {
            sdkParams = SDKTools.getSDKParams(base);
        }
        PluginFactory.getInstance().loadPluginInfo(base);
        this.metaData = SDKTools.getMetaData(base);
        // Without this key no delegate is created, and later application callbacks reach no
        // listener.
        if (metaData.containsKey(APP_GAME_NAME)) {
            IApplicationListener applicationListener = newApplicationInstance(mainApplication, this.metaData.getString(APP_GAME_NAME));
            if (applicationListener != null) {
                applicationListeners.add(applicationListener);
            }
        }
        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyAttachBaseContext(base);
        }
    }

    /**
     * Forwards only the new configuration to the delegates; mainApplication is not used.
     */
    public void onAppConfigurationChanged(Application mainApplication, Configuration newConfig) {
        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    /**
     * Returns null for a null or empty name, and also when the class cannot be found or
     * instantiated; the stack trace is printed and the caller then skips adding a delegate. The
     * class needs an accessible no-argument constructor, because newInstance is used.
     */
    private IApplicationListener newApplicationInstance(Application mainApplication, String className) {
        IApplicationListener iApplicationListener = null;
        if (className == null || TextUtils.isEmpty(className)) {
            return null;
        }
        if (className.startsWith(".")) {
            className = DEFAULT_PKG_NAME + className;
        }
        try {
            Class<?> delegateClass = Class.forName(className);
            iApplicationListener = (IApplicationListener) delegateClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return iApplicationListener;
    }

    /**
     * Call with the main activity before the plugin singletons are used; the user, pay, data and
     * version plugins are initialized in that fixed order between the two log markers.
     */
    public void init(Activity activity) {
        if (sdkParams == null) {
            sdkParams = SDKTools.getSDKParams(activity);
        }
        Logger.msg(activity, "=========sdk初始化开始===========");
        this.act = activity;
        XQUser.getInstance().init();
        XQPay.getInstance().init();
        XQData.getInstance().init();
        XQVersion.getInstance().init();
        Logger.msg(activity, "=========sdk初始化结束===========");
    }

    /**
     * Posts the job to the main looper; the runOnUiThread branch applies only if the handler were
     * null.
     */
    public void runOnMainThread(Runnable job) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(job);
        } else if (act != null) {
            act.runOnUiThread(job);
        }
    }

    public Activity getContext() {
        return act;
    }

    /**
     * 普通回调
     */
    public void onResult(Response response) {
        // Each registered listener receives the same Response in registration order, with one log
        // line written per listener.
        for (IXQSDKListener listener : listeners) {
            Logger.msg(application, "===========sdk普通回调==============");
            listener.onResult(response);
        }
    }

    /**
     * 登陆回调
     */
    public void onLoginResult(LoginResult result) {
        for (IXQSDKListener listener : listeners) {
            Logger.msg(application, "===========sdk登录回调==============");
            listener.onLoginResult(result);
        }
    }

    /**
     * 注销帐号回调
     */
    public void onLogout(Response response) {
        for (IXQSDKListener listener : listeners) {
            Logger.msg(application, "===========sdk注销帐号回调==============");
            listener.onLogout(response);
        }
    }

    /**
     * 退出回调
     */
    public void onExit(Response response) {
        for (IXQSDKListener listener : listeners) {
            Logger.msg(application, "===========sdk退出回调==============");
            listener.onExit(response);
        }
    }

    /**
     * 支付回调
     */
    public void onPayResult(Response payResult) {
        // After all listeners are notified, the amount and pay method from the same response go to
        // DouyinManager.sdkPaySuccess, so payResult must not be null.
        for (IXQSDKListener listener : listeners) {
            Logger.msg(application, "===========sdk支付回调==============");
            listener.onPayResult(payResult);
        }
        DouyinManager.sdkPaySuccess(payResult.getPayMoney(), payResult.getPayMethod());
    }

    /**
     * The lifecycle forwarders below share one pattern: each IActivityCallback is called in
     * registration order with the arguments unchanged, and one log line is written per callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks == null) return;
        for (IActivityCallback iActivityCallback : activityCallbacks) {
            Logger.msg(application, "===========sdk--onActivityResult==============");
            iActivityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        if (activityCallbacks == null) return;
        for (IActivityCallback iActivityCallback : activityCallbacks) {
            Logger.msg(application, "===========sdk返回键回调==============");
            iActivityCallback.onBackPressed();
        }
    }

    public void onCreate() {
        if (activityCallbacks == null) return;
        for (IActivityCallback iActivityCallback : activityCallbacks) {
            Logger.msg(application, "===========sdk--onCreate回调==============");
            iActivityCallback.onCreate();
        }
    }

    public void onStart() {
        if (activityCallbacks == null) return;
        for (IActivityCallback iActivityCallback : activityCallbacks) {
            Logger.msg(application, "===========sdk--onStart回调==============");
            iActivityCallback.onStart();
        }
    }

    /**
     * Callbacks run first; TurboAgent page pause is then reported only if init has stored an
     * activity.
     */
    public void onPause() {
        if (activityCallbacks != null) {
            for (IActivityCallback iActivityCallback : activityCallbacks) {
                Logger.msg(application, "===========sdk--onPause回调==============");
                iActivityCallback.onPause();
            }
        }
        if (act != null) {
            TurboAgent.onPagePause(act);
        }
    }

    /**
     * Mirrors onPause: after the callbacks, and only with an activity set, it reports page resume
     * and logs a "START_APP" action through GDTAction on each resume.
     */
    public void onResume() {
        if (activityCallbacks != null) {
            for (IActivityCallback iActivityCallback : activityCallbacks) {
                Logger.msg(application, "===========sdk--onResume回调==============");
                iActivityCallback.onResume();
            }
        }
        if (act != null) {
            TurboAgent.onPageResume(act);
            //广点通采集
            GDTAction.logAction("START_APP");
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallbacks == null) return;
        for (IActivityCallback iActivityCallback : activityCallbacks) {
            Logger.msg(application, "===========sdk--onNewIntent回调==============");
            iActivityCallback.onNewIntent(intent);
        }
    }

    public void onStop() {
        if (activityCallbacks == null) return;
        for (IActivityCallback iActivityCallback : activityCallbacks) {
            Logger.msg(application, "===========sdk--onStop回调==============");
            iActivityCallback.onStop();
        }
    }

    public void onDestroy() {
        if (activityCallbacks == null) return;
        for (IActivityCallback iActivityCallback : activityCallbacks) {
            Logger.msg(application, "===========sdk--onDestroy回调==============");
            iActivityCallback.onDestroy();
        }
    }

    public void onRestart() {
        if (activityCallbacks == null) return;
        for (IActivityCallback iActivityCallback : activityCallbacks) {
            Logger.msg(application, "===========sdk--onRestart回调==============");
            iActivityCallback.onRestart();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks == null) return;
        for (IActivityCallback iActivityCallback : activityCallbacks) {
            Logger.msg(application, "===========sdk--onConfigurationChanged回调==============");
            iActivityCallback.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks == null) return;
        for (IActivityCallback iActivityCallback : activityCallbacks) {
            Logger.msg(application, "===========sdk--onRequestPermissionsResult回调==============");
            iActivityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns the cached value, which is null if none of the loading paths has run yet.
     */
    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /**
     * Reads from the given context only when nothing is cached, so the context is ignored after
     * the first load.
     */
    public SDKParams getSDKParams(Context context) {

        if (sdkParams == null) {
            sdkParams = SDKTools.getSDKParams(context);
        }
        return sdkParams;
    }

    /**
     * Null until onAppAttachBaseContext has run.
     */
    public Bundle getMetaData() {
        return metaData;
    }


    /**
     * Logs the received ids and passes them all, with the channel and context, to
     * DouyinManager.douYinStatistics; the app key is shown as *** in the log while the other
     * values are logged in full.
     */
    public void onDouyinSdkIdResult(Context context, String appid, String channel,
                                    String kwAppId, String kwAppName, String txAppId, String txAppkey) {
        Logger.msg(application, "===========抖音sdk  appid获取回调==============，sdkId =" + appid);
        Logger.msg(application, "===========快手sdk  kwAppId获取回调==============，kwAppId =" + kwAppId + " ,kwAppName=" + kwAppName);
        Logger.msg(application, "===========腾讯sdk  txAppId获取回调==============，txAppId =" + txAppId + " ,txAppkey=***");
        DouyinManager.douYinStatistics(context, channel, appid, kwAppId, kwAppName, txAppId, txAppkey);
    }

    /**
     * Logs the event and notifies DouyinManager.sdkRegisterSuccess; no user data is passed along.
     */
    public void onRegisterSuccessResult() {
        Logger.msg(application, "===========用户注册成功--抖音sdk==============");
        DouyinManager.sdkRegisterSuccess();
    }
}
