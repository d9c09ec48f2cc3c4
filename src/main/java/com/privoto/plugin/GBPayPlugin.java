/*
 * Adapts IPay to the channel library. pay copies the game's order into a PayRecord, mapping each
 * getter onto the record's differently cased setter (roleLevel to roleLev, cpOrderId to
 * cporderid). It then passes the record to GBSDKManager.showPay. Only "pay" is reported as
 * supported.
 */
package com.privoto.plugin;

import android.app.Activity;

import com.belsavo.sdk.bean.PayParams;
import com.belsavo.sdk.listener.IPay;
import com.privoto.plugin.library.bean.PayRecord;

/**
 * Channel pay plugin (type 2 in xq_plugin_config.xml): turns the game's PayParams into a PayRecord
 * for the game SDK's H5 cashier.
 */
public class GBPayPlugin implements IPay {

    /**
     * The activity is not stored; payment goes through the manager singleton.
     */
    public GBPayPlugin(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "pay".equals(methodName);
    }

    @Override
    public void pay(PayParams params) {
        PayRecord record = new PayRecord();
        record.setOpenId(params.getOpenId());
        record.setRoleid(params.getRoleId());
        record.setRolename(params.getRoleName());
        record.setRoleLev(params.getRoleLevel());
        record.setServerid(params.getServerId());
        record.setServername(params.getServerName());
        record.setProductid(params.getProductId());
        record.setProductname(params.getProductName());
        // The amount string is passed on exactly as given, with no formatting or parsing.
        record.setAmount(params.getAmount());
        record.setCporderid(params.getCpOrderId());
        GBSDKManager.getInstance().showPay(record);
    }
}
