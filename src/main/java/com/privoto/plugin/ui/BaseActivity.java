/*
 * Base plugin activity that keeps a stack of full-screen content views and sets the top one as the
 * activity's content whenever views are pushed or popped. It finishes the activity when the last
 * view would be popped. On create, unless a subclass makes changeSystemUi return false, it
 * rescales the application's and the activity's display metrics so the longer screen edge spans
 * 850 density-independent units. The unscaled density pair is captured once in static fields and
 * reused by every later instance. On destroy it dismisses every DialogUtil dialog, so subclasses
 * that call super.onDestroy need not close them.
 */
package com.privoto.plugin.ui;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.privoto.plugin.component.DialogUtil;
import com.privoto.plugin.library.DLBasePluginActivity;
import com.privoto.plugin.utils.Logger;

import java.lang.reflect.Method;
import java.util.Stack;

public class BaseActivity extends DLBasePluginActivity {

    /**
     * Views shown by this activity, with the top one currently set as content; pushView2Stack and
     * popViewFromStack keep it in step with setContentView.
     */
    protected Stack<View> mStackView = new Stack<>();

    private final String className = getClass().getSimpleName();
    /**
     * Density and scaledDensity as they were before the first rescale, where zero means not yet
     * captured; being static, they outlive each activity, so later rescales still derive the font
     * ratio from unscaled values.
     */
    private static float sNoncompatDensity;
    private static float sNoncompatScaledDensity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(changeSystemUi()){
            Logger.msg(getClass().getSimpleName()+"changeSystemUi");
            setCustomDensity(that, that.getApplication());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtil.dismissAuthDialog();
        DialogUtil.dismissDialog();
        DialogUtil.dismissLoadingDialog();
        DialogUtil.dismissPopDialog();
        DialogUtil.dismissRoleDialog();
    }


    /**
     * Clears focus from the current top before replacing the content, then gives the new view
     * focus; an empty stack skips the peek, since Stack.peek throws EmptyStackException when
     * empty.
     */
    public void pushView2Stack(View view) {
        if (mStackView.size() > 0) {
            View lastView = mStackView.peek();
            lastView.clearFocus();
        }
        mStackView.push(view);
        setContentView(view);
        view.requestFocus();
        view.bringToFront();
    }

    public void popViewFromStack() {
        // With one view or none left, popping would leave nothing to show, so the activity
        // finishes instead and the last view stays in the stack.
        if (mStackView.size() > 1) {
            View lastView = mStackView.pop();
            lastView.clearFocus();
            View nextView = mStackView.peek();
            setContentView(nextView);
            nextView.requestFocus();
            nextView.bringToFront();
        } else {
            finish();
        }
    }


    public void pushSingleView(View view) {
        for (int i = 0; i < mStackView.size(); i++) {
            View lastView = mStackView.peek();
            lastView.clearFocus();
        }

        mStackView.push(view);
        setContentView(view);
        view.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setDefaultDisplay() {
        Logger.msg(className + ",setDefaultDisplay");
        // Runs only on API levels above M; if the reflective lookup returns -1, the current
        // configuration is left untouched rather than applying an invalid density.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            // 设置为系统默认值
            configuration.setToDefaults();
            configuration.densityDpi = getDefaultDisplayDensity();
            if (configuration.densityDpi == -1) {
                return;
            }
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
    }

    /**
     * 获取系统默认的屏幕密度，失败时返回 -1
     */
    public int getDefaultDisplayDensity() {
        try {
            // WindowManagerGlobal is a hidden framework class, so it is reached by reflection;
            // getWindowManagerService is static, so the receiver passed to invoke is ignored, and
            // any lookup or access failure lands in the catch and yields -1.
            Class clazz = Class.forName("android.view.WindowManagerGlobal");
            Method method = clazz.getMethod("getWindowManagerService");
            method.setAccessible(true);
            Object iwindowManager = method.invoke(clazz);

            Method method2 = iwindowManager.getClass().getMethod("getInitialDisplayDensity", int.class);
            method2.setAccessible(true);
            // Asks for the initial density of the default display; the boxed Integer result is
            // unboxed by the int cast.
            Object result = method2.invoke(iwindowManager, Display.DEFAULT_DISPLAY);
            Logger.msg(className + ",getDefaultDisplayDensity =" + (int) result);
            return (int) result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    // 以屏幕长边 850dp 为基准重新计算应用和界面的显示密度
    private void setCustomDensity(Activity activity, final Application application) {
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // Captured only on the first call, because later calls would otherwise read metrics this
        // method has already overwritten.
        if (sNoncompatDensity == 0) {
            Logger.msg("appDisplayMetrics.density =" + appDisplayMetrics.density);
            Logger.msg("appDisplayMetrics.scaledDensity =" + appDisplayMetrics.scaledDensity);
            sNoncompatDensity = appDisplayMetrics.density;
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity;
        }
        // Example: a 1920x1080 screen gives 1920 / 850 ≈ 2.259 for density, and densityDpi becomes
        // (int)(160 × 2.259) = 361.
        float targetDensity = Math.max(appDisplayMetrics.widthPixels, appDisplayMetrics.heightPixels) / 850f;
        // Keeps the user's font scaling by applying the original scaledDensity-to-density ratio to
        // the new density; with a ratio of 1.0 both values come out equal.
        float targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity);
        int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);
        Logger.msg("appDisplayMetrics.widthPixels =" + appDisplayMetrics.widthPixels);
        Logger.msg("appDisplayMetrics.heightPixels =" + appDisplayMetrics.heightPixels);
        Logger.msg("targetDensity =" + targetDensity);
        Logger.msg("targetScaledDensity =" + targetScaledDensity);
        Logger.msg("targetDensityDpi =" + targetDensityDpi);
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        // The activity's resources carry their own DisplayMetrics, so the same three values are
        // written there too.
        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
    }

    /**
     * Hook for subclasses; returning false skips the density rescale in onCreate.
     */
    public boolean changeSystemUi(){
        return true;
    }


}
