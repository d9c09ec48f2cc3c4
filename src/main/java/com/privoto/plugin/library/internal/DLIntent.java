/*
 * Extends Intent with the plugin class to start; DLPluginManager reads it back through
 * getPluginClass and sets it as the intent's component.
 */
package com.privoto.plugin.library.internal;

import android.content.Intent;

/**
 * An Intent naming a plugin package and the plugin class to start in it. Extras and flags put on
 * it are delivered to the started component. In internal mode the package is always this app, so
 * only the class is kept.
 */
public class DLIntent extends Intent {

    private final Class<?> mPluginClass;

    public DLIntent(String pluginPackage, Class<?> pluginClass) {
        super();
        this.mPluginClass = pluginClass;
    }

    public Class<?> getPluginClass() {
        return mPluginClass;
    }
}
