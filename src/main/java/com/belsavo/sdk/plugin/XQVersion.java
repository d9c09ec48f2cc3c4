/*
 * Wraps the version-check plugin behind one lazily created instance. init asks PluginFactory for a
 * plugin of the version type and logs when none exists. isSupport and checkVersion then forward to
 * it, or report false and do nothing until init has found one.
 */
package com.belsavo.sdk.plugin;

import com.belsavo.sdk.XQSDK;
import com.belsavo.sdk.listener.IVersion;
import com.belsavo.sdk.utils.Logger;
import com.belsavo.sdk.utils.PluginFactory;

/**
 * <pre>
 *     desc   : 版本相关类 代理类
 * </pre>
 */
public class XQVersion {
    private IVersion version;

    private static XQVersion instance;

    private XQVersion() {

    }

    public static XQVersion getInstance() {
        if (null == instance) {
            instance = new XQVersion();
        }
        return instance;
    }

    public void init() {
        version = (IVersion) PluginFactory.getInstance().initPlugin(IVersion.PLUGIN_TYPE);
        if (null == version){
            Logger.msg(XQSDK.getInstance().getApplication(), "没有找到默认升级相关的插件");
        }
    }

    public boolean isSupport(String methodName) {
        return null == version ? false : version.isSupportMethod(methodName);
    }

    /**
     * The flag is passed unchanged to the plugin's checkVersion, which declares that parameter as
     * needCheck.
     */
    public void checkVersion(boolean showLoading) {
        if (null == version) {
            return;
        }
        version.checkVersion(showLoading);
    }
}
