/*
 * Checks the demo MainActivity's own buttons. The two channel buttons toast the channel of the
 * installed app and of the asset APK, and a login result reaches the demo's listener, which toasts
 * "==>" followed by the code.
 */
package com.privoto.plugin;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends SdkTestBase {

    @Test
    public void channelButtonsShowTheInstalledAndTheAssetApksChannels() {
        MainActivity main = startDemo();
        main.findViewById(R.id.current).performClick();
        assertEquals("==>default", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.assert_file).performClick();
        assertEquals("==>asset_demo_1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demoListenerReceivesLoginResult() {
        MainActivity main = startDemo();
        assertEquals("登录", ((Button) main.findViewById(R.id.login)).getText().toString());
        loginThroughScreens(main, "demo01", "demo123");
        // Only the prefix is checked: "==>1" is the success code, and more text follows it in the
        // toast.
        waitUntil("login result toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("==>1"));
    }
}
