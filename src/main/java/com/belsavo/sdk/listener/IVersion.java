package com.belsavo.sdk.listener;

public interface IVersion extends IPlugin {
    /**
     * Type key 4, passed by XQVersion.init to PluginFactory.initPlugin to load this plugin.
     */
    int PLUGIN_TYPE = 4;

    void checkVersion(boolean needCheck);
}
