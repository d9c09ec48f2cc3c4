package com.privoto.plugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.ui.MySelfCenterActivity;
import com.privoto.plugin.utils.AESUtilClient;
import com.privoto.plugin.utils.Md5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;


/**
 * Steps shared by the float-button and self-centre tests: accounts made through the backend,
 * the demo screen kept with its lifecycle, the float windows and the centre's grid.
 */
final class CentreSteps {

    private static final Random RANDOM = new Random();

    private CentreSteps() {
    }

    /** The demo screen with its controller, so a test can stop and resume it as the system would. */
    static ActivityController<MainActivity> openDemo() {
        ActivityController<MainActivity> demo = Robolectric.buildActivity(MainActivity.class).setup();
        SdkTestBase.waitUntil("sdk config", () -> Cache.getInstance().getHtmlLink() != null);
        return demo;
    }

    static String newPhone() {
        return "137" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Registers a fresh account bound to a fresh phone, as the phone-register screens would. */
    static String registerPhoneAccount(String password) {
        String phone = newPhone();
        post("/po/api/sdk/mobile/sendCode", "{\"phone\":\"" + phone + "\"}");
        String code = smsCode(phone);
        post("/po/api/sdk/mobile/yzCode", "{\"phone\":\"" + phone + "\",\"code\":\"" + code + "\"}");
        post("/po/api/sdk/login/smsLogin/8", "{\"login_name\":\"" + phone + "\",\"login_pwd\":\"" + Md5Util.md5(password) + "\"}");
        return phone;
    }

    static String smsCode(String phone) {
        String code = SdkTestBase.backendGet("/stub/sms?phone=" + phone);
        assertNotNull("no sms code sent to " + phone, code);
        return code;
    }

    /** Logs in through the screens and answers the real-name prompt a new account gets with "cancel". */
    static void logIn(MainActivity main, String name, String password) {
        SdkTestBase.loginThroughScreens(main, name, password);
        SdkTestBase.waitUntil("real-name prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ixrevan_cancel) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ixrevan_cancel).performClick();
    }

    /** Tourist login from the demo's login button, then "以后再说" on the bind prompt. */
    static void touristLogIn(MainActivity main) {
        LoginActivity login = SdkTestBase.openLogin(main);
        login.findViewById(R.id.lb_login_tourist).performClick();
        SdkTestBase.waitUntil("launch ad", () -> login.findViewById(R.id.guibeitime_close) != null);
        SdkTestBase.advance(4000);
        SdkTestBase.waitUntil("bind prompt", () -> login.findViewById(R.id.ixrevan_tv_notbindphone) != null);
        login.findViewById(R.id.ixrevan_tv_notbindphone).performClick();
    }

    /** After a login: the game comes back, its float button shows, and a tap on it opens the centre. */
    static MySelfCenterActivity openCentre(ActivityController<MainActivity> demo) {
        SdkTestBase.waitUntil("unread summary", () -> windowShowing("您有2张新抵扣券") != null);
        backgroundAndReturn(demo);
        View button = floatButton();
        assertNotNull("no float button", button);
        tap(button);
        return SdkTestBase.startNext(demo.get(), MySelfCenterActivity.class);
    }

    /** The decoded reply of an account login, as the client reads it. */
    static String loginAnswer(String name, String password) {
        return AESUtilClient.decode(post("/po/api/sdk/login/accountLogin/8",
                "{\"login_name\":\"" + name + "\",\"login_pwd\":\"" + Md5Util.md5(password) + "\"}"));
    }

    /** The game's screen goes to the background and comes back, as when another app is shown. */
    static void backgroundAndReturn(ActivityController<MainActivity> demo) {
        demo.pause().stop();
        demo.restart().start().resume();
        SdkTestBase.idle();
    }

    static String post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SdkTestBase.BACKEND + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                fail(path + " answered " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ float windows

    static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract((WindowManagerImpl) wm);
        return new ArrayList<>(shadow.getViews());
    }

    /** The float button's window: one image in a bare layout, added by FloatViewImpl. */
    static View floatButton() {
        for (View v : windows()) {
            if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() == 1
                    && ((LinearLayout) v).getChildAt(0) instanceof ImageView) {
                return v;
            }
        }
        return null;
    }

    static View windowShowing(String text) {
        for (View v : windows()) {
            View found = SdkTestBase.findByText(v, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void touch(View window, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
        SdkTestBase.idle();
    }

    /** A tap on the float button. */
    static void tap(View button) {
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
    }

    // ------------------------------------------------------------------ screens

    /** The grid cell (self centre, settings) showing this text, scrolling the grid to it if needed. */
    static View cell(Activity activity, String text) {
        SdkTestBase.idle();
        GridView grid = activity.findViewById(R.id.gridView);
        assertNotNull("no grid on screen", grid);
        for (int i = 0; i <= grid.getCount(); i++) {
            View label = SdkTestBase.findByText(grid, text);
            if (label != null) {
                View cell = label;
                while (cell.getParent() != grid) {
                    cell = (View) cell.getParent();
                }
                return cell;
            }
            if (i < grid.getCount()) {
                grid.setSelection(i);
                SdkTestBase.advance(50);
            }
        }
        return null;
    }

    /** Clicks the grid cell that shows this text. */
    static void clickCell(Activity activity, String text) {
        View cell = cell(activity, text);
        assertNotNull("no cell " + text, cell);
        GridView grid = activity.findViewById(R.id.gridView);
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        SdkTestBase.idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        SdkTestBase.idle();
    }

    /** Waits for a toast with exactly this text, then forgets the toasts shown so far. */
    static void toast(String text) {
        SdkTestBase.waitUntil("toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
    }

    static boolean shows(Activity activity, String text) {
        return SdkTestBase.findByText(SdkTestBase.content(activity), text) != null;
    }
}
