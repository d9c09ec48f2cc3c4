package com.privoto.plugin.library;

/**
 * Marks a service of this SDK as a plugin service. As with {@link DLPlugin}, the service is an
 * ordinary manifest component started by Android, so this interface declares no methods.
 */
public interface DLServicePlugin {
}
