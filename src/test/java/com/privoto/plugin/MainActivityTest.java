package com.privoto.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.privoto.plugin.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends SdkTestBase {

    @Test
    public void demoListenerReceivesLoginResult() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("sdk config", () -> com.privoto.plugin.bean.Cache.getInstance().getHtmlLink() != null);
        ((Button) main.findViewById(R.id.login)).performClick();
        LoginActivity login = startNext(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.lb_account_et)).setText("demo01");
        ((EditText) login.findViewById(R.id.lb_password_et)).setText("demo123");
        login.findViewById(R.id.lb_login_tv).performClick();
        assertEquals("请阅读并同意《用户协议》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        login.findViewById(R.id.lb_login_tv).performClick();
        waitUntil("login reply", () -> login.findViewById(R.id.guibeitime_close) != null);
        advance(4000);
        waitUntil("login result toast", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("==>1"));
    }
}
