/*
 * Callback contract for outcomes: login results arrive as a LoginResult, while logout, exit,
 * payment and generic results each arrive as a Response.
 */
package com.privoto.plugin.library.api;

import com.privoto.plugin.library.bean.LoginResult;
import com.privoto.plugin.library.bean.Response;

public interface IGBSDKListener {
    void onLoginResult(LoginResult loginResult);

    void onLogout(Response response);

    void onExit(Response response);

    void onPayResult(Response response);

    void onResult(Response response);
}
