package com.belsavo.sdk.listener;

import com.belsavo.sdk.bean.PayParams;

public interface IPay extends IPlugin {
    /**
     * Type key 2, passed by XQPay.init to PluginFactory.initPlugin to load this plugin.
     */
    int PLUGIN_TYPE = 2;

    void pay(PayParams params);
}
