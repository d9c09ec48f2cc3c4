/*
 * Drives the demo activity's exit, logout and role-data buttons through Robolectric and checks the
 * toasts, started activities and backend request counts that follow, plus the SDK's handling of a
 * permission result. Logged-in tests sign in either as demo01 through the login screens or as a
 * tourist, then wait for the unread-badge request that follows each login so later checks do not
 * race its reply. Role posts are counted by request path before and after a click, so the checks
 * hold whatever totals earlier tests left. SDK state with no getter, the bind-phone timer, is read
 * by reflection.
 */
package com.privoto.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;

import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.ui.ExitActivity;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.utils.AESUtilClient;
import com.privoto.plugin.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;

/** The demo's exit, logout and role-data buttons, and the permission result, against the backend stand-in. */
public class ExitLogoutRoleTest extends SdkTestBase {

    /**
     * Requests to this path show that role data was posted.
     */
    private static final String ROLE_PATH = "/po-new/sdk/new-api/server-role/save";
    /**
     * Requests to this path are the unread-badge calls made after each login.
     */
    private static final String CENTRE_PATH = "/po/api/sdk/center/sdkCenter";

    @Test
    public void withoutLoginExitLogoutAndRoleDataRefuse() {
        MainActivity main = startDemo();
        click(main, R.id.logout); // whatever an earlier test left: now logged out

        // Taken after the logout, so the three refused clicks must leave this count unchanged.
        int rolesBefore = count(ROLE_PATH);
        click(main, R.id.exit);
        assertEquals("没有用户信息", ShadowToast.getTextOfLatestToast());
        click(main, R.id.logout);
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        click(main, R.id.data);
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        // Half a second of scheduler time passes, then no activity may have been started by the
        // refusals.
        advance(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(rolesBefore, count(ROLE_PATH));
    }

    @Test
    public void exitWithBoundPhoneConfirmsAndReportsExit() {
        MainActivity main = startDemo();
        loginDemo(main);

        click(main, R.id.exit);
        ExitActivity exit = startNext(main, ExitActivity.class);
        assertNotNull(findByText(content(exit), "即将退出账号!"));
        // A bound phone: the exit screen has no bind-phone button.
        assertNull(exit.findViewById(R.id.ixrevan_bind_phone_btn));
        exit.findViewById(R.id.lb_btn_logout).performClick();

        // The latest toast must be the exit callback's text; after it the exit screen finishes,
        // and a second exit finds no user.
        assertEquals("==>1=>退出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(exit.isFinishing());
        click(main, R.id.exit);
        assertEquals("没有用户信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitWithoutPhoneOffersBindingAndReportsExit() {
        MainActivity main = startDemo();
        touristLogin(main);

        click(main, R.id.exit);
        ExitActivity exit = startNext(main, ExitActivity.class);
        assertNotNull(findByText(content(exit), "即将退出账号!"));
        // A tourist has no phone, so the bind button is shown, and leaving goes through a
        // different logout button id than for a bound account.
        assertNotNull(exit.findViewById(R.id.ixrevan_bind_phone_btn));
        exit.findViewById(R.id.ixrevan_logout_btn).performClick();

        assertEquals("==>1=>退出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void logoutClearsUserAndFloatButton() {
        ActivityController<MainActivity> demo = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = demo.get();
        // The config must be in before the login screens are opened.
        waitUntil("sdk config", () -> Cache.getInstance().getHtmlLink() != null);
        loginDemo(main);
        demo.pause().stop().restart().start().resume(); // the game is back in front after the login screen
        assertTrue(floatButtonShown());

        click(main, R.id.logout);

        // showedToast looks through every toast shown, since the callback's toast is followed by
        // the demo's own success toast.
        assertTrue(ShadowToast.showedToast("==>1=>注销账号成功"));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(floatButtonShown());
        click(main, R.id.exit);
        assertEquals("没有用户信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleDataIsPostedAfterLogin() throws Exception {
        MainActivity main = startDemo();
        loginDemo(main);
        // The sub-account id is read right after login, for the backend role lookup below.
        String cuid = Cache.getInstance().getCache().getCuid();
        int before = count(ROLE_PATH);

        click(main, R.id.data);

        // Exactly one more role post must reach the backend.
        waitUntil("role data", () -> count(ROLE_PATH) == before + 1);
        // The role list is fetched straight from the backend by c_user_id and must hold the role
        // and server names posted.
        String roles = AESUtilClient.decode(backendPost("/po/api/sdk/login/getRoleListDetails/8",
                "{\"c_user_id\":\"" + cuid + "\",\"pageNo\":1,\"pageSize\":20}"));
        assertTrue(roles, roles.contains("\"role_name\":\"花无缺\"") && roles.contains("\"server_name\":\"江湖一区\""));
        assertNull("a bound phone arms no bind-phone tip", bindTipTimer());
    }

    @Test
    public void roleDataWithoutPhoneArmsBindPhoneTip() throws Exception {
        MainActivity main = startDemo();
        touristLogin(main);
        int before = count(ROLE_PATH);

        click(main, R.id.data);

        waitUntil("role data", () -> count(ROLE_PATH) == before + 1);
        assertNotNull(bindTipTimer());
        click(main, R.id.logout);
        assertNull("logout cancels the tip", bindTipTimer());
    }

    @Test
    public void permissionResultRecordsRequestAndCreatesDeviceIdWhenGranted() {
        startDemo();
        SharedPref pref = SharedPref.getInstance(RuntimeEnvironment.getApplication());
        // Both keys are removed so the values checked below come only from these two calls.
        pref.remove("alreadyRequestPermission");
        pref.remove("ixrevan_device_id");
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

        // A denied result still records that permission was asked, but leaves the device id empty.
        GBSDKManager.getInstance().onRequestPermissionsResult(333, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(pref.getBoolean("alreadyRequestPermission", false));
        assertEquals("", pref.getString("ixrevan_device_id", ""));

        GBSDKManager.getInstance().onRequestPermissionsResult(333, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result stores a 32-character device id.
        assertEquals(32, pref.getString("ixrevan_device_id", "").length());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs demo01 in through the screens and waits until the login screen has handed over. */
    private static void loginDemo(MainActivity main) {
        // The badge count is taken before login; after the login screen finishes, settle waits for
        // the next badge request.
        int centre = count(CENTRE_PATH);
        LoginActivity login = loginThroughScreens(main, "demo01", "demo123");
        waitUntil("login screen closed", login::isFinishing);
        settle(centre);
    }

    /** Lets the unread-badge request that follows every login come back and be handled. */
    private static void settle(int centreBefore) {
        // Waits for a new centre request, then half a second of wall-clock time, as there is no
        // view to watch for its reply.
        waitUntil("unread badges", () -> count(CENTRE_PATH) > centreBefore);
        long end = System.currentTimeMillis() + 500;
        waitUntil("badge reply", () -> System.currentTimeMillis() > end);
    }

    /** Tourist login from the demo's login button, then "以后再说" on the bind prompt. */
    private static void touristLogin(MainActivity main) {
        int centre = count(CENTRE_PATH);
        LoginActivity login = openLogin(main);
        login.findViewById(R.id.lb_login_tourist).performClick();
        waitUntil("bind prompt after the launch ad", () -> login.findViewById(R.id.ixrevan_tv_notbindphone) != null);
        login.findViewById(R.id.ixrevan_tv_notbindphone).performClick();
        // The latest toast must start with the login callback's prefix before the badge wait.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("==>1"));
        settle(centre);
    }

    /** The float button's window: the one window the SDK adds that watches outside touches. */
    private static boolean floatButtonShown() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Windows are told apart by this flag rather than by layout, as CentreSteps.floatButton
        // does.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) v.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                return true;
            }
        }
        return false;
    }

    /** The armed 15-minute bind-phone timer, if any (it cannot be seen before it fires). */
    private static Object bindTipTimer() throws Exception {
        // Reads GBSDKManager's private timer field by reflection; null means no tip is armed.
        Field f = GBSDKManager.class.getDeclaredField("timer");
        f.setAccessible(true);
        return f.get(GBSDKManager.getInstance());
    }
}
