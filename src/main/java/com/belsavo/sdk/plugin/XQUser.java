/*
 * Wraps the login plugin behind one lazily created instance. init fetches a plugin of the user
 * type from PluginFactory and logs when none is found. login, logout and exit each forward to that
 * plugin unchanged. Until init has found a plugin, they do nothing and isSupport reports false, so
 * init must run first.
 */
package com.belsavo.sdk.plugin;

import com.belsavo.sdk.XQSDK;
import com.belsavo.sdk.listener.IUser;
import com.belsavo.sdk.utils.Logger;
import com.belsavo.sdk.utils.PluginFactory;

/**
 * <pre>
 *     desc   : 用户相关类 代理类
 * </pre>
 */
public class XQUser {
    private IUser userPlugin;
    private static XQUser instance;

    private XQUser() {

    }

    public static XQUser getInstance() {
        if (null == instance) {
            instance = new XQUser();
        }
        return instance;
    }

    public void init() {
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(IUser.PLUGIN_TYPE);
        if (null == userPlugin){
            Logger.msg(XQSDK.getInstance().getApplication(), "没有找到默认登录相关的插件");
        }
    }

    public boolean isSupport(String methodName) {
        return null == userPlugin ? false : userPlugin.isSupportMethod(methodName);
    }

    /**
     * Callers get no error or callback here when no plugin is loaded; the call simply returns.
     */
    public void login() {
        if (null == userPlugin) {
            return;
        }
        userPlugin.login();
    }

    public void logout() {
        if (null == userPlugin) {
            return;
        }
        userPlugin.logout();
    }

    public void exit() {
        if (null == userPlugin) {
            return;
        }
        userPlugin.exit();
    }
}
