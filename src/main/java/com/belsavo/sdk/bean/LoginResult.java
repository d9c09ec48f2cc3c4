/*
 * Carries one login outcome to the game. GBUserPlugin fills every field from the channel library's
 * LoginResult and passes the object to XQSDK.onLoginResult.
 */
package com.belsavo.sdk.bean;

/**
 * Login result handed to the game. code: 1 success, 0 failure or cancel.
 */
public class LoginResult {

    /**
     * Copied unchanged from the channel result's code. No value is remapped, so the game sees
     * exactly the number the channel reported.
     */
    private int code;

    private String msg;

    private String username;

    /**
     * Copied as is from the channel result. Nothing in the shown code checks or recomputes it.
     */
    private String sign;

    private String logintime;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }
}
