/*
 * Hooks for application creation, configuration change and base-context attachment, named as
 * proxied calls.
 */
package com.belsavo.sdk.listener;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {
    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyAttachBaseContext(Context base);
}
