/*
 * Drives the SDK's three ways of getting an account through the real login screen against the
 * backend stub: the one-tap register, the phone register with SMS code and password, and the
 * forgotten-password reset. Each test opens the demo, reaches the login screen, clicks through the
 * steps, reads SMS codes from the stub, and waits on toasts or views because the replies come on
 * real threads. A test is judged by the latest result the Recorder got, by the ad trackers' log
 * lines, by the saved account list, or by a direct login with the new password.
 */
package com.privoto.plugin;

import static com.privoto.plugin.LoginFlows.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.privoto.plugin.bean.UserInfo;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.utils.Md5Util;
import com.privoto.plugin.utils.db.impl.UserLoginInfodao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegisterFlowsTest extends SdkTestBase {

    /**
     * A new Recorder for each test, since JUnit builds a new instance per test method; openDemo
     * makes it the SDK's listener.
     */
    private final Recorder game = new Recorder();
    private MainActivity main;

    @Before
    public void openDemo() {
        main = startDemo();
        // This runs after the base class's newProcess, because JUnit runs a superclass's @Before
        // methods first, so the listener goes onto the freshly reset manager.
        GBSDKManager.getInstance().setOnSDKListener(game);
    }

    private void loggedIn(LoginActivity login) {
        passLaunchAd(login);
        // A login result arrives only after the launch ad's countdown. The wait fails after 15
        // seconds if no result comes, and the latest result must carry code 1.
        waitUntil("login result", () -> game.last() != null);
        assertEquals(1, game.last().getCode());
    }

    /** The register reached the three ad trackers that the sdk config's ids turned on. */
    private static boolean registerReported() {
        return logged("GameReportHelper(stand-in)", "onEventRegister") && logged("TurboAgent(stand-in)", "onRegister")
                && logged("ActionUtils(stand-in)", "onRegister");
    }

    @Test
    public void oneTapRegisterCreatesAnAccountNamedAsItsPassword() {
        LoginActivity login = openLogin(main);
        login.findViewById(R.id.lb_register).performClick();
        loggedIn(login);

        assertTrue(registerReported());
        String name = game.last().getUsername();
        boolean saved = false;
        for (UserInfo u : UserLoginInfodao.getInstance(login).getUserLoginInfo()) {
            // This ends true if any saved entry has both its user name and its password equal to
            // the name the game was given; a later entry that does not match cannot reset it.
            saved |= name.equals(u.getUsername()) && name.equals(u.getPassword());
        }
        assertTrue("saved " + name + " with itself as password", saved);
    }

    @Test
    public void phoneRegisterWithCodeAndPassword() {
        LoginActivity login = openLogin(main);
        login.findViewById(R.id.lb_register_layout).performClick();
        String phone = newPhone();
        type(login, R.id.ixrevan_et_phonenum, phone);
        login.findViewById(R.id.ixrevan_tv_getcode).performClick();
        // The code request reaches the stub on a real thread. Only after this toast has appeared
        // does the stub hold a code for smsCode to read.
        waitUntil("code sent", () -> "验证码已发送".equals(toast()));

        type(login, R.id.ixrevan_et_codenum, smsCode(phone));
        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        login.findViewById(R.id.lb_register_next).performClick();
        // The second step's layout turning visible shows that the code check passed; the toast
        // text is checked only after that.
        waitUntil("password step", () -> login.findViewById(R.id.ixrevan_register_two).getVisibility() == View.VISIBLE);
        assertEquals("验证成功", toast());

        type(login, R.id.ixrevan_et_pass, "newpass1");
        login.findViewById(R.id.lb_bindphone_next).performClick();
        loggedIn(login);
        // A phone register leaves the phone number as the user name the game sees.
        assertEquals(phone, game.last().getUsername());
        assertTrue(registerReported());
    }

    @Test
    public void forgotPasswordSetsANewOneAndLogsIn() throws Exception {
        String phone = newPhone();
        // The account must exist on the backend with a known old password before the reset flow
        // can send a code to that phone.
        createAccount(phone, "oldpass1");
        LoginActivity login = openLogin(main);
        login.findViewById(R.id.lb_forget_pwd_tv).performClick();
        type(login, R.id.ixrevan_et_phone, phone);
        login.findViewById(R.id.ixrevan_get_num).performClick();
        waitUntil("code sent", () -> "验证码已发送".equals(toast()));

        type(login, R.id.ixrevan_et_codenum, smsCode(phone));
        login.findViewById(R.id.lb_bindphone_next).performClick();
        waitUntil("new password step", () -> login.findViewById(R.id.ixrevan_btn_login) != null);
        // on this step the new password goes into the field named ixrevan_et_phone
        type(login, R.id.ixrevan_et_phone, "newpass2");
        login.findViewById(R.id.ixrevan_btn_login).performClick();
        loggedIn(login);
        assertEquals(phone, game.last().getUsername());

        // This logs in straight through the API with the MD5 of the new password and expects the
        // same "0" code that createAccount takes as success. String.valueOf makes a numeric code
        // and a string code compare alike.
        Object code = GetDataImpl.getInstance(RuntimeEnvironment.getApplication()).login(new JSONObject()
                .put("login_name", phone).put("login_pwd", Md5Util.md5("newpass2")).toString()).get("code");
        assertEquals("0", String.valueOf(code));
    }
}
