/*
 * Gathers the UI and backend steps that the centre tests chain together: open the demo activity
 * and wait for the SDK config, create or log in an account, background and resume the game so the
 * float button can be found, tap it to reach the self centre, then find and click grid cells and
 * check toasts. Float windows are read from the Robolectric window-manager shadow, so each lookup
 * sees the windows added at that moment. Touch and click helpers call SdkTestBase.idle after each
 * event so the next lookup sees its result. The usual order is openDemo, a login step, openCentre,
 * then cell or clickCell.
 */
package com.privoto.plugin;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps shared by the float-button and self-centre tests: accounts made through the backend,
 * the demo screen kept with its lifecycle, the float windows and the centre's grid.
 */
final class CentreSteps {

    /**
     * Typed as the code that must be refused; codeRefusedThenAccepted expects the error toast
     * after submitting it.
     */
    static final String WRONG_CODE = "000000";

    /**
     * Static steps only; never instantiated.
     */
    private CentreSteps() {
    }

    /** The demo screen with its controller, so a test can stop and resume it as the system would. */
    static ActivityController<MainActivity> openDemo() {
        // setup() runs create, start and resume; the controller is returned rather than the
        // activity so later steps can drive pause, stop and restart themselves.
        ActivityController<MainActivity> demo = Robolectric.buildActivity(MainActivity.class).setup();
        // The config counts as loaded once the cache holds an HTML link, so every later step
        // starts from a configured SDK.
        SdkTestBase.waitUntil("sdk config", () -> Cache.getInstance().getHtmlLink() != null);
        return demo;
    }

    /** Registers a fresh account bound to a fresh phone, as the phone-register screens would. */
    static String registerPhoneAccount(String password) {
        // The new phone number is also the account name handed back to the caller for logIn.
        String phone = SdkTestBase.newPhone();
        SdkTestBase.createAccount(phone, password);
        return phone;
    }

    /** Logs in through the screens and answers the real-name prompt a new account gets with "cancel". */
    static void logIn(MainActivity main, String name, String password) {
        SdkTestBase.loginThroughScreens(main, name, password);
        // The step waits for a dialog holding the cancel view, then clicks that view inside the
        // same dialog.
        SdkTestBase.waitUntil("real-name prompt", () -> SdkTestBase.dialogWith(R.id.ixrevan_cancel) != null);
        SdkTestBase.dialogWith(R.id.ixrevan_cancel).findViewById(R.id.ixrevan_cancel).performClick();
    }

    /** Tourist login from the demo's login button, then "以后再说" on the bind prompt. */
    static void touristLogIn(MainActivity main) {
        LoginActivity login = SdkTestBase.openLogin(main);
        login.findViewById(R.id.lb_login_tourist).performClick();
        // The launch ad has to be passed before the bind prompt can be waited for.
        SdkTestBase.passLaunchAd(login);
        SdkTestBase.waitUntil("bind prompt", () -> login.findViewById(R.id.ixrevan_tv_notbindphone) != null);
        login.findViewById(R.id.ixrevan_tv_notbindphone).performClick();
    }

    /** After a login: the game comes back, its float button shows, and a tap on it opens the centre. */
    static MySelfCenterActivity openCentre(ActivityController<MainActivity> demo) {
        // The unread coupon summary window marks the end of the login's follow-up work; the float
        // button is looked up only after it appears.
        SdkTestBase.waitUntil("unread summary", () -> windowShowing("您有2张新抵扣券") != null);
        // The float button is only looked for once the game is back in front; before this,
        // floatButton may return null and the assert fails.
        backgroundAndReturn(demo);
        View button = floatButton();
        assertNotNull("no float button", button);
        tap(button);
        // The tap must start the self centre from the demo activity; startNext returns that
        // started screen.
        return SdkTestBase.startNext(demo.get(), MySelfCenterActivity.class);
    }

    /** The decoded reply of an account login, as the client reads it. */
    static String loginAnswer(String name, String password) {
        // The password is sent as its MD5 hash in a hand-built JSON body, and the encrypted reply
        // is decoded with the client's AES helper before being returned as text.
        return AESUtilClient.decode(SdkTestBase.backendPost("/po/api/sdk/login/accountLogin/8",
                "{\"login_name\":\"" + name + "\",\"login_pwd\":\"" + Md5Util.md5(password) + "\"}"));
    }

    /** The game's screen goes to the background and comes back, as when another app is shown. */
    static void backgroundAndReturn(ActivityController<MainActivity> demo) {
        // Pause then stop, then restart, start and resume, the order the system uses, so each of
        // the activity's lifecycle callbacks runs once; idle afterwards lets work posted by them
        // finish.
        demo.pause().stop();
        demo.restart().start().resume();
        SdkTestBase.idle();
    }

    // ------------------------------------------------------------------ float windows

    static List<View> windows() {
        // Every view added through the application's window manager, read from its Robolectric
        // shadow and copied into a new list, so callers loop over a snapshot.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract((WindowManagerImpl) wm);
        return new ArrayList<>(shadow.getViews());
    }

    /** The float button's window: one image in a bare layout, added by FloatViewImpl. */
    static View floatButton() {
        // The first window that is a LinearLayout with exactly one ImageView child counts as the
        // float button; null when no window matches.
        for (View v : windows()) {
            if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() == 1
                    && ((LinearLayout) v).getChildAt(0) instanceof ImageView) {
                return v;
            }
        }
        return null;
    }

    /**
     * Searches every window's tree and returns the first matching view itself, not its window;
     * null if no window shows the text.
     */
    static View windowShowing(String text) {
        for (View v : windows()) {
            View found = SdkTestBase.findByText(v, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Builds one event whose down time and event time are both now, with coordinates relative to
     * the view, dispatches it straight to the view, recycles it, then idles so work posted by the
     * touch runs.
     */
    static void touch(View window, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
        SdkTestBase.idle();
    }

    /** A tap on the float button. */
    static void tap(View button) {
        // Down then up at the same point with no move between, so the view receives a tap rather
        // than a drag.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
    }

    // ------------------------------------------------------------------ screens

    /** The grid cell (self centre, settings) showing this text, scrolling the grid to it if needed. */
    static View cell(Activity activity, String text) {
        // Idle first so the grid has laid out its current children before the search.
        SdkTestBase.idle();
        GridView grid = activity.findViewById(R.id.gridView);
        assertNotNull("no grid on screen", grid);
        // Runs getCount()+1 passes: each searches the drawn children, then selects item i to bring
        // it on screen; the last pass only searches. With 6 items: search, select 0, search,
        // select 1, … select 5, search.
        for (int i = 0; i <= grid.getCount(); i++) {
            View label = SdkTestBase.findByText(grid, text);
            if (label != null) {
                View cell = label;
                // Climbs from the label to the grid's direct child, the cell view whose position
                // the grid can report.
                while (cell.getParent() != grid) {
                    cell = (View) cell.getParent();
                }
                return cell;
            }
            if (i < grid.getCount()) {
                grid.setSelection(i);
                // Fifty milliseconds of scheduler time let the selection scroll before the next
                // search.
                SdkTestBase.advance(50);
            }
        }
        // No item showed the text after every position was selected.
        return null;
    }

    /** Clicks the grid cell that shows this text. */
    static void clickCell(Activity activity, String text) {
        View cell = cell(activity, text);
        assertNotNull("no cell " + text, cell);
        GridView grid = activity.findViewById(R.id.gridView);
        // performItemClick is given the cell's adapter position and item id, the values a real
        // click would pass to the item listener.
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        SdkTestBase.idle();
    }

    /** Waits for a toast with exactly this text, then forgets the toasts shown so far. */
    static void toast(String text) {
        // The message includes the latest toast text so a timeout shows what appeared instead;
        // String.valueOf turns a missing toast into text that cannot equal a real message.
        SdkTestBase.waitUntil("toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Forgetting the toasts keeps a later toast() call from being satisfied by this same
        // toast.
        ShadowToast.reset();
    }

    /** Sends the code, is refused a wrong one, then submits the one the phone got. */
    static void codeRefusedThenAccepted(Activity screen, int codeField, String phone) {
        // Each click is followed by a toast check; the wrong code must draw the error toast before
        // the real code from smsCode is typed into the same field and submitted.
        SdkTestBase.click(screen, R.id.ixrevan_tv_getnum);
        toast("验证码已发送");
        SdkTestBase.type(screen, codeField, WRONG_CODE);
        SdkTestBase.click(screen, R.id.lb_bindphone_next);
        toast("验证码错误");
        SdkTestBase.type(screen, codeField, SdkTestBase.smsCode(phone));
        // No result is awaited after this last submit; the caller checks what follows.
        SdkTestBase.click(screen, R.id.lb_bindphone_next);
    }

    /**
     * Searches only the activity's content view, so dialogs and float windows are not seen.
     */
    static boolean shows(Activity activity, String text) {
        return SdkTestBase.findByText(SdkTestBase.content(activity), text) != null;
    }
}
