/*
 * Wraps the data-statistics plugin behind one lazily created instance. init asks PluginFactory for
 * a plugin of the data type and stores it, logging a message when none is found. isSupport and
 * submitUserData then forward to that plugin, or quietly report false or do nothing until init has
 * found one.
 */
package com.belsavo.sdk.plugin;

import com.belsavo.sdk.XQSDK;
import com.belsavo.sdk.bean.UserExtraData;
import com.belsavo.sdk.listener.IData;
import com.belsavo.sdk.utils.Logger;
import com.belsavo.sdk.utils.PluginFactory;

/**
 * <pre>
 *     desc   : 数据统计相关类 代理类
 * </pre>
 */
public class XQData {
    private IData data;

    private static XQData instance;

    private XQData() {

    }

    public static XQData getInstance() {
        if (null == instance) {
            instance = new XQData();
        }
        return instance;
    }

    public void init() {
        data = (IData) PluginFactory.getInstance().initPlugin(IData.PLUGIN_TYPE);
        if (null == data){
            Logger.msg(XQSDK.getInstance().getApplication(), "没有找到默认数据统计相关的插件");
        }
    }

    public boolean isSupport(String methodName) {
        return null == data ? false : data.isSupportMethod(methodName);
    }

    /**
     * The parameter shadows the field, so this.data is the plugin and data is the payload being
     * submitted.
     */
    public void submitUserData(UserExtraData data) {
        if (null == this.data) {
            return;
        }
        this.data.submitUserData(data);
    }

}
