/*
 * Callbacks delivering login results, logout, exit and payment outcomes, plus one general-purpose
 * callback that carries any response.
 */
package com.belsavo.sdk.listener;

import com.belsavo.sdk.bean.LoginResult;
import com.belsavo.sdk.bean.Response;

public interface IXQSDKListener {
    void onLoginResult(LoginResult result);

    void onLogout(Response response);

    void onExit(Response response);

    void onPayResult(Response response);

    /**
     * 通用回调方法
     */
    void onResult(Response response);
}
