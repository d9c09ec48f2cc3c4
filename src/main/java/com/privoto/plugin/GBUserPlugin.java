/*
 * Wires the channel library to XQSDK in both directions. The constructor builds a String map from
 * the SDK params and initialises GBSDKManager with it. It then registers one listener that
 * converts each channel callback into the game's bean type and forwards it to the matching XQSDK
 * method. Calls from the game run the other way: login maps to showLogin, and logout and exit map
 * to the manager methods of the same name.
 */
package com.privoto.plugin;

import android.app.Activity;

import com.belsavo.sdk.XQSDK;
import com.belsavo.sdk.bean.SDKParams;
import com.belsavo.sdk.listener.IUser;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.LoginResult;
import com.privoto.plugin.library.bean.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Channel user plugin (type 1 in xq_plugin_config.xml). Built by PluginFactory during XQSDK.init:
 * it initialises the game SDK from xq_config.properties and passes the game SDK's results on to
 * XQSDK. login, logout and exit go to GBSDKManager.
 */
public class GBUserPlugin implements IUser {

    /**
     * Keys of xq_config.properties handed to GBSDKManager.init under the same names; a key that is
     * not in the file is left out of the map.
     */
    private static final String[] INIT_KEYS = {"appID", "agent", "gameID", "device_id", "isEmulator",
            "channel", "sdk_framework_code"};

    public GBUserPlugin(Activity activity) {
        // Read through XQSDK with the same activity later passed to GBSDKManager.init.
        SDKParams sdkParams = XQSDK.getInstance().getSDKParams(activity);
        Map<String, Object> params = new HashMap<>();
        for (String key : INIT_KEYS) {
            if (sdkParams.contains(key)) {
                // Values come from getString, so every entry is a String even though the map is
                // typed Map<String, Object>.
                params.put(key, sdkParams.getString(key));
            }
        }
        GBSDKManager.getInstance().init(activity, params);
        // init replaces the listener list, so the listener is added after it.
        GBSDKManager.getInstance().setOnSDKListener(new IGBSDKListener() {
            @Override
            public void onLoginResult(LoginResult loginResult) {
                // Unlike the other callbacks, a login keeps all five fields: code, msg, username,
                // sign and logintime are copied one-to-one to the game's LoginResult.
                com.belsavo.sdk.bean.LoginResult result = new com.belsavo.sdk.bean.LoginResult();
                result.setCode(loginResult.getCode());
                result.setMsg(loginResult.getMsg());
                result.setUsername(loginResult.getUsername());
                result.setSign(loginResult.getSign());
                result.setLogintime(loginResult.getLogintime());
                XQSDK.getInstance().onLoginResult(result);
            }

            @Override
            public void onLogout(Response response) {
                // Logout, exit, pay and generic results all go through toXQResponse, so the game
                // receives only the code for each of them.
                XQSDK.getInstance().onLogout(toXQResponse(response));
            }

            @Override
            public void onExit(Response response) {
                XQSDK.getInstance().onExit(toXQResponse(response));
            }

            @Override
            public void onPayResult(Response response) {
                XQSDK.getInstance().onPayResult(toXQResponse(response));
            }

            @Override
            public void onResult(Response response) {
                XQSDK.getInstance().onResult(toXQResponse(response));
            }
        });
    }

    /**
     * Only the code carries over: the channel Response has no msg, and payMoney/payMethod stay
     * null, so no purchase is reported to the ad trackers for these results.
     */
    private static com.belsavo.sdk.bean.Response toXQResponse(Response response) {
        // response must not be null, because getCode is called on it directly.
        com.belsavo.sdk.bean.Response r = new com.belsavo.sdk.bean.Response();
        r.setCode(response.getCode());
        return r;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Exactly these three names return true. pay and submitUserData are answered by
        // GBPayPlugin and GBDataPlugin instead.
        return "login".equals(methodName) || "logout".equals(methodName) || "exit".equals(methodName);
    }

    @Override
    public void login() {
        // Nothing is returned here. The only shown path to XQSDK.onLoginResult is the listener
        // registered in the constructor.
        GBSDKManager.getInstance().showLogin();
    }

    @Override
    public void logout() {
        GBSDKManager.getInstance().logout();
    }

    @Override
    public void exit() {
        GBSDKManager.getInstance().exit();
    }
}
