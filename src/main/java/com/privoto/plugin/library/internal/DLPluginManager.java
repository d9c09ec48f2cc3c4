/*
 * Keeps one process-wide manager, created lazily from the first Context passed in, with a map from
 * package name to DLPluginPackage holding a single entry for this app. The start and stop methods
 * turn a DLIntent into an explicit component with setClass, then hand it to the Context.
 */
package com.privoto.plugin.library.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts plugin activities and services. Internal mode: no APK is loaded; the plugin components
 * are declared in this app's manifest, and the app itself is registered as the package
 * "com.privoto.plugin" when the manager is first created.
 */
public class DLPluginManager {

    private static DLPluginManager sInstance;

    private final Map<String, DLPluginPackage> mPackages = new HashMap<>();

    /**
     * Only context.getResources() is kept, so the first caller's resources back the registered
     * package for the life of the process.
     */
    private DLPluginManager(Context context) {
        mPackages.put("com.privoto.plugin", new DLPluginPackage(context.getResources()));
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        // The synchronized method stops two threads from both seeing null and building two
        // managers; contexts passed on later calls are ignored.
        if (sInstance == null) {
            sInstance = new DLPluginManager(context);
        }
        return sInstance;
    }

    /**
     * Returns the package registered under this name, or null if none is.
     */
    public DLPluginPackage getPackage(String packageName) {
        return mPackages.get(packageName);
    }

    /**
     * Starts the DLIntent's class in this app with its extras and flags, adding
     * FLAG_ACTIVITY_NEW_TASK when the context is not an activity. Context.startActivity is
     * thread-safe, so this may be called from any thread, e.g. a Timer. Always returns 0.
     */
    public int startPluginActivity(Context context, DLIntent dlIntent) {
        // setClass must come before starting, because the DLIntent carries no component of its own
        // and would not resolve to the plugin class without it.
        dlIntent.setClass(context, dlIntent.getPluginClass());
        if (!(context instanceof Activity)) {
            dlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(dlIntent);
        return 0;
    }

    public void startPluginService(Context context, DLIntent dlIntent) {
        dlIntent.setClass(context, dlIntent.getPluginClass());
        context.startService(dlIntent);
    }

    /**
     * Stopping a service that is not running does nothing.
     */
    public void stopPluginService(Context context, DLIntent dlIntent) {
        dlIntent.setClass(context, dlIntent.getPluginClass());
        context.stopService(dlIntent);
    }
}
