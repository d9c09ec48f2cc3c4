/*
 * Plugin contract for login, logout and exit, tagged with the user type.
 */
package com.belsavo.sdk.listener;

import com.belsavo.sdk.Constants;

public interface IUser extends IPlugin {
    int PLUGIN_TYPE = Constants.PLUGIN_TYPE_USER;

    void login();

    void logout();

    void exit();
}
