/*
 * Wraps the Resources handed in by DLPluginManager in a public, mutable field that callers read
 * directly.
 */
package com.privoto.plugin.library.internal;

import android.content.res.Resources;

/**
 * A loaded plugin package. In internal mode the only package is this app itself, whose resources
 * are the app's own.
 */
public class DLPluginPackage {

    public Resources resources;

    public DLPluginPackage(Resources resources) {
        this.resources = resources;
    }
}
