/*
 * Keeps a single loading dialog and its spinner image in static fields shared by the whole
 * process. showLoading reuses a dialog already showing for the same activity. Otherwise it tears
 * down the old one and builds a new one with a rotating image. hideLoading stops the rotation,
 * dismisses the dialog and forgets both. These calls touch views, so they belong on the UI thread.
 */
package com.privoto.plugin.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.privoto.plugin.R;

/**
 * Loading overlay for web pages: showLoading is called on every progress step below 100, so it
 * shows at most one dialog per activity; hideLoading is safe when nothing is shown.
 */
public class LoadingUtil {

    private static Dialog loading;
    private static ImageView circleIv;

    public static void showLoading(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Repeated calls during page loading return here without building anything, as long as the
        // same activity's dialog is still up.
        if (loading != null && loading.isShowing() && loading.getOwnerActivity() == activity) {
            return;
        }
        // A dialog owned by another activity is dismissed first, so the statics never refer to two
        // dialogs.
        hideLoading();
        try {
            loading = new Dialog(activity, R.style.IXREVAN_Custom_Dialog);
            loading.setOwnerActivity(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.ixrevan_loading, null);
            circleIv = (ImageView) view.findViewById(R.id.lb_circle_iv);
            // Back presses and outside touches cannot dismiss it; only hideLoading removes it.
            loading.setCancelable(false);
            loading.setCanceledOnTouchOutside(false);
            loading.setContentView(view);
            loading.show();
            if (circleIv != null) {
                circleIv.startAnimation(DialogUtil.rotaAnimation());
            }
        } catch (Exception e) {
            // Failures while inflating or showing are printed and swallowed. A dialog left not
            // showing is cleared by the next showLoading, because its isShowing check fails and
            // hideLoading runs.
            e.printStackTrace();
        }
    }

    public static void hideLoading() {
        try {
            if (circleIv != null) {
                circleIv.clearAnimation();
            }
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when dismiss threw, so the next showLoading always starts from empty
        // fields.
        loading = null;
        circleIv = null;
    }
}
