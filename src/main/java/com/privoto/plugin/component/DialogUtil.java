/*
 * Builds and shows the plugin's modal dialogs from layout resources: a spinning loading indicator,
 * a tourist-login notice, account-change and delete confirmations, a gift-code detail card,
 * top-anchored login and permission toasts, a freeze notice, and auth and role prompts. Most of
 * them share the single static dialog field and the static view and text-view fields, so each show
 * call replaces whatever those fields held before, and dismissDialog or dismissPopDialog closes
 * only the most recent one. The loading, auth and role dialogs each have their own field and their
 * own dismiss method. ISSHOW is set by the spinner builders and cleared by every dismiss method,
 * whichever dialog it closes.
 */
package com.privoto.plugin.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privoto.plugin.R;
import com.privoto.plugin.utils.AppHelper;

public class DialogUtil {

    /**
     * Shared by all builders except the loading, auth and role ones; each new show call overwrites
     * it without dismissing the dialog it held.
     */
    private static Dialog dialog;
    /**
     * Separate from dialog so showLoadingDialog and dismissLoadingDialog do not disturb the other
     * popups.
     */
    private static Dialog loading;
    /**
     * Spinner of the dialog built by init; dismissDialog clears its animation before closing.
     */
    private static ImageView circleIv;
    /**
     * Spinner of the loading dialog, stopped by dismissLoadingDialog.
     */
    private static ImageView circleLoading;
    private static TextView msgTv;
    private static Button confirmTv;
    private static Button cancelTv;
    private static LinearLayout ixrevan_close;
    private static TextView ixrevan_delete_infotwo;
    private static ImageView lb_iv_logindelete_close;
    /**
     * Root view of the most recently inflated shared dialog; it is public, so code outside this
     * class can reach it.
     */
    public static View view;
    /**
     * Filled by initGiftDialog only; they stay null until a gift dialog has been built.
     */
    public static TextView ixrevan_copycode;
    public static TextView ixrevan_giftcode;
    public static TextView ixrevan_giftuse;
    public static TextView ixrevan_gifttime;
    /**
     * Set to true when a spinner dialog is built, even if it is never shown; any dismiss method
     * that closes a dialog sets it back to false.
     */
    public static boolean ISSHOW = false; // 正在轉圈
    private static Dialog authDialog;
    private static Dialog roleDialog;

    /**
     * Builds the non-cancelable spinner dialog without showing it; callers must start the
     * animation and call show themselves.
     */
    private static void init(Activity activity){
        dialog = new Dialog(activity, R.style.IXREVAN_Custom_Dialog);
        view = LayoutInflater.from(activity).inflate(R.layout.ixrevan_loading, null);
        circleIv = (ImageView)view.findViewById(R.id.lb_circle_iv);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        msgTv = (TextView)view.findViewById(R.id.lb_msg_tv);
        dialog.setContentView(view);
        ISSHOW = true;
    }

    /**
     * Builds the tourist-login notice, which cannot be closed by the back key or by a touch
     * outside it.
     */
    private static void initTouristDialog(Activity activity){
        dialog = new Dialog(activity, R.style.IXREVAN_Custom_Dialog);
        view = LayoutInflater.from(activity).inflate(R.layout.ixrevan_tourist_login, null);
        msgTv = (TextView)view.findViewById(R.id.ixrevan_touristlogin_tip);
        // In this text, indices 5 to 9 cover the four characters between the two spaces, so only
        // those four are colored.
        SpannableString spannableString = new SpannableString("正在使用 游客登陆 ...");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff6300"));
        spannableString.setSpan(colorSpan,5,9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgTv.setText(spannableString);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
    }

    /**
     * Only this builder makes its dialog cancelable by back press and by a touch outside it.
     */
    private static void initGiftDialog(Context activity){
        dialog = new Dialog(activity, R.style.IXREVAN_Custom_Dialog);
        view = LayoutInflater.from(activity).inflate(R.layout.ixrevan_gift_detail, null);
        ixrevan_gifttime = (TextView)view.findViewById(R.id.ixrevan_gifttime);
        ixrevan_giftcode = (TextView)view.findViewById(R.id.ixrevan_giftcode);
        ixrevan_giftuse = (TextView)view.findViewById(R.id.ixrevan_giftuse);
        ixrevan_copycode = (TextView)view.findViewById(R.id.ixrevan_copycode);
        ixrevan_close = (LinearLayout)view.findViewById(R.id.ixrevan_close);
        // Lets a long usage text scroll inside its TextView.
        ixrevan_giftuse.setMovementMethod(ScrollingMovementMethod.getInstance());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
    }

    /**
     * Binds msgTv, confirmTv and cancelTv to this layout, replacing any views that an earlier
     * builder stored in them.
     */
    private static void initConfirmChangeDialog(Activity activity){
        dialog = new Dialog(activity, R.style.IXREVAN_Custom_Dialog);
        view = LayoutInflater.from(activity).inflate(R.layout.ixrevan_changeaccount_login, null);
        msgTv = (TextView)view.findViewById(R.id.ixrevan_change_info);
        ixrevan_delete_infotwo= (TextView)view.findViewById(R.id.ixrevan_delete_infotwo);
        confirmTv = (Button)view.findViewById(R.id.ixrevan_confirm_tv);
        cancelTv = (Button)view.findViewById(R.id.ixrevan_cancel_tv);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
    }

    /**
     * Also binds a close icon, which showDeleteDialog wires to the same listener as both buttons.
     */
    private static void initConfirmDeleteDialog(Activity activity){
        dialog = new Dialog(activity, R.style.IXREVAN_Custom_Dialog);
        view = LayoutInflater.from(activity).inflate(R.layout.ixrevan_deletelogininfo, null);
        msgTv = (TextView)view.findViewById(R.id.lb_delete_info);
        confirmTv = (Button)view.findViewById(R.id.lb_confirm_tv);
        cancelTv = (Button)view.findViewById(R.id.lb_cancel_tv);
        lb_iv_logindelete_close = (ImageView) view.findViewById(R.id.lb_iv_logindelete_close);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
    }

    /**
     * An empty msg keeps the layout's default text; a null msg is not equal to "" and is passed to
     * setText. The animation starts only when the dialog is actually about to be shown.
     */
    public static void showDialog(Activity activity, String msg){
        try {
            init(activity);
            if(!"".equals(msg)){
                msgTv.setText(msg);
            }
            // Showing a dialog for a finishing activity is skipped, because its window can no
            // longer host one.
            if(dialog != null && !dialog.isShowing() && !activity.isFinishing()){
                if (circleIv != null) {
                    circleIv.startAnimation(rotaAnimation());
                }
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates its own copy of the loading layout into a local view, so the shared view and msgTv
     * fields stay untouched.
     */
    public static void showLoadingDialog(final Activity activity, final String msg) {
        try {
            loading = new Dialog(activity, R.style.IXREVAN_Custom_Dialog);
            View view = LayoutInflater.from(activity).inflate(R.layout.ixrevan_loading, null);
            circleLoading = (ImageView) view.findViewById(R.id.lb_circle_iv);
            loading.setCancelable(false);
            loading.setCanceledOnTouchOutside(false);
            loading.setContentView(view);
            ISSHOW = true;
            if (!"".equals(msg)) {
                TextView textview = (TextView) view.findViewById(R.id.lb_msg_tv);
                textview.setText(msg);
            }
            // The loading dialog was just created, so it is never already showing; the
            // activity-finishing check is the one that can skip the show.
            if (loading != null && !loading.isShowing() && !activity.isFinishing()) {
                circleLoading.startAnimation(rotaAnimation());
                loading.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the loading dialog is currently visible, so repeated calls are harmless.
     */
    public static void dismissLoadingDialog() {
        try {
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
                if (circleLoading != null) {
                    circleLoading.clearAnimation();
                }
                // Dropping the reference lets the next showLoadingDialog start from a fresh
                // dialog.
                loading = null;
                ISSHOW = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The confirm button, the cancel button and the close icon all share one listener, which
     * receives the clicked view and must tell them apart by it.
     */
    public static void showDeleteDialog(Activity activity, String msg,
                                        boolean flag, View.OnClickListener listener){
        try {
            initConfirmDeleteDialog(activity);
            if(!"".equals(msg)){
                msgTv.setText(msg);
            }
            confirmTv.setOnClickListener(listener);
            cancelTv.setOnClickListener(listener);
            lb_iv_logindelete_close.setOnClickListener(listener);
            if(dialog != null && !dialog.isShowing() && !activity.isFinishing()){
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更换用哈时的dialog
     * */
    public static void showChangeAccountDialog(Activity activity, String msg,
                                               String deleteinfotwo, String confirm, String cancel, View.OnClickListener listener){
        try {
            // Each empty string keeps the text the layout already has; any non-empty value
            // replaces it.
            initConfirmChangeDialog(activity);
            if(!"".equals(msg)){
                msgTv.setText(msg);
            }
            if(!"".equals(deleteinfotwo)){
                // When the second line starts with that prefix, only the single character at index
                // 8 is colored, for example the ninth character of the message.
                if (deleteinfotwo.startsWith("删除后")){
                    SpannableString spannableString = new SpannableString(deleteinfotwo);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#3ec233"));
                    spannableString.setSpan(colorSpan,8,9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ixrevan_delete_infotwo.setText(spannableString);
                }else{
                    ixrevan_delete_infotwo.setText(deleteinfotwo);
                }
            }
            if(!"".equals(confirm)){
                confirmTv.setText(confirm);
            }
            if(!"".equals(cancel)){
                cancelTv.setText(cancel);
            }
            // Both buttons share one listener; it must distinguish them by the view it receives.
            confirmTv.setOnClickListener(listener);
            cancelTv.setOnClickListener(listener);
            if(dialog != null && !dialog.isShowing() && !activity.isFinishing()){
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 游客登陆的dialog
     * */
    public static void showTouristDialog(Activity activity){
        try {
            initTouristDialog(activity);
            // Sets the same colored text that initTouristDialog already applied, so the visible
            // result does not change.
            SpannableString spannableString = new SpannableString("正在使用 游客登陆 ...");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff6300"));
            spannableString.setSpan(colorSpan,5,9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgTv.setText(spannableString);
            if(dialog != null && !dialog.isShowing() && !activity.isFinishing()){
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * loading转圈
     * */
    public static void showDialog(Activity activity, boolean flag, String msg){
        try {
            init(activity);
            if(!"".equals(msg)){
                msgTv.setText(msg);
            }
            if(null != dialog && !dialog.isShowing() && !activity.isFinishing()){
                // Cancelable is applied after init, which had set it to false; when flag is true,
                // the back key can close the spinner, though a touch outside still cannot.
                dialog.setCancelable(flag);
                if (circleIv != null) {
                    circleIv.startAnimation(rotaAnimation());
                }
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Stops the shared spinner and closes whichever dialog is in the shared field, whatever built
     * it, then clears the field so a second call does nothing.
     */
    public static void dismissDialog(){
        try {
            if(dialog != null && dialog.isShowing()){
                if (circleIv != null) {
                    circleIv.clearAnimation();
                }
                dialog.dismiss();
                dialog = null;
                ISSHOW = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as dismissDialog but leaves circleIv's animation alone; meant for shared dialogs that
     * have no spinner.
     */
    public static void dismissPopDialog(){
        try {
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
                ISSHOW = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One turn goes from 0 to 355 degrees around the view's centre in 888 ms at constant speed,
     * then restarts from 0 with no limit on repeats. A new instance is returned on each call.
     */
    public static Animation rotaAnimation(){
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 355.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(888);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setStartOffset(0);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        return  rotateAnimation;
    }

    /**
     * Fills the gift card from its arguments; an empty code or usage text keeps the layout's
     * default, and the copy action is handed to the caller's listener.
     */
    public static void showGiftDialog(Activity activity, String code, String startTime, String endTime,
                                      String use, View.OnClickListener listener){
        try {
            initGiftDialog(activity);
            if(!"".equals(code)){
                ixrevan_giftcode.setText(code);
            }
            // Empty dates become the no-limit wording. For example, a start of "" and an end of
            // "E" gives "有效期 : 不限 至 E", and two empty dates give "有效期 : 不限". A null date is
            // neither equal nor unequal to "" in these tests as written: it counts as non-empty,
            // and concatenation prints it as "null".
            if(!"".equals(startTime) && !"".equals(endTime)){
                ixrevan_gifttime.setText("有效期 : "+startTime+" 至 "+endTime);
            }else if("".equals(startTime) && !"".equals(endTime)){
                ixrevan_gifttime.setText("有效期 : "+"不限"+" 至 "+endTime);
            }else if(!"".equals(startTime) && "".equals(endTime)){
                ixrevan_gifttime.setText("有效期 : "+startTime+" 至 "+"不限");
            }else if("".equals(startTime) && "".equals(endTime)){
                ixrevan_gifttime.setText("有效期 : "+"不限");
            }
            if(!"".equals(use)){
                ixrevan_giftuse.setText(use);
            }
            ixrevan_copycode.setOnClickListener(listener);
            // The close row dismisses the dialog but leaves the shared field set, so ISSHOW keeps
            // its value.
            ixrevan_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            });
            if(dialog != null && !dialog.isShowing() && !activity.isFinishing()){
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike most other builders, this one has no try block, so an exception from inflation or a
     * view lookup reaches the caller.
     */
    public static void showLoginDialog(Activity activity, CharSequence text, View.OnClickListener listener) {
        dialog = new Dialog(activity, R.style.IXREVAN_Custom_Dialog);
        view = LayoutInflater.from(activity).inflate(R.layout.ixrevan_login_toast, null);
        RelativeLayout bgLayout = (RelativeLayout) view.findViewById(R.id.ixrevan_logintoast_bg);
        // Forces the background to 280 by 43 dp, converted to pixels for this device by
        // AppHelper.dip2px.
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppHelper.dip2px(activity,280),AppHelper.dip2px(activity,43));
        bgLayout.setLayoutParams(layoutParams);
        if (view == null) { return; }
        TextView message = (TextView) view.findViewById(R.id.ixrevan_logintoast_tip);
        message.setText(text);
        ImageView cancel = (ImageView)view.findViewById(R.id.ixrevan_logintoast_cancle);
        cancel.setOnClickListener(listener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // With top gravity, y is an offset of 100 pixels down from the top edge of the screen.
        params.y = 100;
        window.setAttributes(params);
        /* 【重力】居上 */
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(view);
        if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Same top-anchored toast as showLoginDialog, but the cancel icon is removed, so the user
     * cannot close it from the toast.
     */
    public static void showRequestPermissionTipDialog(Activity activity, CharSequence text, View.OnClickListener listener) {
        dialog = new Dialog(activity, R.style.IXREVAN_Custom_Dialog);
        view = LayoutInflater.from(activity).inflate(R.layout.ixrevan_login_toast, null);
        RelativeLayout bgLayout = (RelativeLayout) view.findViewById(R.id.ixrevan_logintoast_bg);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppHelper.dip2px(activity,280),AppHelper.dip2px(activity,43));
        bgLayout.setLayoutParams(layoutParams);
        if (view == null) { return; }
        TextView message = (TextView) view.findViewById(R.id.ixrevan_logintoast_tip);
        message.setText(text);
        ImageView cancel = (ImageView)view.findViewById(R.id.ixrevan_logintoast_cancle);
        cancel.setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 100;
        window.setAttributes(params);
        /* 【重力】居上 */
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(view);
        if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows a non-cancelable notice whose only exit is the caller's button listener.
     */
    public static void showFreezeView(Activity activity, String msg, String button, View.OnClickListener listener) {
        dialog = new Dialog(activity, R.style.IXREVAN_Custom_Dialog);
        view = LayoutInflater.from(activity).inflate(R.layout.ixrevan_freeze_view, null);
        TextView msgView = (TextView) view.findViewById(R.id.ixrevan_alert_msg);
        msgView.setText(msg);
        Button changeView = (Button)view.findViewById(R.id.ixrevan_change);
        changeView.setText(button);
        changeView.setOnClickListener(listener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Uses its own authDialog field, so the shared dialog and any loading spinner stay as they
     * are.
     */
    public static void showAuthView(Activity activity, View.OnClickListener listener1, View.OnClickListener listener2, boolean showClose) {
        // Closes any auth dialog that is still visible before the field is replaced, so at most
        // one stays open.
        dismissAuthDialog();
        authDialog = new Dialog(activity, R.style.IXREVAN_Custom_Dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.ixrevan_auth_view, null);
        Button authView = (Button)view.findViewById(R.id.ixrevan_confirm);
        Button closeView = (Button)view.findViewById(R.id.ixrevan_cancel);
        LinearLayout hideLayout = (LinearLayout) view.findViewById(R.id.hide_ll);
        // A true showClose hides the hide_ll row; a false one shows it.
        if (showClose) {
            hideLayout.setVisibility(View.GONE);
        } else {
            hideLayout.setVisibility(View.VISIBLE);
        }
        // A null listener leaves that button with no click handler at all.
        if (listener2 != null) {
            closeView.setOnClickListener(listener2);
            dismissAuthDialog();
        }
        if (listener1 != null) {
            authView.setOnClickListener(listener1);
        }
        authDialog.setCancelable(false);
        authDialog.setCanceledOnTouchOutside(false);
        authDialog.setContentView(view);
        if (authDialog != null && !authDialog.isShowing() && !activity.isFinishing()) {
            authDialog.show();
        }
    }

    /**
     * Does nothing unless the auth dialog is visible; it clears ISSHOW even though the auth dialog
     * is not a spinner.
     */
    public static void dismissAuthDialog(){
        try {
            if(authDialog != null && authDialog.isShowing()) {
                authDialog.dismiss();
                authDialog = null;
                ISSHOW = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the auth layout with a custom title; a null or empty msg keeps the layout's title. A
     * visible earlier role dialog is not dismissed before roleDialog is overwritten.
     */
    public static void showRoleView(Activity activity, View.OnClickListener listener, String msg) {
        roleDialog = new Dialog(activity, R.style.IXREVAN_Custom_Dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.ixrevan_auth_view, null);
        Button authView = (Button)view.findViewById(R.id.ixrevan_confirm);
        Button closeView = (Button)view.findViewById(R.id.ixrevan_cancel);
        TextView title = (TextView) view.findViewById(R.id.title);
        if (!TextUtils.isEmpty(msg)) {
            title.setText(msg);
        }
        // The same listener goes on both buttons, so it must tell them apart by the view it
        // receives.
        if (listener != null) {
            closeView.setOnClickListener(listener);
        }
        if (listener != null) {
            authView.setOnClickListener(listener);
        }
        roleDialog.setCancelable(false);
        roleDialog.setCanceledOnTouchOutside(false);
        roleDialog.setContentView(view);
        if (roleDialog != null && !roleDialog.isShowing() && !activity.isFinishing()) {
            roleDialog.show();
        }
    }

    /**
     * Closes only the dialog currently in roleDialog; one that has been replaced in the field is
     * no longer reachable from here.
     */
    public static void dismissRoleDialog(){
        try {
            if(roleDialog != null && roleDialog.isShowing()) {
                roleDialog.dismiss();
                roleDialog = null;
                ISSHOW = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
