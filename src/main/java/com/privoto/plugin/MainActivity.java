/*
 * Demo screen that drives the GBSDKManager singleton. onCreate inflates the layout, routes seven
 * buttons to one click handler, then initializes the SDK with a parameter map and registers a
 * listener. Each of the listener's five callbacks passes the response code and message to
 * T.showShort. Clicks trigger login, pay, exit, user-data submission or logout, or display the
 * channel read in two different ways. The lifecycle overrides log under the "privoto" tag, and
 * onResume and onStop forward to the SDK manager.
 */
package com.privoto.plugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.LoginResult;
import com.privoto.plugin.library.bean.PayRecord;
import com.privoto.plugin.library.bean.Response;
import com.privoto.plugin.library.bean.UserExtraData;
import com.privoto.plugin.ui.BaseActivity;
import com.privoto.plugin.utils.ApkV2SignUtils;
import com.privoto.plugin.utils.AppHelper;
import com.privoto.plugin.utils.T;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used only as the tag for the Log.e calls in the lifecycle overrides.
     */
    private static final String TAG = "privoto";
    /**
     * Assigned in init; onClick null-checks each of these before comparing ids, so a null field
     * simply skips its branch.
     */
    private Button login;
    private Button pay;
    private Button exit;
    private Button data;
    private Button logout;
    private Button current;
    private Button assertFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views are wired before the SDK is initialized and given its listener.
        init();
        initData();
    }

    private void init() {
        current = findViewById(R.id.current);
        assertFile = findViewById(R.id.assert_file);
        current.setOnClickListener(this);
        assertFile.setOnClickListener(this);
        login = findViewById(R.id.login);
        pay = findViewById(R.id.pay);
        exit = findViewById(R.id.exit);
        data = findViewById(R.id.data);
        logout = findViewById(R.id.logout);

        login.setOnClickListener(this);
        pay.setOnClickListener(this);
        exit.setOnClickListener(this);
        data.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    private void initData() {
        // The channel is shown once on launch and read again for the "agent" entry, so agent
        // always carries the same channel string.
        String channel = AppHelper.getChannel(this);
        Toast.makeText(this, channel, Toast.LENGTH_LONG).show();
        // Values are typed Object, and isEmulator is passed as the string "false", not a boolean.
        Map<String, Object> params = new HashMap<>();
        params.put("appID", "YOUR_APP_ID");
        params.put("agent", AppHelper.getChannel(this));
        params.put("gameID", "YOUR_GAME_ID");
        params.put("device_id", "2222222");
        params.put("isEmulator", "false");
        // init runs first and setOnSDKListener second, so the listener is attached only after init
        // has returned.
        GBSDKManager.getInstance().init(this, params);
        GBSDKManager.getInstance().setOnSDKListener(new IGBSDKListener() {
            @Override
            public void onResult(Response response) {
                // Every callback builds the same text; for example, code 1 with message "ok"
                // becomes "==>1=>ok".
                T.showShort(that, "==>" + response.getCode() + "=>" + response.getMsg());
            }

            @Override
            public void onLoginResult(LoginResult response) {
                T.showShort(that, "==>" + response.getCode() + "=>" + response.getMsg());
            }

            @Override
            public void onLogout(Response response) {
                T.showShort(that, "==>" + response.getCode() + "=>" + response.getMsg());
            }

            @Override
            public void onExit(Response response) {
                T.showShort(that, "==>" + response.getCode() + "=>" + response.getMsg());
            }

            @Override
            public void onPayResult(Response response) {
                T.showShort(that, "==>" + response.getCode() + "=>" + response.getMsg());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids are tested in order and the first match wins, so only one action runs per click.
        if (current != null && v.getId() == current.getId()) {
            T.showShort(that, "==>" + AppHelper.getChannel(this));
        } else if (assertFile != null && v.getId() == assertFile.getId()) {
            // Unlike the branch above, this reads the channel through
            // ApkV2SignUtils.readAssetChannel rather than AppHelper.getChannel.
            T.showShort(that, "==>" + ApkV2SignUtils.readAssetChannel(this));
        } else if (login != null && v.getId() == login.getId()) {
            login();
        } else if (pay != null && v.getId() == pay.getId()) {
            pay();
        } else if (exit != null && v.getId() == exit.getId()) {
            exit();
        } else if (data != null && v.getId() == data.getId()) {
            submitUserData();
        } else if (logout != null && v.getId() == logout.getId()) {
            logout();
        }
    }

    private void exit() {
        GBSDKManager.getInstance().exit();
    }

    private void logout() {
        GBSDKManager.getInstance().logout();
    }

    private void submitUserData() {
        // Sends a fixed sample role with data type 1; every value is a string except the int money
        // count.
        UserExtraData data = new UserExtraData();
        data.setDataType(1);
        data.setRoleID("1");
        data.setRoleName("花无缺");
        data.setRoleLevel("99");
        data.setServerID("1111");
        data.setServerName("江湖一区");
        data.setMoneyNum(9099);
        GBSDKManager.getInstance().submitUserData(data);
    }

    private void pay() {
        // Any exception thrown while building the record or inside showPay is printed and dropped,
        // so the click returns with no callback from this method.
        try {
            PayRecord data = new PayRecord();
            data.setRoleid("rid_001");
            data.setRolename("花无缺");
            data.setServerid("sid_001");
            data.setServername("江湖一区");
            data.setProductid("pid_101");
            data.setProductname("飞羽扇");
            data.setAmount("1");
            // attach and the CP order id carry the same value here.
            data.setAttach("cp_orderId_001");
            data.setCporderid("cp_orderId_001");
            GBSDKManager.getInstance().showPay(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void login() {
        GBSDKManager.getInstance().showLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "=======onActivityResult=========");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "=======onConfigurationChanged=========");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.e(TAG, "=======onNewIntent=========");
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling does not run; pressing back only
        // invokes GBSDKManager.exit.
        Log.e(TAG, "===========onBackPressed===========");
        exit();
    }

    @Override
    public void onResume() {
        // The framework's onResume runs first, then the SDK's; onStop below keeps the same order.
        super.onResume();
        GBSDKManager.getInstance().onResume();
        Log.e(TAG, "===========onResume===========");
    }

    @Override
    public void onStop() {
        super.onStop();
        GBSDKManager.getInstance().onStop();
        Log.e(TAG, "===========onStop===========");
    }
}
