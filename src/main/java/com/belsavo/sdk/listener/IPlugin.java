package com.belsavo.sdk.listener;

/**
 * <pre>
 *     desc   : 抽象接口，实现此接口扩展具体插件
 * </pre>
 */
public interface IPlugin {
    /**
     * Queried by each proxy's isSupport; the proxy itself answers false when no plugin loaded.
     */
    boolean isSupportMethod(String methodName);
}
