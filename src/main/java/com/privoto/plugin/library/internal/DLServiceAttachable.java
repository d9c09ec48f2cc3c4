package com.privoto.plugin.library.internal;

import com.privoto.plugin.library.DLServicePlugin;

/**
 * Interface defining methods that must be supported by a service to be managed by
 * {@link DLPluginManager}.
 */
public interface DLServiceAttachable {

    /**
     *
     * @param that the service for that this proxy will be created
     * @param pluginManager the plugin manager
     */
    void attach(DLServicePlugin that, DLPluginManager pluginManager);

}
