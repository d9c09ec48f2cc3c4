/*
 * Gives every SDK test a fresh app process and the means to drive it. The static block reuses or
 * starts the backend stub, whose address every request helper uses, and newProcess and endProcess
 * reset the SDK's and the channel layer's statics by reflection around each test. Because replies
 * arrive on real threads while the main looper only moves when told to, waitUntil and
 * clockAheadUntil alternate between advancing the looper's clock and short real sleeps until a
 * condition holds. Screen helpers sit on top of these, in the order tests usually call them:
 * startDemo, openLogin or submitLogin (through formReady), then passLaunchAd.
 */
package com.privoto.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavo.sdk.DouyinManager;
import com.belsavo.sdk.XQApplication;
import com.belsavo.sdk.XQSDK;
import com.belsavo.sdk.listener.IXQSDKListener;
import com.belsavo.sdk.plugin.XQData;
import com.belsavo.sdk.plugin.XQPay;
import com.belsavo.sdk.plugin.XQUser;
import com.belsavo.sdk.plugin.XQVersion;
import com.belsavo.sdk.utils.PluginFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.component.FloatViewImpl;
import com.privoto.plugin.http.Configs;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.library.api.IGBSDKListener;
import com.privoto.plugin.library.bean.LoginResult;
import com.privoto.plugin.library.bean.Response;
import com.privoto.plugin.library.internal.DLPluginManager;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.ui.PayActivity;
import com.privoto.plugin.ui.weixin.WeixinPayManager;
import com.privoto.plugin.ui.weixin.WeixinWapActivity;
import com.privoto.plugin.utils.Md5Util;
import com.privoto.plugin.utils.SharedPref;
import com.privoto.plugin.utils.db.impl.UserLoginInfodao;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Shared by the tests: starts the backend stand-in once per JVM, points the SDK at it before
 * Configs loads, and drives the paused main looper while the SDK's requests run on real threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The backend's base URL, which every request helper puts in front of its path.
     */
    protected static final String BACKEND;
    /**
     * Starts from a time-based value below 100000, so separate JVM runs seldom begin with the same
     * phone numbers; newPhone advances it.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

    static {
        // System properties belong to the whole JVM, while this block runs each time the class is
        // loaded. The first run stores the address, and any later load reuses that backend instead
        // of starting another. If the property was set from outside, no backend is started here.
        String address = System.getProperty("ixrevan.http.address");
        if (address == null) {
            // Port 0 is passed to start, and the address the stub reports is what gets stored.
            address = BackendStub.start(0).address();
            System.setProperty("ixrevan.http.address", address);
        }
        BACKEND = address;
    }

    /**
     * Each test runs the app as a new process after a new install would: Robolectric gives every
     * test a new application and data dir, but one sandbox keeps the app's statics, which still
     * hold the last test's user, saved accounts and settings (through singletons bound to its
     * context) and flags. Reset here, after the application was created and before the test's
     * own first use, so a late reply of the last test cannot bind them to its context again.
     */
    @Before
    public void newProcess() {
        // This runs before the manager's instance field is cleared, while getInstance still
        // returns the previous test's manager, which owns the timer.
        GBSDKManager.getInstance().cancelPopBindPhoneTip(); // its timer thread would outlive the process
        statics(GBSDKManager.class, "instance", null, "listeners", null);
        statics(Cache.class, "cache", null);
        // SP_NAME is set back to "config" rather than to null, unlike the instance fields around
        // it.
        statics(SharedPref.class, "instance", null, "SP_NAME", "config");
        statics(UserLoginInfodao.class, "userlogininfodao", null);
        statics(GetDataImpl.class, "instance", null);
        statics(DLPluginManager.class, "sInstance", null);
        statics(Configs.class, "isFirstLogin", true);
        statics(DialogUtil.class, "ISSHOW", false);
        statics(FloatViewImpl.class, "instance", null, "isShow", false, "mFloatLayout", null, "menuFloatlayout", null,
                "popWindow", null, "floatHidePlace", null);
        statics(LoginActivity.class, "flag", 0, "auth", -1);
        statics(PayActivity.class, "payFlag", -1, "payRecordFlag", false);
        statics(WeixinPayManager.class, "instance", null, "flag", false, "mWeixinCallBack", null,
                "payId", null, "payType", null, "money", null);
        statics(WeixinWapActivity.class, "mWeixinCallBack", null);
        statics(DouyinManager.class, "isEnable", false, "isKwEnable", false, "isTXEnable", false);
    }

    /** The channel layer's statics are set up while the application is created, before @Before: reset as the process ends. */
    @After
    public void endProcess() {
        // Each of these channel classes keeps its singleton in a field named instance; clearing
        // them means the next test does not find objects built for the previous application.
        for (Class<?> type : new Class<?>[] {XQSDK.class, XQUser.class, XQPay.class, XQData.class, XQVersion.class, PluginFactory.class}) {
            statics(type, "instance", null);
        }
        // The activity stack gets a new, empty Stack rather than null.
        statics(XQApplication.class, "stack", new Stack<Activity>());
        // Destroying the image loader's singleton lets the next test's application initialise it
        // again.
        ImageLoader.getInstance().destroy();
    }

    /** Sets static fields of a type: name, value, name, value... */
    private static void statics(Class<?> type, Object... namesAndValues) {
        // Reads the array two at a time. An odd count throws ArrayIndexOutOfBoundsException at the
        // last name, and a name that is not a String throws ClassCastException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            ReflectionHelpers.setStaticField(type, (String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    /** A GET on the backend stand-in's test-only paths, e.g. "/stub/sms?phone=...". */
    protected static String backendGet(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + path).openConnection();
            // Any status other than 200 returns null; smsCode turns that into an assertion
            // failure, and count into a NumberFormatException.
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                // Trimming drops a trailing newline, so codes and counts compare and parse as bare
                // values.
                return out.toString(StandardCharsets.UTF_8).trim();
            }
        } catch (Exception e) {
            // Network and I/O errors become AssertionError, so the test fails without having to
            // declare checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** A POST of this JSON to the backend stand-in, as the client sends it; the reply body. */
    protected static String backendPost(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // The body has to be written before getResponseCode, which sends the request and waits
            // for the reply.
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                // fail throws AssertionError, which is an Error and not an Exception, so the catch
                // below does not swallow it.
                fail(path + " answered " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** How many requests the backend stand-in has had on this path. */
    protected static int count(String path) {
        // The stub answers with a bare number of requests.
        return Integer.parseInt(backendGet("/stub/log?path=" + path));
    }

    /** A mobile number no other test uses. */
    protected static String newPhone() {
        // 7919 is prime and shares no factor with 100000000, so different counter values below
        // that modulus give different 8-digit tails. For example, counter 12346 gives 12346 * 7919
        // = 97767974, which is "13797767974". The int product stays in range while the counter is
        // below about 271000.
        return String.format("137%08d", SEQ.incrementAndGet() * 7919 % 100000000);
    }

    /** The SMS code the backend sent to this phone. */
    protected static String smsCode(String phone) {
        String code = backendGet("/stub/sms?phone=" + phone);
        assertNotNull("no sms code for " + phone, code);
        return code;
    }

    /**
     * Creates an account on the backend as the phone register does (send code, check code,
     * smsLogin with the password) and returns the reply's login_info.
     */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> createAccount(String phone, String password) {
        try {
            GetDataImpl api = GetDataImpl.getInstance(RuntimeEnvironment.getApplication());
            // The reply to the code request is not checked; smsCode fails the test if the stub
            // holds no code for the phone.
            api.getPhoneCode(new JSONObject().put("phone", phone).toString());
            api.confirmPhoneCode(new JSONObject().put("phone", phone).put("code", smsCode(phone)).toString());
            // The password goes as its MD5, as the client sends it, so a later login with
            // Md5Util.md5 of the same text matches.
            Map<String, Object> reply = api.smsLogin(new JSONObject().put("login_name", phone)
                    .put("login_pwd", Md5Util.md5(password)).toString());
            // Any code other than "0" fails the test here. The casts below assume that data holds
            // a login_info map.
            assertEquals("0", String.valueOf(reply.get("code")));
            return (Map<String, Object>) ((Map<String, Object>) reply.get("data")).get("login_info");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs only the main-looper work that is due now, without moving its clock.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run on, firing the main looper's delayed work (countdowns, timers). */
    protected static void advance(long millis) {
        // This moves the looper's clock, not real time; work that other threads post after it
        // returns waits for the next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, with its clock keeping pace with real time, until the condition
     * holds (replies arrive on real threads; delayed posts and countdowns fire as they would).
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Allows 15 seconds of real time. Each turn moves the app clock 20 ms and sleeps 20 ms, so
        // app time stays close to real time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            advance(20);
            // The condition is checked only after the first advance, so work already queued on the
            // looper runs before the first look.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Like waitUntil, but the condition is checked first and the app's clock runs the given step
     * ahead per step of real time, for waits the app measures in tens of seconds.
     */
    protected static void clockAheadUntil(String what, long timeoutMillis, long stepMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // For example, a step of 1000 ms with the 20 ms sleep runs the app clock up to about 50
        // times faster than real time.
        while (!condition.getAsBoolean()) {
            // With a zero or negative timeout the condition still gets one check before the test
            // fails.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            advance(stepMillis);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds and starts the activity that the SDK asked the given one to start. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each start can be taken only
        // once. The application is asked first, then the activity that started it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        // A start of some other activity fails the test instead of building an activity of the
        // wrong type.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next);
        // setup takes the activity through create, start, resume and visible, so its views can be
        // found straight away.
        return controller.setup().get();
    }

    /** Opens the demo screen and waits for the SDK's config, as the app does at start. */
    protected static MainActivity startDemo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-null HTML link in Cache marks the config reply as handled.
        waitUntil("sdk config", () -> Cache.getInstance().getHtmlLink() != null);
        return main;
    }

    /** Opens the login screen through the demo's login button, as {@link #formReady} leaves it, and accepts the user agreement. */
    protected static LoginActivity openLogin(MainActivity main) {
        ((Button) main.findViewById(R.id.login)).performClick();
        // formReady returns only once the form shows, even if a saved account started an
        // auto-login first.
        LoginActivity login = formReady(startNext(main, LoginActivity.class));
        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        return login;
    }

    /**
     * Waits until the login screen's saved-account lookup has settled; an auto-login with a saved
     * account is cancelled as the user would, with its close icon.
     */
    protected static LoginActivity formReady(LoginActivity login) {
        // Either outcome ends the wait: the form itself, or the auto-login toast that a saved
        // account brings up.
        waitUntil("login form or auto-login", () -> LoginFlows.formShown(login) || LoginFlows.autoLoginToast() != null);
        if (!LoginFlows.formShown(login)) {
            LoginFlows.autoLoginToast().findViewById(R.id.ixrevan_logintoast_cancle).performClick();
            // the user takes a moment before typing, so the cancelled login's timer has run out
            advance(3000);
        }
        return login;
    }

    /**
     * Logs in through the demo's login button and the real login screen, accepting the user
     * agreement, and waits until the launch ad's countdown hands the user to the game.
     */
    protected static LoginActivity loginThroughScreens(MainActivity main, String name, String password) {
        LoginActivity login = submitLogin(main, name, password);
        passLaunchAd(login);
        return login;
    }

    /** Opens the login screen as {@link #openLogin} does, types the name and password and taps login. */
    protected static LoginActivity submitLogin(MainActivity main, String name, String password) {
        LoginActivity login = openLogin(main);
        type(login, R.id.lb_account_et, name);
        type(login, R.id.lb_password_et, password);
        login.findViewById(R.id.lb_login_tv).performClick();
        return login;
    }

    /** Waits for the launch ad and lets its countdown hand the user on. */
    protected static void passLaunchAd(LoginActivity login) {
        waitUntil("launch ad", () -> login.findViewById(R.id.guibeitime_close) != null);
        // Moves the app clock 4000 ms, which the tests rely on being long enough for the ad's
        // countdown to run out once its close view has appeared.
        advance(4000);
    }

    /**
     * setText skips focus and the keyboard but still fires the field's text watchers.
     */
    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // idle runs the work the click posted to the main looper before returning.
        idle();
    }

    /** The latest dialog, while it shows and holds a view with this id. */
    protected static Dialog dialogWith(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown, when the latest one is dismissed, or when it
        // lacks the view, so callers can wait for a non-null result.
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    /** The first view in the tree showing exactly this text. */
    protected static View findByText(View root, String text) {
        // Searches depth-first, testing a node before its children and the children left to right.
        // The whole text must match, not just part of it.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Scrolls a paging list to its end while its next page request fails, then once more: the
     * failure has to end the list's loading, so the second scroll loads the page with this text.
     */
    protected static void pagesOnAfterAFailure(Activity screen, int listId, String path, String nextPageText) {
        ListView list = screen.findViewById(listId);
        // The count taken beforehand lets the test check that exactly one request failed.
        int requests = count(path);
        backendGet("/stub/fail?path=" + path);
        // Clears earlier toasts so that an old failure toast cannot end the wait.
        ShadowToast.reset();
        list.smoothScrollToPosition(list.getCount() - 1);
        waitUntil("the failed page", () -> "网络请求失败请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(requests + 1, count(path));
        // No footer left means the list left its loading state after the failure.
        assertEquals("loading footer", 0, list.getFooterViewsCount());

        // Going back to the top and letting 100 ms of app time pass makes the next scroll to the
        // end count as a new one.
        list.setSelection(0);
        advance(100);
        list.smoothScrollToPosition(list.getCount() - 1);
        waitUntil("the next page", () -> {
            // getView with a null convert view builds every row anew, so the text is searched in
            // fresh rows rather than in the ones on screen.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (findByText(list.getAdapter().getView(i, null, list), nextPageText) != null) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Whether a log line under this tag holds the text. */
    protected static boolean logged(String tag, String text) {
        // This is a substring match against the message of every log line recorded under the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The decor view is the window's root, so a search from it covers the whole window.
     */
    protected static View content(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** A game listener of the SDK that keeps every login and pay result it is given. */
    public static final class Recorder implements IGBSDKListener {
        /**
         * These lists grow for the whole test; nothing here clears them.
         */
        public final List<LoginResult> logins = new ArrayList<>();
        public final List<Response> pays = new ArrayList<>();

        /**
         * Only login and pay results are kept; the other callbacks do nothing.
         */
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
            pays.add(response);
        }

        public LoginResult last() {
            // Returns null until the first login result, which the tests' waitUntil conditions
            // rely on.
            return logins.isEmpty() ? null : logins.get(logins.size() - 1);
        }
    }

    /** A game's listener of the channel layer: records what reaches it. */
    public static final class ChannelRecorder implements IXQSDKListener {
        /**
         * The channel layer's own LoginResult and Response types are named in full because the
         * SDK's classes of the same names are imported.
         */
        public final List<com.belsavo.sdk.bean.LoginResult> logins = new ArrayList<>();
        public final List<com.belsavo.sdk.bean.Response> pays = new ArrayList<>();
        public final List<com.belsavo.sdk.bean.Response> logouts = new ArrayList<>();
        public final List<com.belsavo.sdk.bean.Response> exits = new ArrayList<>();

        @Override
        public void onLoginResult(com.belsavo.sdk.bean.LoginResult result) {
            logins.add(result);
        }

        @Override
        public void onLogout(com.belsavo.sdk.bean.Response response) {
            logouts.add(response);
        }

        @Override
        public void onExit(com.belsavo.sdk.bean.Response response) {
            exits.add(response);
        }

        @Override
        public void onPayResult(com.belsavo.sdk.bean.Response response) {
            pays.add(response);
        }

        /**
         * Generic results are ignored; only logins, logouts, exits and pays are recorded.
         */
        @Override
        public void onResult(com.belsavo.sdk.bean.Response response) {
        }
    }
}
