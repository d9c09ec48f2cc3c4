/*
 * Runs the coupon and gift screens end to end: each test registers a fresh account through the
 * backend, logs it in through the demo's screens, opens the self centre by tapping the float ball,
 * and checks the rows the list adapters build against data fetched straight from the backend.
 * Backend helpers send JSON through backendPost, decode the reply with the client's AES helper and
 * assert code "0", so a failed setup call stops the test at once. Some tests first change state,
 * by paying with coupons to use them up or asking stub endpoints for more rows, and only then open
 * the screens. Rows are built from the adapter, so rows off screen can still be checked.
 */
package com.privoto.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privoto.plugin.ui.MySelfCenterActivity;
import com.privoto.plugin.ui.PayCardActivity;
import com.privoto.plugin.utils.AESUtilClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Coupons (PayCardActivity / PayCardView / CardUneffectiveView) and gifts (GiftListView) through
 * the float ball, its message menu and the self centre, each test with its own new account.
 */
public class CouponsAndGiftsTest extends SdkTestBase {

    /** A new account: its name (also its password), uid and sub-account id. */
    private static final class Account {
        /**
         * name is typed as both login name and password by loggedIn; uid and cuid are sent as
         * user_id and c_user_id in backend calls.
         */
        String name, uid, cuid;
    }

    @Test
    public void couponNoticeOpensUsableCoupons() throws Exception {
        // The account is fresh, so it holds the coupons the notice counts and none used yet.
        Account a = newAccount();
        MainActivity main = loggedIn(a);
        View notice = null;
        // Keeps the first window that has a view with this id; the conditional stops later windows
        // from replacing one already found.
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            notice = notice != null ? notice : w.findViewById(1000); // the float menu's message item
        }
        assertNotNull("coupon notice on the float menu", notice);
        assertNotNull(findByText(notice, "您有2张新抵扣券"));
        notice.performClick();
        // Clicking the notice must start PayCardActivity from the demo activity.
        PayCardActivity cards = startNext(main, PayCardActivity.class);
        waitUntil("usable coupons", () -> row(cards, R.id.ixrevan_lv_card, "8折抵扣券") != null);
        assertNotNull(row(cards, R.id.ixrevan_lv_card, "新人5元抵扣券"));
        // The expired coupon must stay out of the usable list while the footer link to the expired
        // ones is present.
        assertNull("expired coupon kept out", row(cards, R.id.ixrevan_lv_card, "3元抵扣券"));
        assertNotNull(row(cards, R.id.ixrevan_lv_card, "查看已失效的抵扣券 >"));
        // The empty-list view stays hidden when coupon rows exist.
        assertEquals(View.GONE, cards.findViewById(R.id.ixrevan_nopayrecord).getVisibility());
    }

    @Test
    public void openingCouponsClearsTheirUnreadMark() throws Exception {
        Account a = newAccount();
        MySelfCenterActivity centre = selfCentre(loggedIn(a));
        // The red dot is read on the same cell view before and after the click, so the mark must
        // change in place, to INVISIBLE rather than GONE.
        View item = gridItem(centre, "抵扣券");
        assertEquals(View.VISIBLE, item.findViewById(R.id.gridView_red_dot).getVisibility());
        clickGridItem(centre, item);
        assertEquals(View.INVISIBLE, item.findViewById(R.id.gridView_red_dot).getVisibility());
        // The backend's unread count for coupons must also reach "0", read fresh on each poll.
        waitUntil("coupons read", () -> "0".equals(center(a).optString("deduction_unread")));
        waitUntil("coupon list", () -> row(centre, R.id.ixrevan_lv_card, "8折抵扣券") != null);
    }

    @Test
    public void couponFooterOpensExpiredAndUsedCoupons() throws Exception {
        Account a = newAccount();
        // The new-user coupon is paid away before login, so the expired list holds one used and
        // one expired coupon.
        useUpCoupons(a, "新人5元抵扣券");
        MySelfCenterActivity centre = selfCentre(loggedIn(a));
        clickGridItem(centre, gridItem(centre, "抵扣券"));
        waitUntil("coupon footer", () -> row(centre, R.id.ixrevan_lv_card, "查看已失效的抵扣券 >") != null);
        // The click goes to the footer's text view inside the row built by row(), not to the row
        // itself.
        findByText(row(centre, R.id.ixrevan_lv_card, "查看已失效的抵扣券 >"), "查看已失效的抵扣券 >").performClick();
        waitUntil("expired coupons", () -> row(centre, R.id.ixrevan_lv_card, "3元抵扣券") != null);
        // stamp reads the resource the status drawable was created from, which tells the expired
        // stamp from the used one.
        assertEquals(R.drawable.ixrevan_cardexpired, stamp(row(centre, R.id.ixrevan_lv_card, "3元抵扣券")));
        assertEquals(R.drawable.ixrevan_cardused, stamp(row(centre, R.id.ixrevan_lv_card, "新人5元抵扣券")));
        assertNull(row(centre, R.id.ixrevan_lv_card, "8折抵扣券"));
        assertEquals(View.GONE, centre.findViewById(R.id.ixrevan_nopayrecord).getVisibility());
    }

    @Test
    public void noUsableCouponsShowsTheEmptyRow() throws Exception {
        Account a = newAccount();
        // null uses up every usable coupon the first page lists.
        useUpCoupons(a, null);
        MySelfCenterActivity centre = selfCentre(loggedIn(a));
        clickGridItem(centre, gridItem(centre, "抵扣券"));
        waitUntil("empty coupon list", () -> centre.findViewById(R.id.ixrevan_nopayrecord) != null
                && centre.findViewById(R.id.ixrevan_nopayrecord).getVisibility() == View.VISIBLE);
        assertEquals("暂无抵扣券", ((TextView) centre.findViewById(R.id.ixrevan_nopayrecord)).getText().toString());
        // With no coupons the adapter holds a single item, the footer link.
        assertEquals(1, ((ListView) centre.findViewById(R.id.ixrevan_lv_card)).getAdapter().getCount()); // no coupon rows,
        assertNotNull(row(centre, R.id.ixrevan_lv_card, "查看已失效的抵扣券 >")); // only the link to the used ones
    }

    @Test
    public void openingGiftsListsThemAndClearsTheirUnreadMark() throws Exception {
        Account a = newAccount();
        MySelfCenterActivity centre = selfCentre(loggedIn(a));
        View item = gridItem(centre, "礼包");
        assertEquals(View.VISIBLE, item.findViewById(R.id.gridView_red_dot).getVisibility());
        clickGridItem(centre, item);
        // As for coupons, the dot turns INVISIBLE in place on click, before the list loads.
        assertEquals(View.INVISIBLE, item.findViewById(R.id.gridView_red_dot).getVisibility());
        waitUntil("gift list", () -> giftRow(centre, "限量礼包") != null);
        // Unclaimed gifts show the claim button in their rows.
        assertNotNull(giftRow(centre, "新手礼包").findViewById(R.id.ixrevan_giftget));
        assertNotNull(giftRow(centre, "每日礼包").findViewById(R.id.ixrevan_giftget));
        // The backend's gift read count must reach "0" as well.
        waitUntil("gifts read", () -> "0".equals(center(a).optString("gift_read")));
    }

    @Test
    public void claimingAGiftShowsItsCodeAndMarksItClaimed() throws Exception {
        Account a = newAccount();
        MySelfCenterActivity centre = openGifts(a);
        giftRow(centre, "新手礼包").findViewById(R.id.ixrevan_giftget).performClick();
        Dialog dialog = waitForGiftDialog();
        // The dialog's code must equal the code the backend reports for gift 40001 and this
        // account, read after the claim.
        assertEquals(giftCode(a, "40001"), text(dialog, R.id.ixrevan_giftcode));
        // After the claim the row is rebuilt with the details button in place of the claim button.
        waitUntil("claimed row", () -> giftRow(centre, "新手礼包").findViewById(R.id.ixrevan_lookgift) != null);
        assertNull(giftRow(centre, "新手礼包").findViewById(R.id.ixrevan_giftget));
    }

    @Test
    public void claimedGiftShowsItsDetails() throws Exception {
        Account a = newAccount();
        // Gift 40002 is claimed through the backend before the screens open, so its row already
        // shows the details button; the detail fetched here is what the dialog must show.
        api("/po/api/sdk/giftApi/pickGiftCode", new JSONObject().put("gift_id", "40002").put("c_user_id", a.cuid));
        JSONObject detail = api("/po/api/sdk/giftApi/getGiftDetail",
                new JSONObject().put("gift_id", "40002").put("c_user_id", a.cuid)).getJSONObject("data");
        MySelfCenterActivity centre = openGifts(a);
        giftRow(centre, "每日礼包").findViewById(R.id.ixrevan_lookgift).performClick();
        Dialog dialog = waitForGiftDialog();
        assertEquals(detail.getString("gift_code"), text(dialog, R.id.ixrevan_giftcode));
        assertEquals(detail.getString("usage"), text(dialog, R.id.ixrevan_giftuse));
        // Each backend date is split at its first space and only the part before it is expected,
        // joined in the dialog's validity format.
        assertEquals("有效期 : " + detail.getString("beg_date_show").split(" ")[0] + " 至 "
                + detail.getString("end_date_show").split(" ")[0], text(dialog, R.id.ixrevan_gifttime));
    }

    @Test
    public void giftCodeIsCopied() throws Exception {
        Account a = newAccount();
        MySelfCenterActivity centre = openGifts(a);
        giftRow(centre, "每日礼包").findViewById(R.id.ixrevan_giftget).performClick();
        Dialog dialog = waitForGiftDialog();
        dialog.findViewById(R.id.ixrevan_copycode).performClick();
        // The application's clipboard must hold the claimed code, and the copy toast must be the
        // latest one.
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(giftCode(a, "40002"), String.valueOf(cm.getText()));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soldOutGiftCannotBeClaimed() throws Exception {
        Account a = newAccount();
        MySelfCenterActivity centre = openGifts(a);
        giftRow(centre, "限量礼包").findViewById(R.id.ixrevan_giftget).performClick();
        // The sold-out toast is awaited first, then the claim button must still be there, showing
        // the row was not marked claimed.
        waitUntil("sold-out toast", () -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(giftRow(centre, "限量礼包").findViewById(R.id.ixrevan_giftget));
    }

    @Test
    public void aFailedCouponPageDoesNotStopThePaging() throws Exception {
        Account a = newAccount();
        // Two stub calls prepare extra coupons for this user, one plain and one with lost=1,
        // before the account logs in and opens its coupons.
        backendGet("/stub/coupons?user_id=" + a.uid + "&count=20");
        backendGet("/stub/coupons?user_id=" + a.uid + "&count=20&lost=1");
        MySelfCenterActivity centre = selfCentre(loggedIn(a));
        clickGridItem(centre, gridItem(centre, "抵扣券"));
        // A later row must be shown before paging is checked.
        waitUntil("usable coupons", () -> row(centre, R.id.ixrevan_lv_card, "补发抵扣券17") != null);
        // The list, its page endpoint and the last row expected are handed to
        // pagesOnAfterAFailure; the expired list is then checked the same way.
        pagesOnAfterAFailure(centre, R.id.ixrevan_lv_card, "/po/api/sdk/deduction/getUserNotUseDeductionPage", "补发抵扣券19");

        waitUntil("coupon footer", () -> row(centre, R.id.ixrevan_lv_card, "查看已失效的抵扣券 >") != null);
        findByText(row(centre, R.id.ixrevan_lv_card, "查看已失效的抵扣券 >"), "查看已失效的抵扣券 >").performClick();
        waitUntil("expired coupons", () -> row(centre, R.id.ixrevan_lv_card, "过期抵扣券18") != null);
        pagesOnAfterAFailure(centre, R.id.ixrevan_lv_card, "/po/api/sdk/deduction/getUserLoseDeductionPage", "过期抵扣券19");
    }

    @Test
    public void aFailedGiftPageDoesNotStopThePaging() throws Exception {
        // Set before the account and its gift screen exist, so the first gift load already sees
        // the stubbed count.
        backendGet("/stub/gifts?count=22");
        MySelfCenterActivity centre = openGifts(newAccount());
        waitUntil("first page", () -> giftRow(centre, "往期礼包19") != null);
        pagesOnAfterAFailure(centre, R.id.ixrevan_lv_gift, "/po/api/sdk/giftApi/queryGiftPage", "往期礼包21");
    }

    // ---- screens

    /** Opens the demo and logs the account in through the screens; waits for its unread summary. */
    private static MainActivity loggedIn(Account a) {
        // The centre request count is taken before the demo starts; the wait then needs one more
        // request, made after this login.
        int before = count("/po/api/sdk/center/sdkCenter");
        MainActivity main = startDemo();
        loginThroughScreens(main, a.name, a.name);
        waitUntil("unread summary", () -> count("/po/api/sdk/center/sdkCenter") > before);
        // Half a second of wall-clock time more lets the reply be handled, as there is no view to
        // watch for it.
        long settled = System.currentTimeMillis() + 500;
        waitUntil("its reply shown", () -> System.currentTimeMillis() > settled);
        return main;
    }

    /** Taps the float ball, which opens the self centre (once the message menu has closed itself). */
    private static MySelfCenterActivity selfCentre(MainActivity main) {
        // Five seconds of scheduler time pass first so the message menu has closed before the ball
        // is tapped.
        advance(5000);
        View ball = null;
        // Unlike CentreSteps.floatButton, this loop keeps the last window that matches, reading
        // from WindowManagerGlobal.
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w instanceof LinearLayout && ((LinearLayout) w).getChildCount() == 1
                    && ((LinearLayout) w).getChildAt(0) instanceof ImageView) {
                ball = w;
            }
        }
        assertNotNull("float ball", ball);
        long t = SystemClock.uptimeMillis();
        // Down and up at (5,5) share one down time, the up 50 ms later, so the ball sees a tap;
        // the events are not recycled.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        MySelfCenterActivity centre = startNext(main, MySelfCenterActivity.class);
        // The 礼包 label in the content shows the grid items are in.
        waitUntil("self centre items", () -> findByText(content(centre), "礼包") != null);
        return centre;
    }

    private static View gridItem(Activity centre, String name) {
        GridView grid = centre.findViewById(R.id.gridView);
        // Only the grid's drawn children are searched, so the item must be on screen; a missing
        // item throws rather than returning null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (findByText(grid.getChildAt(i), name) != null) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no self-centre item " + name);
    }

    private static void clickGridItem(Activity centre, View item) {
        GridView grid = centre.findViewById(R.id.gridView);
        int position = grid.getPositionForView(item);
        // Unlike CentreSteps.clickCell, no idle follows; callers wait for what they expect
        // themselves.
        grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
    }

    private static MySelfCenterActivity openGifts(Account a) {
        MySelfCenterActivity centre = selfCentre(loggedIn(a));
        clickGridItem(centre, gridItem(centre, "礼包"));
        waitUntil("gift list", () -> giftRow(centre, "限量礼包") != null);
        return centre;
    }

    private static View giftRow(Activity centre, String name) {
        return row(centre, R.id.ixrevan_lv_gift, name);
    }

    /**
     * The row of the shown list that holds this text, as the list draws it when scrolled to it
     * (the list is one row high), or null.
     */
    private static View row(Activity screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        // Null while the list or its adapter is not there yet, so callers can poll with waitUntil.
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew with no view to reuse, so rows off screen count too; the
            // returned view is not the one drawn on screen.
            View row = list.getAdapter().getView(i, null, list);
            if (findByText(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    private static Dialog waitForGiftDialog() {
        waitUntil("gift dialog", () -> dialogWith(R.id.ixrevan_giftcode) != null);
        // Looked up again after the wait, since the wait returns nothing.
        return dialogWith(R.id.ixrevan_giftcode);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // ---- backend

    /** Registers a new account the way one-tap register does; its password is its name. */
    private static Account newAccount() throws Exception {
        // The one-tap register call takes an empty body and returns login_info for a new account.
        JSONObject info = api("/po/api/sdk/login/smsLogin/8", new JSONObject()).getJSONObject("data").getJSONObject("login_info");
        Account a = new Account();
        a.name = info.getString("username");
        a.uid = info.getString("userid");
        a.cuid = info.getString("c_user_id");
        return a;
    }

    /** Pays an order with the named usable coupon (null: with each of them), which uses it up. */
    private static void useUpCoupons(Account a, String name) throws Exception {
        // Fetches up to 20 usable coupons from page 1, then for each one selected makes a
        // 100-amount order with its grant_id and has the stub pay it.
        JSONArray list = api("/po/api/sdk/deduction/getUserNotUseDeductionPage", new JSONObject().put("user_id", a.uid)
                .put("order_amount", "").put("pageNo", 1).put("pageSize", "20")).getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (name == null || name.equals(list.getJSONObject(i).getString("name"))) {
                JSONObject order = api("/po/api/sdk/pay/sendNew", new JSONObject().put("c_user_id", a.cuid)
                        .put("amount", "100").put("grant_id", list.getJSONObject(i).getString("grant_id")));
                backendGet("/stub/pay?order_id=" + order.getJSONObject("data").getString("order_id"));
            }
        }
    }

    /** The resource of the used/expired stamp on a coupon row. */
    private static int stamp(View row) {
        ImageView status = row.findViewById(R.id.ixrevan_card_status);
        // Robolectric's drawable shadow gives the resource id the drawable came from.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private static JSONObject center(Account a) {
        // Checked exceptions become AssertionError so this can be called from waitUntil
        // conditions.
        try {
            return api("/po/api/sdk/center/sdkCenter", new JSONObject().put("user_id", a.uid).put("c_user_id", a.cuid))
                    .getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String giftCode(Account a, String giftId) throws Exception {
        return api("/po/api/sdk/giftApi/getGiftDetail", new JSONObject().put("gift_id", giftId).put("c_user_id", a.cuid))
                .getJSONObject("data").getString("gift_code");
    }

    /** A call to the backend as the SDK makes it; the reply decrypted. */
    private static JSONObject api(String path, JSONObject body) throws Exception {
        // The reply is decoded and parsed, and its code must be "0", with msg as the failure
        // message; the whole reply is returned, so callers take data from it themselves.
        JSONObject r = new JSONObject(AESUtilClient.decode(backendPost(path, body.toString())));
        assertEquals(r.optString("msg"), "0", r.getString("code"));
        return r;
    }
}
