/*
 * Drives the channel layer end to end, as a game would. It calls XQSDK.init on a plain Robolectric
 * activity and installs a ChannelRecorder as the SDK listener. It then makes XQUser, XQPay and
 * XQData calls and checks their results on the recorder and on the backend stub. The tests share
 * helpers: startGame initialises the SDK and waits for the config request count to rise, listen
 * installs a fresh recorder, and login fills in the real LoginActivity form. Asynchronous steps
 * are awaited with waitUntil and a named condition.
 */
package com.belsavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.belsavo.sdk.bean.PayParams;
import com.belsavo.sdk.bean.UserExtraData;
import com.belsavo.sdk.plugin.XQData;
import com.belsavo.sdk.plugin.XQPay;
import com.belsavo.sdk.plugin.XQUser;
import com.privoto.plugin.R;
import com.privoto.plugin.SdkTestBase;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.ui.ExitActivity;
import com.privoto.plugin.ui.FloatWebActivity;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.utils.AESUtilClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A game's calls into the channel layer, joined to the game SDK through xq_plugin_config.xml. */
public class ChannelLayerTest extends SdkTestBase {

    /**
     * A rise in this path's request count shows that init fetched the SDK config.
     */
    private static final String CONFIG_PATH = "/po/api/sdk/deduction/getSdkConfig";

    @Test
    public void initJoinsThePluginsAndLoadsTheSdkConfig() {
        // Compared with an earlier count rather than a fixed number, because each test's own init
        // also requests this path.
        int before = count(CONFIG_PATH);

        XQSDK.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());

        waitUntil("sdk config", () -> count(CONFIG_PATH) > before);
        assertTrue(XQUser.getInstance().isSupport("login"));
        assertTrue(XQPay.getInstance().isSupport("pay"));
        assertTrue(XQData.getInstance().isSupport("submitUserData"));
        // For an unknown key, getInt yields null instead of a default number.
        assertNull(XQSDK.getInstance().getSDKParams().getInt("no_such_key"));
    }

    @Test
    public void loginOpensTheLoginScreenAndReportsToTheGame() {
        Activity activity = startGame();
        ChannelRecorder game = listen();

        login(activity);

        // Exactly one login report, with code 1 and the account name that was typed.
        assertEquals(1, game.logins.size());
        assertEquals(1, game.logins.get(0).getCode());
        assertEquals("demo01", game.logins.get(0).getUsername());
    }

    @Test
    public void payOpensTheCashierAndReportsThePayment() {
        Activity activity = startGame();
        ChannelRecorder game = listen();
        login(activity);

        // nanoTime keeps the order id unique, so the last-order check below cannot match an order
        // from another test.
        String cpOrderId = "cp-" + System.nanoTime();

        XQPay.getInstance().pay(order("6", cpOrderId));

        // pay starts the cashier screen asynchronously, so the test polls until an activity start
        // is queued.
        waitUntil("cashier", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        FloatWebActivity cashier = startNext(activity, FloatWebActivity.class);
        // The page's WebView wrapper exposes the platform WebView through getView, and the
        // Robolectric shadow records loaded URLs on that view.
        android.webkit.WebView page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView)
                cashier.findViewById(R.id.lb_content_wv)).getView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(BACKEND + "/stub/cashier?amount=6&"));
        // Fetching the page URL from the backend lets /stub/cashier/last then be checked for this
        // order id and an amount of 6.
        assertNotNull(backendGet(url.substring(BACKEND.length())));
        String order = backendGet("/stub/cashier/last");
        assertTrue(order, order.contains("\"cporder_id\":\"" + cpOrderId + "\"") && order.contains("\"amount\":\"6\""));

        ((FloatWebActivity.AndroidtoJs) shadowOf(page).getJavascriptInterface("doreact")).paySuccess("6", "alipay");

        // The paySuccess call above goes through the page's doreact JavaScript interface, as the
        // cashier page would. It must reach the game exactly once, carrying the amount and method
        // passed in.
        assertEquals(1, game.pays.size());
        assertEquals(1, game.pays.get(0).getCode());
        assertEquals("6", game.pays.get(0).getPayMoney());
        assertEquals("alipay", game.pays.get(0).getPayMethod());
    }

    @Test
    public void payWithMissingFieldsShowsWhatIsMissingAndPaysNothing() {
        Activity activity = startGame();
        ChannelRecorder game = listen();
        int configs = count(CONFIG_PATH);
        String lastOrder = backendGet("/stub/cashier/last");
        PayParams params = order("6", "cp-" + System.nanoTime());
        // The blank openId and the null productDesc are both caught, and the toast joins the two
        // messages in that order.
        params.setOpenId("");
        params.setProductDesc(null);

        XQPay.getInstance().pay(params);

        idle();
        assertEquals("【提示!】[支付]用户编号不能为空，[支付]商品描述不能为空(若没有，请填默认值-1)",
                ShadowToast.getTextOfLatestToast());
        // Waits one real second so that any stray request or activity start would have landed
        // before the checks below.
        long end = System.currentTimeMillis() + 1000;
        waitUntil("a second", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // An unchanged config count and last order show that pay sent nothing to the backend.
        assertEquals(configs, count(CONFIG_PATH));
        assertEquals(lastOrder, backendGet("/stub/cashier/last"));
        assertTrue(game.pays.isEmpty());
    }

    @Test
    public void submitUserDataPostsTheRole() throws Exception {
        Activity activity = startGame();
        listen();
        login(activity);
        String path = "/po-new/sdk/new-api/server-role/save";
        int before = count(path);
        UserExtraData data = new UserExtraData();
        data.setDataType(2);
        data.setServerID("s9");
        data.setServerName("九区");
        data.setRoleID("r9");
        data.setRoleName("游侠");
        data.setRoleLevel("9");
        data.setMoneyNum(90);

        XQData.getInstance().submitUserData(data);

        // Exactly one post to the role-save path is expected, not merely one or more.
        waitUntil("role data", () -> count(path) == before + 1);
        // Reads the role back through the encrypted role-list endpoint for the cached user id,
        // decodes it with AESUtilClient, and checks the name, server and level.
        String roles = AESUtilClient.decode(backendPost("/po/api/sdk/login/getRoleListDetails/8",
                "{\"c_user_id\":\"" + Cache.getInstance().getCache().getCuid() + "\"}"));
        assertTrue(roles, roles.contains("\"role_name\":\"游侠\",\"server_name\":\"九区\"") && roles.contains("\"lev\":\"9\""));
    }

    @Test
    public void logoutReportsToTheGame() {
        Activity activity = startGame();
        ChannelRecorder game = listen();
        login(activity);

        XQUser.getInstance().logout();

        // No wait is used, so the logout report must arrive before logout returns.
        assertEquals(1, game.logouts.size());
        assertEquals(1, game.logouts.get(0).getCode());
    }

    @Test
    public void exitOpensTheExitScreenAndReportsToTheGame() {
        Activity activity = startGame();
        ChannelRecorder game = listen();
        login(activity);

        XQUser.getInstance().exit();

        ExitActivity exit = startNext(activity, ExitActivity.class);
        // Only this button click reports the exit, and it also finishes the exit screen.
        exit.findViewById(R.id.lb_btn_logout).performClick();
        assertEquals(1, game.exits.size());
        assertEquals(1, game.exits.get(0).getCode());
        assertTrue(exit.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** A plain activity as the game, initialising the channel layer as a game does. */
    private static Activity startGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int before = count(CONFIG_PATH);
        XQSDK.getInstance().init(activity);
        waitUntil("sdk config", () -> count(CONFIG_PATH) > before);
        advance(500);
        return activity;
    }

    private static ChannelRecorder listen() {
        ChannelRecorder game = new ChannelRecorder();
        // Replaces any earlier listener, so each test counts only its own events.
        XQSDK.getInstance().setSDKListener(game);
        return game;
    }

    /** XQUser.login, then demo01 through the real login screen until it hands over to the game. */
    private static void login(Activity activity) {
        XQUser.getInstance().login();
        LoginActivity login = formReady(startNext(activity, LoginActivity.class));
        type(login, R.id.lb_account_et, "demo01");
        type(login, R.id.lb_password_et, "demo123");
        login.findViewById(R.id.lb_login_tv).performClick(); // shows the user agreement
        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        // The second click, made with the agreement box checked, submits the form; the helper
        // returns once the login screen is finishing.
        login.findViewById(R.id.lb_login_tv).performClick();
        waitUntil("login screen closed", login::isFinishing);
    }

    /**
     * Every field is filled so that pay passes its checks; the missing-fields test blanks two of
     * them.
     */
    private static PayParams order(String amount, String cpOrderId) {
        PayParams p = new PayParams();
        p.setOpenId("open-1");
        p.setRoleId("r1");
        p.setRoleName("剑客");
        p.setRoleLevel("30");
        p.setServerId("1");
        p.setServerName("一区");
        p.setProductId("p60");
        p.setProductName("60元宝");
        p.setProductDesc("60元宝");
        p.setAmount(amount);
        p.setCpOrderId(cpOrderId);
        return p;
    }
}
