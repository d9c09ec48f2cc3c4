/*
 * Adapts the game-facing IData interface to the channel library. isSupportMethod reports only
 * submitUserData. That call rebuilds the game's bean as the channel class of the same name and
 * hands it to the GBSDKManager singleton.
 */
package com.privoto.plugin;

import android.app.Activity;

import com.belsavo.sdk.listener.IData;
import com.privoto.plugin.library.bean.UserExtraData;

/**
 * Channel data plugin (type 3 in xq_plugin_config.xml): passes the game's role data on to the game
 * SDK.
 */
public class GBDataPlugin implements IData {

    /**
     * The activity is not kept; all work goes through GBSDKManager.getInstance().
     */
    public GBDataPlugin(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "submitUserData".equals(methodName);
    }

    @Override
    public void submitUserData(com.belsavo.sdk.bean.UserExtraData data) {
        // The parameter is the game's bean, named in full. param is the imported channel class, so
        // the two same-named types never mix.
        UserExtraData param = new UserExtraData();
        param.setDataType(data.getDataType());
        param.setServerID(data.getServerID());
        param.setServerName(data.getServerName());
        param.setRoleID(data.getRoleID());
        param.setRoleName(data.getRoleName());
        param.setRoleLevel(data.getRoleLevel());
        param.setMoneyNum(data.getMoneyNum());
        param.setUid(data.getUid());
        param.setAttach(data.getAttach());
        GBSDKManager.getInstance().submitUserData(param);
    }
}
