/*
 * Mutable holder for a single field, url, which stays null until the order response sets it.
 */
package com.privoto.plugin.ui.weixin;

/**
 * Pay data returned by the create-order call: the H5 pay URL that WeixinPayManager.weixinPay opens.
 */
public class Weixin {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
