/*
 * Tests the sub-account list of the self centre: adding, deleting, switching, role details, paging
 * and the first-run guide. Each test first calls registerNewAccount, which fills demo and main.
 * enterGame and openAccounts rely on both fields, and openAccounts must follow a finished login
 * because it waits for the float button. The list helpers read only the rows currently laid out in
 * the ListView and pick rows by their ID text or their state label. Every wait goes through await,
 * which moves the app's clock ahead while polling, because each step depends on backend replies
 * and screens that open later.
 */
package com.privoto.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.ui.LoginActivity;
import com.privoto.plugin.ui.MySelfCenterActivity;
import com.privoto.plugin.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The sub-account screen (ChangeAccountView), reached as a player reaches it after a login: the
 * float button, then the self centre's "切换账号" button. Each test registers its own account with
 * the login screen's one-tap register. (The way in from a frozen login is LoginFlowsTest's.)
 */
public class SubAccountsTest extends SdkTestBase {

    /**
     * The two guide texts tell which guide page, if any, is on screen.
     */
    private static final String GUIDE_ONE = "点击账号即可切换到该账号登录";
    private static final String GUIDE_TWO = "向左滑动账号可查看详情或删除账号";

    /**
     * Set by registerNewAccount; enterGame pauses and resumes this controller, so a test must
     * register before using any other helper.
     */
    private ActivityController<MainActivity> demo;
    private MainActivity main;

    @Test
    public void listPagesInTheNextTwentyWhenScrolledToTheEnd() {
        registerNewAccount();
        MySelfCenterActivity self = openAccounts();
        // Twenty sub-accounts plus the registered one make twenty-one accounts, one more than the
        // list shows at first.
        for (int i = 0; i < 20; i++) {
            addSubAccount(self);
        }
        // Going back and pressing the switch button again reloads the list from its first page.
        self.findViewById(R.id.ixrevan_security_back).performClick();
        self.findViewById(R.id.ixrevan_btn_logout).performClick();
        ListView list = waitForRows(self, 20);
        advance(500);
        assertEquals(20, rowCount(list));
        // The first row's number, e.g. 500 from "ID:500", is the base for the check on the last
        // ID.
        int first = firstId(self);

        list.smoothScrollToPosition(list.getCount() - 1);
        // Scrolling to the end loads the next page, which adds one row.
        await("the second page", () -> rowCount(list) == 21);
        list.setSelection(20);
        advance(500);
        List<String> shown = ids(list);
        // The IDs run in steps of one, so with a first ID of 500 the twenty-first row reads
        // ID:520.
        assertEquals("ID:" + (first + 20), shown.get(shown.size() - 1));
    }

    @Test
    public void addedSubAccountShowsInTheList() {
        registerNewAccount();
        MySelfCenterActivity self = openAccounts();
        ListView list = listOf(self);
        // A new account's list holds only its own row.
        assertEquals(1, rowCount(list));

        addSubAccount(self);

        assertEquals("添加小号成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rowCount(list));
        // The added row is the one that carries the state "新账号".
        assertEquals("新账号", stateOf(rowWith(list, "新账号")));
    }

    @Test
    public void deletedSubAccountIsGoneFromTheList() {
        registerNewAccount();
        MySelfCenterActivity self = openAccounts();
        ListView list = addSubAccount(self);
        View added = rowWith(list, "新账号");
        String id = idOf(added);

        added.findViewById(R.id.ixrevan_account_delete).performClick();
        // Deleting asks for confirmation in a dialog whose text is checked before it is confirmed.
        confirm("是否确认删除");
        await("the list without " + id, () -> rowCount(list) == 1);
        advance(300);

        assertFalse(ids(list).contains(id));
        // The row that remains is the account in use.
        assertEquals("游戏中", stateOf(list.getChildAt(0)));
    }

    @Test
    public void detailsShowTheRolesOfTheSubAccount() {
        registerNewAccount();
        // Counts the role reports already received, so the wait below sees this one arrive.
        int reports = count("/po-new/sdk/new-api/server-role/save");
        main.findViewById(R.id.data).performClick();
        await("role report", () -> count("/po-new/sdk/new-api/server-role/save") > reports);
        // the report takes the float button away; it comes back when the game returns to the front
        await("float button removed", () -> CentreSteps.floatButton() == null);
        // Sending the game to the background and back brings the float button back for
        // openAccounts.
        demo.pause().stop();
        demo.restart().resume();
        MySelfCenterActivity self = openAccounts();
        View row = listOf(self).getChildAt(0);
        // The row shows the last role reported by the data button.
        assertEquals("最后角色:花无缺", text(row, R.id.ixrevan_rolename));

        row.findViewById(R.id.ixrevan_account_detail).performClick();
        await("role details", () -> findByText(content(self), "角色 : 花无缺") != null);

        assertNotNull(findByText(content(self), "Lv99"));
        TextView server = (TextView) self.findViewById(R.id.ixrevan_servername);
        // Only the start of the text is checked, since the update time that follows comes from the
        // backend.
        assertTrue(server.getText().toString(), server.getText().toString().startsWith("区服 :  江湖一区 | 最后更新的时间:  "));
    }

    @Test
    public void aFailedRolePageDoesNotStopThePaging() {
        registerNewAccount();
        String cuid = Cache.getInstance().getCache().getCuid();
        for (int i = 0; i < 21; i++) {
            // Twenty-one roles on different servers, so 侠客20 is only reachable through a second
            // page of details.
            backendPost("/po-new/sdk/new-api/server-role/save", "{\"c_user_id\":\"" + cuid + "\",\"server_id\":\"" + i
                    + "\",\"role_id\":\"" + i + "\",\"server_name\":\"江湖一区\",\"role_name\":\"侠客" + i + "\",\"lev\":\"9\"}");
        }
        MySelfCenterActivity self = openAccounts();
        listOf(self).getChildAt(0).findViewById(R.id.ixrevan_account_detail).performClick();
        await("role details", () -> findByText(content(self), "角色 : 侠客0") != null);
        // The details list pages from this endpoint, and 侠客20 only shows if paging goes on after a
        // failed page.
        pagesOnAfterAFailure(self, R.id.ixrevan_lv_account, "/po/api/sdk/login/getRoleListDetails/8", "角色 : 侠客20");
    }

    @Test
    public void switchingLogsOutAndTheNextLoginUsesTheChosenSubAccount() {
        registerNewAccount();
        MySelfCenterActivity self = openAccounts();
        View added = rowWith(addSubAccount(self), "新账号");
        String id = idOf(added);

        // Tapping the body of a sub-account's row asks whether to switch to it.
        added.findViewById(R.id.ixrevan_role_content).performClick();
        confirm("是否确认切换账号");
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // Switching logs out and closes the self centre.
        assertTrue(self.isFinishing());

        // The next login: the login screen signs in with the saved account, then with the chosen one.
        main.findViewById(R.id.login).performClick();
        LoginActivity login = startNext(main, LoginActivity.class);
        enterGame(login);
        ListView list = listOf(openAccounts());
        // After the next login, the chosen sub-account is the one marked as in use.
        assertEquals("游戏中", stateOf(rowWithId(list, id)));
    }

    @Test
    public void guideShowsItsTwoPagesInTurnOnlyTheFirstTime() {
        registerNewAccount();
        // as on a new install: the SDK's settings outlive a test, and an earlier test may have seen the guide
        SharedPref.getInstance(main).remove("guibeiguideview");
        MySelfCenterActivity self = openAccounts();
        View page = findByText(content(self), GUIDE_ONE);
        assertNotNull("first guide page", page);

        // Each guide page is dismissed by tapping its clickable layer; the first tap brings the
        // second page, and the second tap leaves none.
        overlayOf(page).performClick();
        page = findByText(content(self), GUIDE_TWO);
        assertNotNull("second guide page", page);
        assertNull(findByText(content(self), GUIDE_ONE));
        overlayOf(page).performClick();
        assertNull(findByText(content(self), GUIDE_TWO));

        self.findViewById(R.id.ixrevan_security_back).performClick();
        self.findViewById(R.id.ixrevan_btn_logout).performClick();
        // Reopening the list in the same run does not show the guide again once both pages were
        // dismissed.
        waitForRows(self, 1);
        advance(500);
        assertNull(findByText(content(self), GUIDE_ONE));
    }

    @Test
    public void rowsInUseOrWithoutRolesRefuseTheAction() {
        registerNewAccount();
        MySelfCenterActivity self = openAccounts();
        View row = listOf(self).getChildAt(0);
        assertEquals("游戏中", stateOf(row));

        // Each of the three actions on the in-use row, which has no roles yet, ends in a refusal
        // toast instead of a dialog.
        row.findViewById(R.id.ixrevan_role_content).performClick();
        assertEquals("使用中的账号不可切换", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.ixrevan_account_delete).performClick();
        assertEquals("使用中的账号不可删除", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.ixrevan_account_detail).performClick();
        assertEquals("暂无无角色信息", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Opens the demo, registers a new account with the one-tap register of the login screen,
     * declines the real-name prompt and returns to the game screen, as the app does.
     */
    private void registerNewAccount() {
        // setup takes MainActivity through create, start and resume.
        demo = Robolectric.buildActivity(MainActivity.class).setup();
        main = demo.get();
        // A non-null HTML link in the cache marks the SDK config as loaded before login is tapped.
        await("sdk config", () -> Cache.getInstance().getHtmlLink() != null);
        main.findViewById(R.id.login).performClick();
        LoginActivity login = startNext(main, LoginActivity.class);
        // Either the form shows, or a saved account starts to log in and shows a dialog with a
        // cancel button.
        await("login form or auto-login", () -> LoginFlows.formShown(login) || dialogWith(R.id.ixrevan_logintoast_cancle) != null);
        if (!LoginFlows.formShown(login)) {
            // an account saved by an earlier login is signing in: cancel it to register another
            ShadowDialog.getLatestDialog().findViewById(R.id.ixrevan_logintoast_cancle).performClick();
            // Gives the cancelled login time to settle before the form is used.
            advance(3000);
        }
        // The first register tap comes before the protocol box is checked; the second tap, with
        // the box checked, is the one expected to register.
        login.findViewById(R.id.lb_register).performClick();
        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        login.findViewById(R.id.lb_register).performClick();
        enterGame(login);
    }

    /** Waits through the launch ad, declines the real-name prompt and resumes the game screen. */
    private void enterGame(LoginActivity login) {
        // The dialog shown before is kept so that the wait below only accepts a newly shown
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // The game screen goes to the background while the SDK's screens are in front.
        demo.pause().stop();
        await("real-name prompt", () -> ShadowDialog.getLatestDialog() != before && dialogWith(R.id.ixrevan_cancel) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ixrevan_cancel).performClick();
        // Declining the prompt must also finish the login screen.
        assertTrue(login.isFinishing());
        // Bringing the game back to the front is what brings the float button back.
        demo.restart().resume();
        advance(500);
    }

    /**
     * Waits for the float button's new-coupon message to close by itself, taps the button, then
     * the self centre's "切换账号", and waits for the list.
     */
    private MySelfCenterActivity openAccounts() {
        // The float button must exist, and no window may still show the coupon message.
        await("the coupon message to close", () -> CentreSteps.floatButton() != null && CentreSteps.windows().stream()
                .noneMatch(w -> shows(w, "张新抵扣券")));
        View button = CentreSteps.floatButton();
        long t = SystemClock.uptimeMillis();
        // The float button is pressed with a raw down and up touch at the same point, 80 ms apart,
        // instead of performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 10, 10, 0));
        MySelfCenterActivity self = startNext(main, MySelfCenterActivity.class);
        TextView switchButton = self.findViewById(R.id.ixrevan_btn_logout);
        // In the self centre this button is labelled 切换账号 and opens the list.
        assertEquals("切换账号", switchButton.getText().toString());
        switchButton.performClick();
        waitForRows(self, 1);
        advance(500);
        return self;
    }

    private static boolean shows(View root, String part) {
        // Searches the subtree depth first for a TextView whose text contains the part, stopping
        // at the first match.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps "+ 创建新账号" and waits for the reloaded list with one more row. */
    private ListView addSubAccount(Activity self) {
        ListView list = listOf(self);
        int before = rowCount(list);
        self.findViewById(R.id.ixrevan_create_account).performClick();
        // The wait needs the create button enabled again and the row count grown by one, capped at
        // 20: with 20 rows before, the count stays 20.
        await("the list after adding", () -> self.findViewById(R.id.ixrevan_create_account).isEnabled()
                && rowCount(list) == Math.min(before + 1, 20));
        advance(300);
        return list;
    }

    private void confirm(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's info text must equal the given title before the confirm button is pressed.
        assertEquals(title, ((TextView) dialog.findViewById(R.id.ixrevan_change_info)).getText().toString());
        dialog.findViewById(R.id.ixrevan_confirm_tv).performClick();
    }

    private static ListView listOf(Activity activity) {
        return activity.findViewById(R.id.ixrevan_lv_account);
    }

    private static ListView waitForRows(Activity activity, int rows) {
        // Waits until the list exists and shows at least the given number of rows, not exactly
        // that many.
        await(rows + " sub-account rows", () -> listOf(activity) != null && rowCount(listOf(activity)) >= rows);
        return listOf(activity);
    }

    private static int rowCount(ListView list) {
        // Footer views are not counted, and with no adapter yet the count is zero.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The "ID:..." of each row on screen, without the role count and server. */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows that have an ID view are listed, which skips footers and other children
            // that are not accounts.
            if (list.getChildAt(i).findViewById(R.id.ixrevan_roleid) != null) {
                ids.add(idOf(list.getChildAt(i)));
            }
        }
        return ids;
    }

    private static String idOf(View row) {
        // Keeps the text before the first "(", so "ID:123(2)" gives "ID:123".
        return text(row, R.id.ixrevan_roleid).split("\\(")[0];
    }

    private int firstId(Activity self) {
        // Drops the three characters of "ID:" to leave the number.
        return Integer.parseInt(idOf(listOf(self).getChildAt(0)).substring(3));
    }

    private static View rowWith(ListView list, String state) {
        // Only rows laid out on screen are searched; a row scrolled off is not found, and the
        // AssertionError lists the IDs that are shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.ixrevan_roleid) != null && state.equals(stateOf(row))) {
                return row;
            }
        }
        throw new AssertionError("no row marked " + state + " in " + ids(list));
    }

    private static View rowWithId(ListView list, String id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.ixrevan_roleid) != null && id.equals(idOf(row))) {
                return row;
            }
        }
        throw new AssertionError("no row " + id + " in " + ids(list));
    }

    private static String stateOf(View row) {
        View state = row.findViewById(R.id.ixrevan_account_state);
        // A hidden state label counts as no state, the empty string.
        return state.getVisibility() == View.VISIBLE ? text(row, R.id.ixrevan_account_state) : "";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The full-screen guide layer that holds the given page text. */
    private static View overlayOf(View pageText) {
        View v = pageText;
        // Climbs from the text to its nearest clickable ancestor, the layer that takes the tap.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Like waitUntil, but the app's clock runs ahead of real time and the wait is longer: the
     * switch goes through the auto-login, the sub-account login and the launch ad in turn.
     */
    private static void await(String what, BooleanSupplier condition) {
        clockAheadUntil(what, 60000, 100, condition);
    }
}
