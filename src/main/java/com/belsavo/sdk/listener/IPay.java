/*
 * Plugin contract for payment, taking a parameter object and tagged with the pay type constant.
 */
package com.belsavo.sdk.listener;

import com.belsavo.sdk.Constants;
import com.belsavo.sdk.bean.PayParams;

public interface IPay extends IPlugin {
    int PLUGIN_TYPE = Constants.PLUGIN_TYPE_PAY;

    void pay(PayParams params);
}
