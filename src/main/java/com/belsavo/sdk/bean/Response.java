/*
 * Generic result for logout, exit, payment and other channel callbacks. GBUserPlugin's
 * toXQResponse sets only code, so payMoney and payMethod stay null for every instance built there.
 */
package com.belsavo.sdk.bean;

/**
 * Result handed to the game. code: 1 success. For a payment, payMoney is the amount as a number
 * string and payMethod is "alipay" or "wechat".
 */
public class Response {

    private int code;

    private String payMoney;

    private String payMethod;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }
}
