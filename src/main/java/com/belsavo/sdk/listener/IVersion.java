/*
 * Plugin contract for version checks, tagged with the version plugin type.
 */
package com.belsavo.sdk.listener;

import com.belsavo.sdk.Constants;

public interface IVersion extends IPlugin {
    int PLUGIN_TYPE = Constants.PLUGIN_TYPE_VERSION;

    void checkVersion(boolean needCheck);
}
