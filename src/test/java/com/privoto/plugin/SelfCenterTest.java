/*
 * Drives the self centre end to end against the backend, one account per test. Each test opens the
 * demo, logs in with a fresh phone account or as a tourist, and opens MySelfCenterActivity. It
 * then clicks cells and buttons and checks the toasts, the texts on screen and what the backend
 * says to a later login. The order of clicks matters, since each step only appears after the
 * previous one's toast or code check. One test reaches into GBSDKManager by reflection to fire the
 * bind-phone tip at once, and the last builds ResetPassView directly to read its phone mask.
 */
package com.privoto.plugin;

import static com.privoto.plugin.CentreSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.UserInfo;
import com.privoto.plugin.ui.MySelfCenterActivity;
import com.privoto.plugin.view.ResetPassView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/** The self centre's settings, bind phone, logout, and the delayed bind-phone tip. */
public class SelfCenterTest extends SdkTestBase {

    @Test
    public void resetPasswordNeedsTheCodeSentToTheBoundPhone() {
        ActivityController<MainActivity> demo = openDemo();
        String phone = registerPhoneAccount("pw1234");
        logIn(demo.get(), phone, "pw1234");
        MySelfCenterActivity centre = openCentre(demo);
        clickCell(centre, "设置");
        clickCell(centre, "重置密码");
        // The bound phone is shown masked: its first three digits, four asterisks, then everything
        // from index 7, so 13800001234 shows as 138****1234.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(centre, R.id.lb_tv_phone));

        // Pressing next with the code field still empty is refused before any code is checked.
        click(centre, R.id.lb_bindphone_next);
        toast("请输入验证码");
        codeRefusedThenAccepted(centre, R.id.ixrevan_et_num, phone);
        toast("验证成功");

        // Once the code is accepted, the same button becomes the finish step and the password
        // field takes the new password.
        assertEquals("完成重置", text(centre, R.id.lb_bindphone_next));
        type(centre, R.id.ixrevan_et_resetpass, "newpw99");
        click(centre, R.id.lb_bindphone_next);
        toast("密码设置成功");
        assertTrue(shows(centre, "账号：" + phone));
        // The backend must accept the new password, so the reset reached the server and not just
        // the screen.
        assertTrue(loginAnswer(phone, "newpw99").contains("\"code\":\"0\""));
    }

    @Test
    public void changePhoneChecksTheOldNumberThenTheNewOne() {
        ActivityController<MainActivity> demo = openDemo();
        String phone = registerPhoneAccount("pw1234");
        logIn(demo.get(), phone, "pw1234");
        MySelfCenterActivity centre = openCentre(demo);
        clickCell(centre, "设置");
        clickCell(centre, "换绑手机");
        assertEquals("换绑手机", text(centre, R.id.ixrevan_left_title));

        codeRefusedThenAccepted(centre, R.id.ixrevan_et_num, phone);
        toast("验证成功");

        assertEquals("完成换绑", text(centre, R.id.lb_bindphone_next));
        // The old number typed as the new one is refused with a toast before any code is asked
        // for.
        type(centre, R.id.ixrevan_et_phone, phone);
        click(centre, R.id.lb_bindphone_next);
        toast("换绑手机与当前手机一致");
        String newPhone = newPhone();
        type(centre, R.id.ixrevan_et_phone, newPhone);
        click(centre, R.id.lb_bindphone_next);
        // A new number without a code is refused too; the code check then runs on the second code
        // field, ixrevan_et_numcode.
        toast("请输入手机号和验证码");
        codeRefusedThenAccepted(centre, R.id.ixrevan_et_numcode, newPhone);
        toast("更换手机号成功");
        assertTrue(shows(centre, "账号：" + newPhone));
        // The account now logs in with the new number and its unchanged password.
        assertTrue(loginAnswer(newPhone, "pw1234").contains("\"code\":\"0\""));
    }

    @Test
    public void setAccountNameSendsTheCodeWithTheName() {
        ActivityController<MainActivity> demo = openDemo();
        String phone = registerPhoneAccount("pw1234");
        logIn(demo.get(), phone, "pw1234");
        MySelfCenterActivity centre = openCentre(demo);
        clickCell(centre, "设置");
        clickCell(centre, "设置账号");
        assertEquals("设置账号", text(centre, R.id.ixrevan_left_title));
        // The account name is "ac" plus the phone from index 5, so 13800001234 gives "ac001234".
        String name = "ac" + phone.substring(5);

        click(centre, R.id.ixrevan_tv_getnum);
        toast("验证码已发送");
        // A wrong code is not refused at this step: the name step opens anyway, and the error
        // toast only comes when the name is sent with the code.
        type(centre, R.id.ixrevan_et_num, WRONG_CODE);
        click(centre, R.id.lb_bindphone_next);
        type(centre, R.id.ixrevan_et_resetpass, name);
        click(centre, R.id.lb_bindphone_next);
        toast("验证码错误");

        // Back returns to the code step, where the field is retyped with the code the backend sent
        // to the phone.
        click(centre, R.id.lb_security_back);
        type(centre, R.id.ixrevan_et_num, smsCode(phone));
        click(centre, R.id.lb_bindphone_next);
        type(centre, R.id.ixrevan_et_resetpass, name);
        click(centre, R.id.lb_bindphone_next);
        toast("设置账号成功");
        assertTrue(shows(centre, "账号：" + phone));
        // After the name is set, the account logs in by that name with its old password.
        assertTrue(loginAnswer(name, "pw1234").contains("\"code\":\"0\""));
        clickCell(centre, "设置");
        // cell gives null here, so the settings list no longer offers the item.
        assertNull("the item goes once the name is set", cell(centre, "设置账号"));
    }

    @Test
    public void bindPhoneFromTheCentreChecksIdThenCodeThenSetsThePassword() {
        ActivityController<MainActivity> demo = openDemo();
        touristLogIn(demo.get());
        MySelfCenterActivity centre = openCentre(demo);
        // A tourist login opens the centre with the extra "isbind" set to "unbind".
        assertEquals("unbind", centre.getIntent().getStringExtra("isbind"));
        clickCell(centre, "设置");
        click(centre, R.id.lb_bind_phone);

        type(centre, R.id.ixrevan_et_name, "张三");
        // A ten-character ID number is refused; the eighteen-character one typed next passes.
        type(centre, R.id.ixrevan_et_numcode, "1101011990");
        click(centre, R.id.lb_bindphone_next);
        toast("请输入正确的身份证号");
        type(centre, R.id.ixrevan_et_numcode, "110101199003077777");
        click(centre, R.id.lb_bindphone_next);

        String phone = newPhone();
        type(centre, R.id.ixrevan_et_phone, phone);
        click(centre, R.id.lb_bindphone_next);
        toast("请输入手机号和验证码");
        codeRefusedThenAccepted(centre, R.id.ixrevan_et_numcode, phone);

        // The password step appears only after the backend answers, so the test polls for the
        // button's label instead of reading it at once.
        waitUntil("set a password", () -> "完成重置".equals(text(centre, R.id.lb_bindphone_next)));
        type(centre, R.id.ixrevan_et_resetpass, "bindpw1");
        click(centre, R.id.lb_bindphone_next);
        toast("密码设置成功");
        assertTrue(shows(centre, "账号：" + phone));
        assertTrue(loginAnswer(phone, "bindpw1").contains("\"code\":\"0\""));
    }

    @Test
    public void logoutFromTheCentreOfAnAccountWithoutPhone() {
        ActivityController<MainActivity> demo = openDemo();
        touristLogIn(demo.get());
        MySelfCenterActivity centre = openCentre(demo);

        click(centre, R.id.ixrevan_btn_logout);
        assertEquals("即将注销账号!", text(centre, R.id.ixrevan_logout_tip));
        click(centre, R.id.ixrevan_logout_btn);

        // Two toasts are expected in turn: the one naming the logout call, then the success
        // message.
        assertTrue(ShadowToast.showedToast("==>1=>注销账号"));
        toast("注销成功");
        assertTrue(centre.isFinishing());
        // When the game comes back to the front after the logout, no float button is shown.
        backgroundAndReturn(demo);
        assertNull("no float button once logged out", floatButton());
    }

    @Test
    public void roleDataWithoutPhoneLeadsToTheBindPhoneTip() throws Exception {
        ActivityController<MainActivity> demo = openDemo();
        MainActivity main = demo.get();
        touristLogIn(main);
        // The float button's unread summary shows the tourist login has finished before the role
        // data is sent.
        waitUntil("unread summary", () -> windowShowing("您有2张新抵扣券") != null);

        // Sending role data for an account without a phone arms the private timer field of
        // GBSDKManager.
        click(main, R.id.data);
        // The field and the task method are private, so both are reached by reflection on the
        // singleton.
        Field timer = GBSDKManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertNotNull("the tip is armed", timer.get(GBSDKManager.getInstance()));
        // the timer's task, run at once instead of after 15 minutes
        Method task = GBSDKManager.class.getDeclaredMethod("popBindPhoneTip");
        task.setAccessible(true);
        task.invoke(GBSDKManager.getInstance());

        // The tip opens the self centre with the action extra set to popBindPhoneTip.
        MySelfCenterActivity tip = startNext(main, MySelfCenterActivity.class);
        assertEquals("popBindPhoneTip", tip.getIntent().getStringExtra("action"));
        assertTrue(shows(tip, "立即关联"));
        // Firing the task sets timer back to null.
        assertNull("showing the tip disarms it", timer.get(GBSDKManager.getInstance()));
    }

    @Test
    public void aFailedPayRecordPageDoesNotStopThePaging() {
        ActivityController<MainActivity> demo = openDemo();
        String phone = registerPhoneAccount("pw1234");
        logIn(demo.get(), phone, "pw1234");
        String cuid = Cache.getInstance().getCache().getCuid();
        // Twenty-one records, newest first: the first page shows 记录20, and 记录0 can only come from
        // a later page.
        for (int i = 0; i < 21; i++) {
            backendPost("/po/api/sdk/pay/sendNew", "{\"c_user_id\":\"" + cuid + "\",\"amount\":\"6\",\"product_name\":\"记录" + i + "\"}");
        }
        MySelfCenterActivity centre = openCentre(demo);
        clickCell(centre, "设置");
        clickCell(centre, "付款记录");
        waitUntil("first page", () -> findByText(content(centre), "记录20") != null);
        // The helper gets the list, the page endpoint and the oldest record's text, which only
        // shows if paging carries on past a failed page.
        pagesOnAfterAFailure(centre, R.id.ixrevan_lv_payrecord, "/po/api/corder/getCOrderListApi", "记录0");
    }

    @Test
    public void resetScreenWithoutAFullCachedPhoneShowsWhatItHasOfTheMask() {
        MainActivity main = openDemo().get();
        // An empty UserInfo has no phone and the screen still shows the four asterisks alone; with
        // "13712" the first three digits come before them and nothing after.
        Cache.getInstance().setCache(new UserInfo());
        assertEquals("****", phoneShown(main));
        Cache.getInstance().getCache().setPhone("13712");
        assertEquals("137****", phoneShown(main));
    }

    /** The masked phone that the reset screen shows for the cached user. */
    private static String phoneShown(Activity screen) {
        // ResetPassView is built on its own with an empty list and the mode "resetpass", and its
        // content view is read without showing any screen.
        View view = new ResetPassView(screen, screen, new ArrayList<>(), "resetpass").getContentView();
        return ((TextView) view.findViewById(R.id.lb_tv_phone)).getText().toString();
    }

    private static String text(MySelfCenterActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // Gives null while the view is not on screen yet, which lets waitUntil poll for a button
        // that appears later.
        return view == null ? null : view.getText().toString();
    }
}
