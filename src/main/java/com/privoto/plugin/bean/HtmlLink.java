/*
 * Three page addresses kept as plain Strings. Nothing here checks that they are present or well
 * formed, so code opening them must cope with null or empty values.
 */
package com.privoto.plugin.bean;

/**
 * Web page addresses from the SDK configuration.
 */
public class HtmlLink {

    private String authUrl;// 实名认证

    private String forceAuthUrl;// 强制实名认证

    private String helpUrl;// 帮助中心

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getForceAuthUrl() {
        return forceAuthUrl;
    }

    public void setForceAuthUrl(String forceAuthUrl) {
        this.forceAuthUrl = forceAuthUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }
}
