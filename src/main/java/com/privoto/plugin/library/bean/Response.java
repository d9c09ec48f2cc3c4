/*
 * Wraps the outcome of a non-login call as a code and a message; an unset code stays 0, which
 * counts as failure.
 */
package com.privoto.plugin.library.bean;

/**
 * Result of logout, exit, pay and other calls. code: 1 success, 0 failure or cancel.
 */
public class Response {

    private int code;

    private String msg;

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
}
