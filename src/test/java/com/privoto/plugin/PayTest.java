/*
 * Drives the pay screens against the test backend after a demo login. These are the cashier web
 * page started by the demo's pay button, the native PayActivity with its pay types, coupons and
 * records, PayErrorActivity, and the status polling in WeixinWapActivity. openPay installs a
 * Recorder as PayActivity's only listener and waits for the pay types to load. choosePayType then
 * picks a type by its shown name. nextReply scripts the backend's replies, unlocked reads the
 * coupon grants released so far, and QUERY counts order-status requests.
 */
package com.privoto.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavo.sdk.XQSDK;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.component.LoadMoreListView;
import com.privoto.plugin.http.GetDataImpl;
import com.privoto.plugin.ui.FloatWebActivity;
import com.privoto.plugin.ui.PayActivity;
import com.privoto.plugin.ui.PayErrorActivity;
import com.privoto.plugin.ui.weixin.WeixinPayManager;
import com.privoto.plugin.ui.weixin.WeixinWapActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PayTest extends SdkTestBase {

    /**
     * The order-status path. Its count shows how many times a screen asked whether an order was
     * paid.
     */
    private static final String QUERY = "/po/api/sdk/pay/queryOfficialOrderStatus";

    @Test
    public void demoPayButtonOpensCashierWhosePaySuccessReachesGameAndTrackers() {
        // The first four config requests get "{}" as if they had failed, so the demo has to keep
        // retrying until the fifth one succeeds.
        nextReply("/po/api/sdk/deduction/getSdkConfig", 4, "{}"); // a poor network: the fifth config request gets through
        MainActivity main = startDemo();
        loginThroughScreens(main, "demo01", "demo123");
        ChannelRecorder game = new ChannelRecorder();
        // XQSDK's listener receives the pay results that the cashier page reports.
        XQSDK.getInstance().setSDKListener(game);

        ((Button) main.findViewById(R.id.pay)).performClick();
        waitUntil("cashier page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        FloatWebActivity cashier = startNext(main, FloatWebActivity.class);
        // The cashier's view wraps a platform WebView returned by getView. Robolectric's shadow
        // works on that inner view.
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView)
                cashier.findViewById(R.id.lb_content_wv)).getView();
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL carries the amount and a "simulator" flag.
        assertTrue(url, url.startsWith(BACKEND + "/stub/cashier?amount=1&simulator="));
        // A link to another site opens outside, away from the page's bridge.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/ad");
        assertEquals("https://elsewhere.example/ad", shadowOf(cashier).getNextStartedActivity().getDataString());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The page as the WebView would fetch it: the stand-in decrypts the key into the order.
        String page = backendGet(url.substring(BACKEND.length()));
        assertTrue(page, page.contains("飞羽扇") && page.contains("花无缺") && page.contains("cp_orderId_001"));
        String last = backendGet("/stub/cashier/last");
        assertTrue(last, last.contains("\"c_user_id\":\"20001\"") && last.contains("\"amount\":\"1\""));
        // The regex keeps the single digit after "simulator=". For example, "...simulator=0&..."
        // yields "0", and the backend must have recorded that same value for the order.
        assertTrue(last, last.contains("\"simulator\":\"" + url.replaceAll(".*simulator=(\\d).*", "$1") + "\""));

        FloatWebActivity.AndroidtoJs doreact = (FloatWebActivity.AndroidtoJs) shadowOf(web).getJavascriptInterface("doreact");
        // A single paySuccess call reaches the game once and reaches all three trackers, with
        // "alipay" mapped to "支付宝" in one of them.
        doreact.paySuccess("1", "alipay");
        assertEquals(1, game.pays.size());
        assertEquals(1, game.pays.get(0).getCode());
        assertEquals("1", game.pays.get(0).getPayMoney());
        assertEquals("alipay", game.pays.get(0).getPayMethod());
        assertTrue(logged("GameReportHelper(stand-in)", "channel=alipay, currency=¥, success=true, amount=1"));
        assertTrue(logged("TurboAgent(stand-in)", "onPay 1.0"));
        assertTrue(logged("ActionUtils(stand-in)", "channel=支付宝, currency=CNY, value=100"));
        // For 6.5, one tracker gets amount=6 while another gets value=650, which is the amount
        // times 100, just as 1 gave value=100.
        doreact.paySuccess("6.5", "wechat"); // an amount with a fraction reaches every tracker
        assertEquals(2, game.pays.size());
        assertTrue(logged("GameReportHelper(stand-in)", "channel=wechat, currency=¥, success=true, amount=6"));
        assertTrue(logged("ActionUtils(stand-in)", "channel=微信支付, currency=CNY, value=650"));

        // The bridge's close call finishes the cashier activity.
        doreact.closeWebview();
        assertTrue(cashier.isFinishing());
    }

    /**
     * The scripted type list starts with a show_type that this SDK does not know, which triggers
     * the upgrade toast, and the known "微信支付" type is chosen after it. Paying opens the backend
     * pay URL with ACTION_VIEW. Coming back to the game makes exactly one status query, which
     * confirms the payment, tells the game, and closes the screen.
     */
    @Test
    public void wechatH5PayIsConfirmedByOrderStatusOnReturn() {
        MainActivity main = startDemo();
        loginThroughScreens(main, "demo01", "demo123");
        Recorder game = new Recorder();
        nextReply("/po/api/sdk/pay/getPayTypeNew", 1, "{\"code\":\"0\",\"data\":[{\"code\":\"new\",\"show_type\":\"9\","
                + "\"show_name\":\"新支付\",\"objId\":\"9\"},{\"code\":\"h5_direct\",\"show_type\":\"1\",\"show_name\":\"微信支付\",\"objId\":\"1\"}]}");
        ActivityController<PayActivity> controller = openPay("1", "微信礼包", game);
        PayActivity pay = controller.get();
        assertEquals("请升级最新版本SDK", ShadowToast.getTextOfLatestToast()); // the first type is newer than this SDK
        choosePayType(pay, "微信支付");
        int queries = count(QUERY);

        shadowOf((View) pay.findViewById(R.id.ixrevan_btn_pay)).checkedPerformClick(); // a tap: only an enabled button takes it
        waitUntil("pay page opened", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent view = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String payUrl = view.getDataString();
        assertTrue(payUrl, payUrl.startsWith(BACKEND + "/stub/pay?order_id="));

        // Fetching the pay URL marks the order as paid on the backend before the screen checks its
        // status.
        backendGet(payUrl.substring(BACKEND.length())); // the user pays on the opened page
        controller.pause().resume();                     // and comes back to the game
        waitUntil("pay result", () -> !game.pays.isEmpty());
        assertEquals(1, game.pays.get(0).getCode());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // One query, made on return; none was made when the page was opened.
        assertEquals(queries + 1, count(QUERY));
        assertTrue(pay.isFinishing());
    }

    /**
     * A 10 元 order with a 5 元 coupon costs 5.0. When the payment stays unpaid, PayErrorActivity
     * shows "付款未完成". Going back from it releases the order's locked coupon, so a new order can
     * apply that coupon again.
     */
    @Test
    public void unpaidAlipayOpensPayErrorWhichUnlocksTheOrdersCoupon() {
        MainActivity main = startDemo();
        loginThroughScreens(main, "demo01", "demo123");
        PayActivity pay = openPay("10", "支付宝礼包", new Recorder()).get();
        TextView discount = pay.findViewById(R.id.ixrevan_tv_discountmoney);
        waitUntil("coupon applied", () -> "劵已抵扣5元 >".equals(discount.getText().toString()));
        assertEquals("5.0", ((TextView) pay.findViewById(R.id.ixrevan_tv_paymoney)).getText().toString());
        choosePayType(pay, "支付宝支付");
        // The count is taken before paying, so the wait below looks for exactly one newly unlocked
        // grant.
        int before = unlocked().size();

        pay.findViewById(R.id.ixrevan_btn_pay).performClick(); // the Alipay stand-in answers unpaid
        waitUntil("pay error screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PayErrorActivity error = startNext(pay, PayErrorActivity.class);
        assertNotNull(findByText(content(error), "付款未完成"));

        error.onBackPressed(); // back to the pay screen
        waitUntil("coupon unlocked", () -> unlocked().size() == before + 1);
        waitUntil("pay error closed", error::isFinishing);

        // The grant id that reached the stand-in was the locked coupon: it applies again.
        PayActivity again = openPay("10", "支付宝礼包", new Recorder()).get();
        TextView discountAgain = again.findViewById(R.id.ixrevan_tv_discountmoney);
        waitUntil("coupon usable again", () -> "劵已抵扣5元 >".equals(discountAgain.getText().toString()));
    }

    /**
     * The coupon chosen in advance is confirmed from the list without tapping a row, so 12 − 5
     * gives 7.0. Once the order has been placed, the backend offers no coupon for another 12 元
     * order.
     */
    @Test
    public void confirmingThePreChosenCouponOrdersWithIt() throws Exception {
        MainActivity main = startDemo();
        String phone = CentreSteps.registerPhoneAccount("pw1234");
        CentreSteps.logIn(main, phone, "pw1234");
        PayActivity pay = openPay("12", "预选券礼包", new Recorder()).get();
        TextView discount = pay.findViewById(R.id.ixrevan_tv_discountmoney);
        waitUntil("coupon applied", () -> "劵已抵扣5元 >".equals(discount.getText().toString()));
        discount.performClick();
        waitUntil("coupon list", () -> findByText(content(pay), "新人5元抵扣券") != null);
        pay.findViewById(R.id.ixrevan_usecardtip).performClick(); // confirmed without tapping a row
        assertEquals("7.0", ((TextView) pay.findViewById(R.id.ixrevan_tv_paymoney)).getText().toString());
        choosePayType(pay, "微信支付");

        pay.findViewById(R.id.ixrevan_btn_pay).performClick();
        waitUntil("pay page opened", () -> shadowOf(pay).peekNextStartedActivity() != null);
        // The order took the coupon: no coupon is left for another 12 元 order.
        Map<String, Object> best = GetDataImpl.getInstance(pay).getCanUseDeduction(new JSONObject()
                .put("user_id", Cache.getInstance().getCache().getUid()).put("amount", "12").toString());
        // String.valueOf turns a missing grant_id into "null", which fails this check, so only an
        // empty id passes.
        assertEquals("", String.valueOf(((Map<?, ?>) best.get("data")).get("grant_id")));
    }

    /**
     * A 20 元 coupon on a 10 元 order is capped at the order's amount: the discount reads 10元 and
     * the sum to pay is "0".
     */
    @Test
    public void couponLargerThanTheOrderCoversTheOrderOnly() {
        MainActivity main = startDemo();
        loginThroughScreens(main, "demo01", "demo123");
        nextReply("/po/api/sdk/deduction/getCanUseDeduction", 1, "{\"code\":\"0\",\"data\":{\"grant_id\":\"1\",\"off_amount\":\"20\"}}");
        PayActivity pay = openPay("10", "大额券礼包", new Recorder()).get();
        TextView discount = pay.findViewById(R.id.ixrevan_tv_discountmoney);
        waitUntil("coupon applied", () -> "劵已抵扣10元 >".equals(discount.getText().toString()));
        assertEquals("0", ((TextView) pay.findViewById(R.id.ixrevan_tv_paymoney)).getText().toString());
    }

    /**
     * Unselecting the preselected coupon changes the tip from "可抵扣5元,确认使用" to "不使用抵扣券". Confirming
     * then restores the full "10" and shows "不使用抵扣券 >".
     */
    @Test
    public void couponChooserCanDropTheAppliedCoupon() {
        MainActivity main = startDemo();
        loginThroughScreens(main, "demo01", "demo123");
        PayActivity pay = openPay("10", "抵扣券礼包", new Recorder()).get();
        TextView discount = pay.findViewById(R.id.ixrevan_tv_discountmoney);
        waitUntil("coupon applied", () -> "劵已抵扣5元 >".equals(discount.getText().toString()));

        discount.performClick();
        waitUntil("coupon list", () -> findByText(content(pay), "新人5元抵扣券") != null);
        TextView tip = pay.findViewById(R.id.ixrevan_usecardtip);
        assertEquals("可抵扣5元,确认使用", tip.getText().toString());
        View row = findByText(content(pay), "新人5元抵扣券");
        // Climbs from the text view to the list's direct child, so that the choose icon found
        // belongs to this coupon's own row.
        while (row.getParent() != pay.findViewById(R.id.ixrevan_lv_card)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.ixrevan_iv_choose).performClick(); // unselect the preselected coupon
        assertEquals("不使用抵扣券", tip.getText().toString());
        tip.performClick();

        assertEquals("不使用抵扣券 >", ((TextView) pay.findViewById(R.id.ixrevan_tv_discountmoney)).getText().toString());
        assertEquals("10", ((TextView) pay.findViewById(R.id.ixrevan_tv_paymoney)).getText().toString());
    }

    /**
     * The new order appears among the records with its amount, pay type and "等待发货" state. Once its
     * detail is opened and the list is scrolled, the recycled row view shows a later record with
     * its detail panel hidden, so the open state does not follow the view.
     */
    @Test
    public void payRecordsListTheOrderJustPlaced() {
        MainActivity main = startDemo();
        loginThroughScreens(main, "demo01", "demo123");
        // nanoTime makes the product name unique, so the row found can only be this order.
        String product = "记录礼包" + System.nanoTime();
        for (int i = 0; i < 20; i++) { // earlier orders: more than one page of records
            backendPost("/po/api/sdk/pay/sendNew", "{\"c_user_id\":\"" + Cache.getInstance().getCache().getCuid() + "\",\"amount\":\"1\"}");
        }
        PayActivity pay = openPay("1", product, new Recorder()).get();
        choosePayType(pay, "支付宝支付");
        pay.findViewById(R.id.ixrevan_btn_pay).performClick();
        waitUntil("order placed", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        pay.findViewById(R.id.ixrevan_tv_payrecord).performClick();
        waitUntil("pay records", () -> findByText(content(pay), product) != null);
        View row = findByText(content(pay), product);
        while (row.getParent() != pay.findViewById(R.id.ixrevan_lv_payrecord)) {
            row = (View) row.getParent();
        }
        assertEquals("1元", ((TextView) row.findViewById(R.id.ixrevan_tv_money)).getText().toString());
        assertEquals("支付宝", ((TextView) row.findViewById(R.id.ixrevan_pay_type)).getText().toString());
        assertEquals("等待发货", ((TextView) row.findViewById(R.id.ixrevan_cp_state)).getText().toString());

        row.findViewById(R.id.ixrevan_iv_paydetail).performClick(); // its details open
        LoadMoreListView list = pay.findViewById(R.id.ixrevan_lv_payrecord);
        // The list scrolls by one full height, so the reused row view is bound to another record.
        list.scrollListBy(list.getHeight()); // scrolled on: its row now shows a later record
        assertNull(findByText(row, product));
        assertEquals(View.GONE, row.findViewById(R.id.ixrevan_ll_paydetail).getVisibility());
    }

    /**
     * Back before paying reports code 0 with "支付取消" and finishes the screen.
     */
    @Test
    public void backBeforePayingTellsTheListenerPayWasCancelled() {
        MainActivity main = startDemo();
        loginThroughScreens(main, "demo01", "demo123");
        Recorder game = new Recorder();
        PayActivity pay = openPay("1", "取消礼包", game).get();

        pay.onBackPressed();
        assertEquals(1, game.pays.size());
        assertEquals(0, game.pays.get(0).getCode());
        assertEquals("支付取消", game.pays.get(0).getMsg());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wapPayPageGivesUpAfterThreeUnpaidStatusQueries() {
        MainActivity main = startDemo();
        loginThroughScreens(main, "demo01", "demo123");
        // A one-element array lets the anonymous callback set a flag that the test reads
        // afterwards.
        boolean[] failed = {false};
        WeixinWapActivity.mWeixinCallBack = new WeixinPayManager.WeixinCallBack() {
            @Override
            public void success() {
            }

            @Override
            public void fail() {
                failed[0] = true;
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeixinWapActivity.class)
                .putExtra("url", BACKEND + "/stub/pay?order_id=PO-unpaid").putExtra("payId", "PO-unpaid")
                .putExtra("money", "1").putExtra("payType", "wechat");
        int queries = count(QUERY);
        ActivityController<WeixinWapActivity> controller = Robolectric.buildActivity(WeixinWapActivity.class, intent).setup();
        advance(100);
        // No query is made on opening: polling only starts when the user returns from the payment
        // app.
        assertEquals(queries, count(QUERY)); // no query on opening the page
        android.webkit.WebView web = controller.get().findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:95017"); // the page's phone link

        // Coming back unpaid makes exactly three status queries before the fail callback runs, the
        // "支付失败" toast shows, and the page finishes.
        controller.pause().resume(); // back from the payment app without paying
        clockAheadUntil("three status queries", 15000, 1000, () -> failed[0]);
        assertEquals(queries + 3, count(QUERY));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        // mWeixinCallBack is static, so it is cleared here to keep this test's callback out of
        // later tests.
        WeixinWapActivity.mWeixinCallBack = null;
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the native pay screen as a host would, and waits for its pay types. */
    private static ActivityController<PayActivity> openPay(String money, String product, Recorder game) {
        // PayActivity.listeners is a static field replaced on every call, which leaves game as the
        // only listener. Wrapping List.of in an ArrayList makes the list mutable.
        PayActivity.listeners = new ArrayList<>(List.of(game));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("money", money).putExtra("productname", product).putExtra("productid", "pid_101")
                .putExtra("serverid", "sid_001").putExtra("servername", "江湖一区")
                .putExtra("roleid", "rid_001").putExtra("rolename", "花无缺").putExtra("rolelevel", "9")
                .putExtra("attach", "cp_" + product).putExtra("cporderid", "cp_" + product);
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        TextView name = controller.get().findViewById(R.id.ixrevan_paytypename);
        waitUntil("pay types", () -> !"请选择支付方式".contentEquals(name.getText())); // the layout's placeholder
        return controller;
    }

    /** Picks a pay type through the chooser screen. */
    private static void choosePayType(PayActivity pay, String name) {
        pay.findViewById(R.id.ixrevan_default_paytype).performClick();
        ListView list = pay.findViewById(R.id.ixrevan_lv_paytype);
        // The rows load asynchronously after the chooser opens, so the test waits for the named
        // row to appear.
        waitUntil("pay type rows", () -> findByText(list, name) != null);
        View row = findByText(list, name);
        // performItemClick needs the list's direct child and its position, so the test climbs from
        // the matching text view up to the row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals(name, ((TextView) pay.findViewById(R.id.ixrevan_paytypename)).getText().toString());
    }

    /** The stand-in answers the next requests on this path with this reply ({} as a failed request would). */
    private static void nextReply(String path, int times, String json) {
        // The JSON is URL-encoded because its quotes, braces, commas and any "&" would otherwise
        // break the query string. For example, times 4 with "{}" makes the next four requests on
        // that path look failed.
        backendGet("/stub/next?path=" + path + "&times=" + times + "&reply=" + URLEncoder.encode(json, StandardCharsets.UTF_8));
    }

    /** The grant ids the stand-in has unlocked so far. */
    private static List<String> unlocked() {
        // The reply holds one grant id per line. An empty reply splits into a single "", which the
        // next line removes: "" gives [], and "7\n9" gives [7, 9].
        List<String> ids = new ArrayList<>(Arrays.asList(backendGet("/stub/unlocked").split("\n")));
        ids.remove("");
        return ids;
    }
}
