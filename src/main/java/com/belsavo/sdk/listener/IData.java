/*
 * Plugin contract for submitting extra user data, tagged with the data plugin type constant.
 */
package com.belsavo.sdk.listener;

import com.belsavo.sdk.Constants;
import com.belsavo.sdk.bean.UserExtraData;

public interface IData extends IPlugin {
    int PLUGIN_TYPE = Constants.PLUGIN_TYPE_DATA;

    void submitUserData(UserExtraData data);
}
