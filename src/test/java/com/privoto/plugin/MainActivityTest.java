package com.privoto.plugin;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends SdkTestBase {

    @Test
    public void demoListenerReceivesLoginResult() {
        MainActivity main = startDemo();
        assertEquals("登录", ((Button) main.findViewById(R.id.login)).getText().toString());
        loginThroughScreens(main, "demo01", "demo123");
        waitUntil("login result toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("==>1"));
    }
}
