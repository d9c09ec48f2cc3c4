/*
 * Exercises the floating button that the SDK lays over the game after login, driving the demo
 * MainActivity through Robolectric and finding windows by their text. Each test opens the demo,
 * registers and logs in a fresh phone account, and then waits for the "您有2张新抵扣券" window, which
 * marks that login has finished and the button's message menu is up. The tests then tap, drag,
 * pause or resume, and check which windows stay, which go, and which activity starts next. Shared
 * steps come from CentreSteps and SdkTestBase; dragToHideZone is the only helper kept in this
 * file.
 */
package com.privoto.plugin;

import static com.privoto.plugin.CentreSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.privoto.plugin.ui.MySelfCenterActivity;
import com.privoto.plugin.ui.PayCardActivity;
import com.privoto.plugin.ui.WebKefuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The float button over the game, its hide pop window, its message menu and the centre's items. */
public class FloatViewTest extends SdkTestBase {

    /**
     * Covers the whole path. Stopping the game removes the button, restarting brings it back, and
     * a tap starts MySelfCenterActivity, with the button gone while the centre is in front. The
     * centre then shows the bound account and the same two coupons as the summary.
     */
    @Test
    public void demoLifecycleShowsAndRemovesTheFloatButtonWhichOpensTheCentre() {
        ActivityController<MainActivity> demo = openDemo();
        MainActivity main = demo.get();
        String phone = registerPhoneAccount("pw1234");
        logIn(main, phone, "pw1234");
        // Waiting here first ensures the login has finished and the unread counts have arrived
        // before the button is checked.
        waitUntil("unread summary", () -> windowShowing("您有2张新抵扣券") != null);

        // Pause and then stop is the order an activity goes through when the game moves to the
        // background, and the button must already be gone after stop.
        demo.pause().stop();
        assertNull(floatButton());
        demo.restart().start().resume();
        // Runs the posted main-looper work, so that the button added again on resume is in place
        // before it is looked up.
        idle();
        View button = floatButton();
        assertNotNull(button);

        tap(button);
        MySelfCenterActivity centre = startNext(main, MySelfCenterActivity.class);
        assertNull(floatButton());
        assertEquals("bind", centre.getIntent().getStringExtra("isbind"));
        assertTrue(shows(centre, "账号：" + phone));
        View coupons = cell(centre, "抵扣券");
        // "剩余2张" agrees with the two new coupons that the summary window at the start of the test
        // announced.
        assertEquals("剩余2张", ((TextView) coupons.findViewById(R.id.gridView_remark)).getText().toString());
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.gridView_red_dot).getVisibility());
        assertEquals(View.VISIBLE, cell(centre, "礼包").findViewById(R.id.gridView_red_dot).getVisibility());
        for (String item : new String[]{"设置", "客服", "公告"}) {
            assertNotNull(item, cell(centre, item));
        }
    }

    /**
     * A second showMsgFLoatView call while the menu is open brings up the newer "您有3张新抵扣券" text.
     * Clicking the view that holds it closes it and opens PayCardActivity, where the coupon is
     * listed.
     */
    @Test
    public void messageMenuFromTheUnreadSummaryOpensTheCoupons() {
        ActivityController<MainActivity> demo = openDemo();
        MainActivity main = demo.get();
        logIn(main, registerPhoneAccount("pw1234"), "pw1234");

        waitUntil("message menu", () -> windowShowing("您有2张新抵扣券") != null);
        GBSDKManager.getInstance().showMsgFLoatView(60000, "您有3张新抵扣券"); // a second notice while it shows
        ((View) windowShowing("您有3张新抵扣券").getParent()).performClick();
        idle();

        assertNull(windowShowing("您有3张新抵扣券"));
        PayCardActivity cards = startNext(main, PayCardActivity.class);
        waitUntil("coupon list", () -> shows(cards, "新人5元抵扣券"));
    }

    /**
     * A tap on the button while the message is shown must close the message as well as start the
     * centre. Otherwise the message window would stay over the centre.
     */
    @Test
    public void tapWhileTheMessageShowsClosesItAndOpensTheCentre() {
        ActivityController<MainActivity> demo = openDemo();
        logIn(demo.get(), registerPhoneAccount("pw1234"), "pw1234");
        waitUntil("message menu", () -> windowShowing("您有2张新抵扣券") != null);

        tap(floatButton());
        idle();

        assertNull(windowShowing("您有2张新抵扣券"));
        startNext(demo.get(), MySelfCenterActivity.class);
    }

    /**
     * Dragging the button into the hide zone removes it and asks "是否隐藏浮点". Cancelling restores the
     * button, while confirming keeps it hidden and closes the question.
     */
    @Test
    public void hidingThroughThePopWindowAsksFirstAndHoldsWhileTheGameResumes() {
        ActivityController<MainActivity> demo = openDemo();
        logIn(demo.get(), registerPhoneAccount("pw1234"), "pw1234");
        waitUntil("unread summary", () -> windowShowing("您有2张新抵扣券") != null);
        backgroundAndReturn(demo);

        dragToHideZone(floatButton());
        assertNull(floatButton());
        assertNotNull(windowShowing("是否隐藏浮点"));
        // A pause followed by a resume must neither close the question nor bring the button back
        // while the question is open.
        demo.pause().resume(); // e.g. a system dialog over the game
        idle();
        assertNotNull("the question stays while the game resumes", windowShowing("是否隐藏浮点"));
        assertNull(floatButton());

        windowShowing("取消隐藏").performClick();
        idle();
        assertNull(windowShowing("是否隐藏浮点"));
        assertNotNull(floatButton());

        dragToHideZone(floatButton());
        windowShowing("确认隐藏").performClick();
        idle();
        assertNull(windowShowing("是否隐藏浮点"));
        assertNull(floatButton());
    }

    @Test
    public void webItemsOpenTheirPages() {
        ActivityController<MainActivity> demo = openDemo();
        logIn(demo.get(), registerPhoneAccount("pw1234"), "pw1234");
        MySelfCenterActivity centre = openCentre(demo);

        clickCell(centre, "公告");
        assertTrue(shows(centre, "公告"));
        String url = ((WebView) centre.findViewById(R.id.lb_content_wv)).getUrl();
        // Only the prefix is checked, because the value after "random=" differs on every load.
        assertTrue(url, url.startsWith(BACKEND + "/stub/page/notice?modality=0&random="));
        // Another site opens outside the page's bridge; a QQ link opens the chat, or nothing without QQ.
        WebView page = centre.findViewById(R.id.lb_content_wv);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/ad");
        assertEquals("https://elsewhere.example/ad", shadowOf(centre).getNextStartedActivity().getDataString());
        assertEquals(url, page.getUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tencent://message/?uin=12345");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", shadowOf(centre).getNextStartedActivity().getDataString());
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves. Passing this call shows that the QQ link is handled when no
        // chat app is installed. The flag is then turned off, so that later starts in the test are
        // not affected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tencent://message/?uin=12345");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Back leaves the notice page for the item grid, so the "客服" cell can be clicked on the
        // same centre.
        centre.onBackPressed();
        clickCell(centre, "客服");
        assertTrue(centre.isFinishing());
        WebKefuActivity kefu = startNext(demo.get(), WebKefuActivity.class);
        assertTrue(shows(kefu, "客服"));
        assertTrue(kefu.getIntent().getStringExtra("targetUrl").startsWith("https://ykf-webchat.7moor.com/wapchat.html"));
    }

    /** Drags the button onto the "拖入此处隐藏浮点" zone that appears while it moves, and lets go. */
    private static void dragToHideZone(View button) {
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // The first move is what starts the drag and makes the zone window appear. Looking up the
        // zone before it would find nothing.
        touch(button, MotionEvent.ACTION_MOVE, 100, 100);
        View zone = windowShowing("拖入此处隐藏浮点");
        assertNotNull(zone);
        // The zone's position comes from its root window's layout params. The finger is placed 5
        // and 10 pixels inside that origin so that it lands within the zone.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) zone.getRootView().getLayoutParams();
        touch(button, MotionEvent.ACTION_MOVE, at.x + 5, at.y + 10);
        touch(button, MotionEvent.ACTION_UP, at.x + 5, at.y + 10);
        // Releasing the button also closes the zone window.
        assertNull(windowShowing("拖入此处隐藏浮点"));
    }
}
