/*
 * Contract for a plugin manager that is set up through init with a context, a configuration map
 * and a debug flag. It takes the host Activity's lifecycle callbacks and offers login, payment,
 * logout, exit, user data and a floating view. Outcomes reach the IGBSDKListener passed to
 * setOnSDKListener.
 */
package com.privoto.plugin.library.api;

import android.app.Activity;
import android.content.Context;

import com.privoto.plugin.library.bean.PayRecord;
import com.privoto.plugin.library.bean.UserExtraData;

import java.util.Map;

public interface IPluginManager {
    /**
     * 初始化
     */
    void init(Context context,Map<String,Object> configData,boolean debug);

    void onStart(Activity activity);

    /**
     * Takes the same arguments as Activity.onRequestPermissionsResult, so a host can forward its
     * own callback unchanged.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions,
                                    int[] grantResults);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onResume(Activity activity);

    /**
     * 退出界面
     */
    void exit();

    /**
     * 登录
     */
    void showLogin();

    /**
     * 支付
     */
    void showPay(PayRecord payRecord);

    /**
     * 用户相关的信息
     */
    void data(UserExtraData userExtraData);

    void logout();

    void showFloatView();

    void removeFloatView();

    void setOnSDKListener(IGBSDKListener listener);

    Map<String,Object> getPackageInfo();
}
