package com.privoto.plugin.library;

/**
 * Marks an activity of this SDK as a plugin activity. The SDK runs in internal mode only: plugin
 * activities are ordinary activities declared in the manifest and started by Android, so no proxy
 * forwards lifecycle calls and this interface declares no methods.
 */
public interface DLPlugin {
}
