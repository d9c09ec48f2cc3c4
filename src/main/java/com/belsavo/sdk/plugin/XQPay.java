/*
 * Wraps the payment plugin behind one lazily created instance. init looks up a plugin of the pay
 * type through PluginFactory and logs when none exists. pay checks that nine required text fields
 * of the parameters are filled. If any is empty, it builds a combined message, shows it and stops.
 * Only fully filled parameters reach the plugin. Without a plugin, every call is a silent no-op,
 * and isSupport returns false.
 */
package com.belsavo.sdk.plugin;

import android.text.TextUtils;

import com.belsavo.sdk.XQSDK;
import com.belsavo.sdk.bean.PayParams;
import com.belsavo.sdk.listener.IPay;
import com.belsavo.sdk.utils.Logger;
import com.belsavo.sdk.utils.PluginFactory;
import com.belsavo.sdk.utils.T;

/**
 * <pre>
 *     desc   : 支付相关类 代理类
 * </pre>
 */
public class XQPay {
    /**
     * Stays null until init finds a plugin, and every public method checks it first.
     */
    private IPay payPlugin;
    private static XQPay instance;

    private XQPay() {

    }

    public static XQPay getInstance() {
        if (null == instance) {
            instance = new XQPay();
        }
        return instance;
    }

    public void init() {
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(IPay.PLUGIN_TYPE);
        if (null == payPlugin) {
            Logger.msg(XQSDK.getInstance().getApplication(), "没有找到默认支付相关的插件");
        }
    }

    public boolean isSupport(String methodName) {
        return null == payPlugin ? false : payPlugin.isSupportMethod(methodName);
    }

    /**
     * The missing-plugin check runs before validation, so with no plugin even invalid parameters
     * produce no message; payInfo itself must be non-null because its getters are called
     * unguarded.
     */
    public void pay(PayParams payInfo) {
        if (null == payPlugin) {
            return;
        }
        // TextUtils.isEmpty treats both null and "" as empty, and any one of the nine fields
        // failing blocks the payment.
        if (TextUtils.isEmpty(payInfo.getOpenId()) || TextUtils.isEmpty(payInfo.getRoleId())
                || TextUtils.isEmpty(payInfo.getRoleLevel()) || TextUtils.isEmpty(payInfo.getRoleName())
                || TextUtils.isEmpty(payInfo.getServerId()) || TextUtils.isEmpty(payInfo.getServerName())
                || TextUtils.isEmpty(payInfo.getProductId()) || TextUtils.isEmpty(payInfo.getProductName())
                || TextUtils.isEmpty(payInfo.getProductDesc())) {
            // Each failing field adds its own message, so the user sees every missing value at
            // once rather than one per attempt.
            StringBuilder messageBuilder = new StringBuilder();
            if (TextUtils.isEmpty(payInfo.getOpenId())) {
                messageBuilder.append("[支付]用户编号不能为空");
            }
            if (TextUtils.isEmpty(payInfo.getRoleId())) {
                // The separator is added before every message except the open-id one. For example,
                // with only the role id and product description empty, the text starts with a
                // separator and then lists those two messages.
                messageBuilder.append("，");
                messageBuilder.append("[支付]角色编号不能为空(若没有，请填默认值-1)");
            }
            if (TextUtils.isEmpty(payInfo.getRoleLevel())) {
                messageBuilder.append("，");
                messageBuilder.append("[支付]角色等级不能为空(若没有，请填默认值-1)");
            }
            if (TextUtils.isEmpty(payInfo.getRoleName())) {
                messageBuilder.append("，");
                messageBuilder.append("[支付]角色名称不能为空(若没有，请填默认值-1)");
            }
            if (TextUtils.isEmpty(payInfo.getServerId())) {
                messageBuilder.append("，");
                messageBuilder.append("[支付]服务器编号不能为空(若没有，请填默认值-1)");
            }
            if (TextUtils.isEmpty(payInfo.getServerName())) {
                messageBuilder.append("，");
                messageBuilder.append("[支付]服务器名称不能为空(若没有，请填默认值-1)");
            }
            if (TextUtils.isEmpty(payInfo.getProductId())) {
                messageBuilder.append("，");
                messageBuilder.append("[支付]商品编号不能为空(若没有，请填默认值-1)");
            }
            if (TextUtils.isEmpty(payInfo.getProductName())) {
                messageBuilder.append("，");
                messageBuilder.append("[支付]商品名称不能为空(若没有，请填默认值-1)");
            }
            if (TextUtils.isEmpty(payInfo.getProductDesc())) {
                messageBuilder.append("，");
                messageBuilder.append("[支付]商品描述不能为空(若没有，请填默认值-1)");
            }
            // The combined text is shown using the application context held by XQSDK, and
            // returning here keeps the plugin from ever seeing incomplete parameters.
            T.showAlwaysLong(XQSDK.getInstance().getApplication(), messageBuilder.toString());
            return;
        }
        payPlugin.pay(payInfo);
    }
}
