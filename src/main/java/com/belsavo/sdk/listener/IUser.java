package com.belsavo.sdk.listener;

public interface IUser extends IPlugin {
    /**
     * Type key 1, passed by XQUser.init to PluginFactory.initPlugin to load this plugin.
     */
    int PLUGIN_TYPE = 1;

    void login();

    void logout();

    void exit();
}
