package com.privoto.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.LoginResult;
import com.privoto.plugin.library.bean.Response;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.utils.Md5Util;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Small helpers shared by LoginFlowsTest and RegisterFlowsTest: the login screen, accounts, the backend log. */
final class LoginFlows {

    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

    private LoginFlows() {
    }

    /** A game listener that keeps every login result it is given. */
    static final class Recorder implements IGBSDKListener {
        final List<LoginResult> logins = new ArrayList<>();

        @Override
        public void onResult(Response response) {
        }

        @Override
        public void onLoginResult(LoginResult result) {
            logins.add(result);
        }

        @Override
        public void onLogout(Response response) {
        }

        @Override
        public void onExit(Response response) {
        }

        @Override
        public void onPayResult(Response response) {
        }

        LoginResult last() {
            return logins.isEmpty() ? null : logins.get(logins.size() - 1);
        }
    }

    static boolean formShown(LoginActivity login) {
        View form = login.findViewById(R.id.lb_login_layout);
        return form != null && form.getVisibility() == View.VISIBLE;
    }

    /** The "name，正在验证信息..." toast of a pending login, while it shows. */
    static Dialog autoLoginToast() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.ixrevan_logintoast_cancle) != null ? d : null;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for the launch ad and lets its countdown hand the user on. */
    static void passLaunchAd(LoginActivity login) {
        SdkTestBase.waitUntil("launch ad", () -> login.findViewById(R.id.guibeitime_close) != null);
        SdkTestBase.advance(4000);
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** How many requests the backend stand-in has had on this path. */
    static int sent(String path) {
        return Integer.parseInt(SdkTestBase.backendGet("/stub/log?path=" + path));
    }

    /** A mobile number no other test uses. */
    static String newPhone() {
        return String.format("137%08d", SEQ.incrementAndGet() * 7919 % 100000000);
    }

    /** The SMS code the backend sent to this phone. */
    static String smsCode(String phone) {
        String code = SdkTestBase.backendGet("/stub/sms?phone=" + phone);
        assertNotNull("no sms code for " + phone, code);
        return code;
    }

    /**
     * Creates an account on the backend as the phone register does (send code, check code,
     * smsLogin with the password) and returns the reply's login_info.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> createAccount(String phone, String password) throws Exception {
        GetDataImpl api = GetDataImpl.getInstance(RuntimeEnvironment.getApplication());
        api.getPhoneCode(new JSONObject().put("phone", phone).toString());
        api.confirmPhoneCode(new JSONObject().put("phone", phone).put("code", smsCode(phone)).toString());
        Map<String, Object> reply = api.smsLogin(new JSONObject().put("login_name", phone)
                .put("login_pwd", Md5Util.md5(password)).toString());
        assertEquals("0", String.valueOf(reply.get("code")));
        return (Map<String, Object>) ((Map<String, Object>) reply.get("data")).get("login_info");
    }
}
