/*
 * Implements IPluginManager by forwarding each call to the GBSDKManager singleton. init sets the
 * logging flag and initializes that manager with the caller's context and params. The other
 * methods delegate one-to-one, except for three kinds: lifecycle hooks are mapped to float-view
 * show/remove and recycle; data rebuilds the user record before submitting it; and getPackageInfo
 * reports fixed values from Constants.
 */
package com.privoto.plugin;

import android.app.Activity;
import android.content.Context;

import com.privoto.plugin.bean.Constants;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.api.IPluginManager;
import com.privoto.plugin.library.bean.PayRecord;
import com.privoto.plugin.library.bean.UserExtraData;
import com.privoto.plugin.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class PluginManager implements IPluginManager {

    /**
     * Written only in init within this class.
     */
    private Context mContext;

    @Override
    public void init(Context context, Map<String, Object> params, boolean debug) {
        mContext = context;
        // The flag is set before GBSDKManager.init runs, so it is already in place during that
        // call.
        Logger.isDebug = debug;
        GBSDKManager.getInstance().init(mContext, params);
    }

    @Override
    public void setOnSDKListener(IGBSDKListener listener) {
        GBSDKManager.getInstance().setOnSDKListener(listener);
    }

    @Override
    public void showLogin() {
        GBSDKManager.getInstance().showLogin();
    }

    @Override
    public void showPay(PayRecord data) {
        GBSDKManager.getInstance().showPay(data);
    }

    @Override
    public void data(UserExtraData data) {
        // The manager receives a fresh object holding these nine copied fields, not the caller's
        // instance. Any other state on the input is not forwarded, and a null argument throws a
        // NullPointerException at the first getter.
        UserExtraData param = new UserExtraData();
        param.setServerName(data.getServerName());
        param.setServerID(data.getServerID());
        param.setRoleID(data.getRoleID());
        param.setDataType(data.getDataType());
        param.setRoleName(data.getRoleName());
        param.setRoleLevel(data.getRoleLevel());
        param.setMoneyNum(data.getMoneyNum());
        param.setUid(data.getUid());
        param.setAttach(data.getAttach());
        GBSDKManager.getInstance().submitUserData(param);
    }

    @Override
    public void showFloatView() {
        GBSDKManager.getInstance().showFloatView();
    }

    @Override
    public void removeFloatView() {
        GBSDKManager.getInstance().removeFloatView();
    }

    @Override
    public void exit() {
        GBSDKManager.getInstance().exit();
    }

    @Override
    public void logout() {
        GBSDKManager.getInstance().logout();
    }

    @Override
    public void onResume(Activity act) {
        // The Activity argument is unused; resuming shows the float view and onStop removes it.
        GBSDKManager.getInstance().showFloatView();
    }

    @Override
    public void onStop(Activity act) {
        GBSDKManager.getInstance().removeFloatView();
    }

    @Override
    public void onDestroy(Activity act) {
        // Destroy is the only hook that calls recycle on the manager.
        GBSDKManager.getInstance().recycle();
    }

    /**
     * Pause and start are deliberately mapped to nothing.
     */
    @Override
    public void onPause(Activity act) {

    }

    @Override
    public void onStart(Activity act) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GBSDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Map<String, Object> getPackageInfo() {
        // A new map is built on each call, holding the fixed package name and the int version code
        // 69, autoboxed.
        Map<String, Object> info = new HashMap<>();
        info.put("packageName", Constants.IXREVAN_PACKAGE_NAME);
        info.put("versionCode", Constants.IXREVAN_VERSION_CODE);
        return info;
    }
}
