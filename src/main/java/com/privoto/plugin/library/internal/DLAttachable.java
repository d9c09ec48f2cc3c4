package com.privoto.plugin.library.internal;

import com.privoto.plugin.library.DLPlugin;

/**
 * Interface defining methods that must be supported by a activity to be managed by
 * {@link DLPluginManager}.
 */
public interface DLAttachable {

    /**
     *
     * @param that the activity for that this proxy will be created
     * @param pluginManager the plugin manager
     */
    void attach(DLPlugin that, DLPluginManager pluginManager);

}
