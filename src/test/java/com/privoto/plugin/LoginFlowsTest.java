/*
 * Drives LoginActivity from the demo MainActivity against the test backend, and checks what the
 * game's listener receives and which backend paths are called. Before each test the demo starts
 * and a Recorder becomes the SDK listener, so game.last() holds the latest login result: code 1
 * for a login, code 0 for leaving by back. Request counts read before and after an action show how
 * many calls the action made. The flows cover empty fields, a wrong password, sub-accounts, frozen
 * accounts, deleting a saved account, tourist login and binding, real-name checks, launch ads and
 * the heartbeat service.
 */
package com.privoto.plugin;

import static com.privoto.plugin.LoginFlows.autoLoginToast;
import static com.privoto.plugin.LoginFlows.formShown;
import static com.privoto.plugin.LoginFlows.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privoto.plugin.bean.UserInfo;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.ui.ScheduleService;
import com.privoto.plugin.utils.db.impl.UserLoginInfodao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendStub;

public class LoginFlowsTest extends SdkTestBase {

    /**
     * The account-login path whose request count several tests compare before and after an action.
     */
    private static final String ACCOUNT_LOGIN = "/po/api/sdk/login/accountLogin/8";

    /**
     * Collects the login results handed to the game, so tests can assert on game.last() and
     * game.logins.
     */
    private final Recorder game = new Recorder();
    private MainActivity main;

    @Before
    public void openDemo() {
        // The listener is set after startDemo, so it is the one in place when any login result is
        // delivered.
        main = startDemo();
        GBSDKManager.getInstance().setOnSDKListener(game);
    }

    /**
     * Both empty fields are refused on the screen itself with a toast, and no request ever reaches
     * the account-login path.
     */
    @Test
    public void emptyNameOrPasswordIsRefusedOnTheScreen() {
        LoginActivity login = openLogin(main);
        int before = count(ACCOUNT_LOGIN);

        type(login, R.id.lb_account_et, "");
        type(login, R.id.lb_password_et, "demo123");
        login.findViewById(R.id.lb_login_tv).performClick();
        assertEquals("用户名不能为空", toast());

        type(login, R.id.lb_account_et, "demo01");
        type(login, R.id.lb_password_et, "");
        login.findViewById(R.id.lb_login_tv).performClick();
        assertEquals("密码不能为空", toast());

        // Moves the clock on 5000 ms, so that any delayed request would have been sent before the
        // count is compared.
        advance(5000);
        assertEquals(before, count(ACCOUNT_LOGIN));
        assertTrue(formShown(login));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // The server's own refusal text reaches the user as a toast. The form stays open and
        // nothing is delivered to the game.
        LoginActivity login = submitLogin(main, "demo01", "wrong99");
        waitUntil("server message", () -> "密码错误".equals(toast()));
        assertTrue(formShown(login));
        assertTrue(game.logins.isEmpty());
    }

    /**
     * Creates an account, gives it a sub-account through addAccount, and records a role "法师"
     * through submitUserData. Logging in then names that role in the welcome text and makes two
     * account-login requests, yet the game still receives the phone as the username.
     */
    @Test
    public void accountWithSubAccountsLogsInAgainWithItsChild() throws Exception {
        String phone = newPhone();
        Map<String, Object> info = createAccount(phone, "pass123");
        GetDataImpl api = GetDataImpl.getInstance(RuntimeEnvironment.getApplication());
        api.addAccount(new JSONObject().put("user_id", info.get("userid")).toString());
        api.submitUserData(new JSONObject().put("c_user_id", info.get("c_user_id")).put("server_id", "1")
                .put("server_name", "一区").put("role_id", "m1").put("role_name", "法师").put("lev", "12").toString());
        int before = count(ACCOUNT_LOGIN);

        LoginActivity login = submitLogin(main, phone, "pass123");
        TextView welcome = login.findViewById(R.id.lb_tv_userlogin);
        waitUntil("welcome with the role", () -> "含“法师”的账号正在登陆".equals(String.valueOf(welcome.getText())));
        passLaunchAd(login);

        waitUntil("login result", () -> game.last() != null);
        assertEquals(1, game.last().getCode());
        assertEquals(phone, game.last().getUsername());
        // Two requests come from one submit: the first login and the second one made with the
        // child.
        assertEquals(before + 2, count(ACCOUNT_LOGIN));
    }

    @Test
    public void frozenAccountLeadsToTheChildList() {
        frozenLoginSwitchesToAFreeChild("13900000000", "frozen01");
    }

    @Test
    public void frozenAccountLoggedInByNameLeadsToTheChildList() {
        frozenLoginSwitchesToAFreeChild("frozen02", "frozen02");
    }

    /** Logs in to a frozen account, is refused its frozen child in the switch list, and logs in with the free one. */
    private void frozenLoginSwitchesToAFreeChild(String loginName, String owner) {
        LoginActivity login = submitLogin(main, loginName, "demo123");
        // The freeze dialog is recognised by its "ixrevan_change" button, which is also the button
        // that opens the switch list.
        waitUntil("freeze dialog", () -> dialogWith(R.id.ixrevan_change) != null);
        Dialog freeze = dialogWith(R.id.ixrevan_change);
        assertEquals("账号已冻结 , 请切换账号", ((TextView) freeze.findViewById(R.id.ixrevan_alert_msg)).getText().toString());
        freeze.findViewById(R.id.ixrevan_change).performClick();

        ListView list = login.findViewById(R.id.ixrevan_lv_account);
        // At least two rows are needed, so that one frozen child and one free child can both be
        // found.
        waitUntil("child list", () -> list.getChildCount() >= 2);
        View frozenRow = null;
        View freeRow = null;
        // Rows without a freeze view are skipped. A visible freeze view marks a frozen row, and
        // any other row counts as free; if there are several, the last of each kind is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.freeze) == null) {
                continue;
            }
            if (row.findViewById(R.id.freeze).getVisibility() == View.VISIBLE) {
                frozenRow = row;
            } else {
                freeRow = row;
            }
        }
        assertNotNull(frozenRow);
        assertNotNull(freeRow);
        // Choosing the frozen child only shows a toast and starts no login.
        frozenRow.findViewById(R.id.ixrevan_role_content).performClick();
        assertEquals("冻结中的账号无法使用", toast());

        freeRow.findViewById(R.id.ixrevan_accountitem).performClick();
        passLaunchAd(login);
        waitUntil("login result", () -> game.last() != null);
        assertEquals(1, game.last().getCode());
        assertEquals(owner, game.last().getUsername());
    }

    /**
     * A successful login saves the account. The next login screen offers it at once through the
     * auto-login toast and fills in the name; cancelling the toast shows the form. Deleting the
     * account from the saved list asks for confirmation, sends one delDeviceLog request, clears
     * the name field and removes the account from UserLoginInfodao.
     */
    @Test
    public void savedAccountIsOfferedAndCanBeDeleted() throws Exception {
        String phone = newPhone();
        createAccount(phone, "pass123");
        LoginActivity first = submitLogin(main, phone, "pass123");
        passLaunchAd(first);
        waitUntil("login result", () -> game.last() != null);

        main.findViewById(R.id.login).performClick();
        LoginActivity login = startNext(main, LoginActivity.class);
        waitUntil("saved account offered", () -> autoLoginToast() != null);
        assertEquals(phone + "，正在验证信息...",
                ((TextView) autoLoginToast().findViewById(R.id.ixrevan_logintoast_tip)).getText().toString());
        assertEquals(phone, ((TextView) login.findViewById(R.id.lb_account_et)).getText().toString());
        autoLoginToast().findViewById(R.id.ixrevan_logintoast_cancle).performClick();
        assertTrue(formShown(login));

        login.findViewById(R.id.lb_user_select_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView saved = popup.getContentView().findViewById(R.id.lb_user_list);
        waitUntil("saved list", () -> saved.getChildCount() > 0);
        // The loop runs over getCount, which covers every saved item, and setSelection scrolls the
        // match into view. The second loop can only search getChildCount, the rows that are
        // actually laid out.
        for (int i = 0; i < saved.getCount(); i++) { // scrolled to among the device's other accounts
            if (phone.equals(((UserInfo) saved.getItemAtPosition(i)).getUsername())) {
                saved.setSelection(i);
            }
        }
        // Gives the list 100 ms to lay out rows at the new position before they are searched.
        advance(100);
        View row = null;
        for (int i = 0; i < saved.getChildCount(); i++) {
            TextView name = saved.getChildAt(i).findViewById(R.id.lb_username_tv);
            if (phone.equals(name.getText().toString())) {
                row = saved.getChildAt(i);
            }
        }
        assertNotNull("saved login listed", row);
        int before = count("/po/api/sdk/login/delDeviceLog");
        row.findViewById(R.id.lb_delete_layout).performClick();
        dialogWith(R.id.lb_confirm_tv).findViewById(R.id.lb_confirm_tv).performClick();

        waitUntil("delDeviceLog", () -> count("/po/api/sdk/login/delDeviceLog") == before + 1);
        assertEquals("", ((TextView) login.findViewById(R.id.lb_account_et)).getText().toString());
        for (UserInfo u : UserLoginInfodao.getInstance(login).getUserLoginInfo()) {
            assertFalse(phone.equals(u.getUsername()));
        }
    }

    /**
     * After a tourist login the bind prompt holds the result back: game.last() stays null until
     * "以后再说" is tapped. The tap delivers code 1, closes the screen, and has made exactly one
     * touristLogin request.
     */
    @Test
    public void touristLoginThenLaterGoesOnToTheGame() {
        LoginActivity login = openLogin(main);
        int before = count("/po/api/sdk/login/touristLogin/8");
        login.findViewById(R.id.lb_login_tourist).performClick();
        passLaunchAd(login);

        waitUntil("bind prompt", () -> login.findViewById(R.id.ixrevan_tv_notbindphone) != null);
        TextView later = login.findViewById(R.id.ixrevan_tv_notbindphone);
        assertEquals("以后再说", later.getText().toString());
        assertNull(game.last());
        later.performClick();

        assertEquals(1, game.last().getCode());
        assertTrue(login.isFinishing());
        assertEquals(before + 1, count("/po/api/sdk/login/touristLogin/8"));
    }

    /**
     * The bind flow runs from the prompt through name and ID, then phone and code, where the first
     * code is refused, then a new password. Afterwards the game has code 1, and the phone can log
     * in with that password, shown by code "0" in the backend's answer.
     */
    @Test
    public void touristBindsAPhoneFromThePromptThenSetsAPasswordAndLogsIn() {
        LoginActivity login = openLogin(main);
        login.findViewById(R.id.lb_login_tourist).performClick();
        passLaunchAd(login);
        waitUntil("bind prompt", () -> login.findViewById(R.id.ixrevan_tv_bindphone) != null);
        click(login, R.id.ixrevan_tv_bindphone);
        type(login, R.id.ixrevan_et_name, "张三");
        type(login, R.id.ixrevan_et_numcode, "110101199003077777");
        click(login, R.id.lb_bindphone_next);

        String phone = newPhone();
        type(login, R.id.ixrevan_et_phone, phone);
        CentreSteps.codeRefusedThenAccepted(login, R.id.ixrevan_et_numcode, phone);
        waitUntil("password step", () -> login.findViewById(R.id.ixrevan_et_resetpass) != null);
        type(login, R.id.ixrevan_et_resetpass, "Bd6pass1");
        click(login, R.id.lb_bindphone_next);

        waitUntil("login screen closed", login::isFinishing);
        assertTrue(ShadowToast.showedToast("关联成功!下次登陆请使用手机号进行登陆"));
        assertEquals(1, game.last().getCode());
        assertTrue(CentreSteps.loginAnswer(phone, "Bd6pass1").contains("\"code\":\"0\""));
    }

    /**
     * The login result, code 1, reaches the game before the real-name dialog is answered.
     * Confirming loads the realname_force page into the login screen's WebView.
     */
    @Test
    public void loginNeedingCertificationOpensTheRealNamePage() throws Exception {
        String phone = newPhone();
        createAccount(phone, "pass123");
        LoginActivity login = submitLogin(main, phone, "pass123");
        passLaunchAd(login);

        waitUntil("real-name dialog", () -> dialogWith(R.id.ixrevan_confirm) != null);
        assertEquals(1, game.last().getCode());
        dialogWith(R.id.ixrevan_confirm).findViewById(R.id.ixrevan_confirm).performClick();

        WebView page = login.findViewById(R.id.lb_content_wv);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .startsWith(BACKEND + "/stub/page/realname_force?modality=0"));
        // the page lets the user out through its bridge
        Object bridge = shadowOf(page).getJavascriptInterface("doreact");
        // The bridge method is called by name, as the page's script would call it, and it finishes
        // the login screen.
        bridge.getClass().getMethod("closeWebview").invoke(bridge);
        assertTrue(login.isFinishing());
    }

    /**
     * Asks the backend for a text launch ad. The title and the exact HTML are shown, and nothing
     * reaches the game until the close control is tapped.
     */
    @Test
    public void textLaunchAdShowsItsTitleAndContentAndItsCloseGoesOnToTheGame() {
        backendGet("/stub/textad");
        LoginActivity login = submitLogin(main, "demo01", "demo123");
        waitUntil("text ad", () -> login.findViewById(R.id.ixrevan_advtitle) != null);
        assertEquals("新服开启", ((TextView) login.findViewById(R.id.ixrevan_advtitle)).getText().toString());
        WebView content = login.findViewById(R.id.ixrevan_web);
        // the whole HTML, its "#" colour and "%" too, not a data: URL that they would cut or garble
        assertEquals(BackendStub.TEXT_AD, shadowOf(content).getLastLoadDataWithBaseURL().data);
        assertNull(game.last());

        click(login, R.id.ixrevan_advtime);
        waitUntil("login result", () -> game.last() != null);
        assertEquals(1, game.last().getCode());
    }

    /**
     * When the ad has no close time, the close control reads "关闭" and only a tap moves on to the
     * game.
     */
    @Test
    public void textLaunchAdWithoutACloseTimeIsClosedByHand() {
        backendGet("/stub/textad");
        backendGet("/stub/adclose");
        LoginActivity login = submitLogin(main, "demo01", "demo123");
        waitUntil("text ad", () -> login.findViewById(R.id.ixrevan_advtitle) != null);
        assertEquals("关闭", ((TextView) login.findViewById(R.id.ixrevan_advtime)).getText().toString());

        click(login, R.id.ixrevan_advtime);
        waitUntil("login result", () -> game.last() != null);
        assertEquals(1, game.last().getCode());
    }

    /**
     * A close time of "2.5" is accepted: the countdown shows "跳过 2", and the result arrives with
     * no tap at all.
     */
    @Test
    public void launchAdWithADecimalCloseTimeCountsDownToTheGame() {
        backendGet("/stub/adclose?time=2.5");
        LoginActivity login = submitLogin(main, "demo01", "demo123");
        waitUntil("countdown", () -> login.findViewById(R.id.guibeitime_close) != null
                && "跳过 2".equals(((TextView) login.findViewById(R.id.guibeitime_close)).getText().toString()));
        assertNull(game.last());

        waitUntil("login result", () -> game.last() != null);
        assertEquals(1, game.last().getCode());
    }

    /**
     * Leaving the login screen by back reports code 0 and finishes the screen.
     */
    @Test
    public void backOnTheLoginScreenGivesCodeZero() {
        LoginActivity login = openLogin(main);
        login.onBackPressed();
        assertEquals(0, game.last().getCode());
        assertTrue(login.isFinishing());
    }

    /**
     * Robolectric records started services rather than running them. So the test drains the
     * recorded intents until it reaches ScheduleService, then builds and starts that service
     * itself, and a heartbeat/save request follows.
     */
    @Test
    public void heartbeatServiceStartsAfterLoginAndPosts() {
        LoginActivity login = submitLogin(main, "demo01", "demo123");
        passLaunchAd(login);
        waitUntil("login result", () -> game.last() != null);
        assertEquals("demo01", game.last().getUsername());

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (service != null && !ScheduleService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("heartbeat service started", service);
        int before = count("/po-new/sdk/new-api/heartbeat/save");
        Robolectric.buildService(ScheduleService.class, service).create().startCommand(0, 1);
        waitUntil("heartbeat", () -> count("/po-new/sdk/new-api/heartbeat/save") > before);
    }
}
