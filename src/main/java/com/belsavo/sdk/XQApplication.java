/*
 * Application subclass that, on start, caches the display density values, configures the global
 * ImageLoader and forwards create, attachBaseContext and configuration-change events to XQSDK. It
 * also keeps a static stack of activities, which addActivity fills and killActivity finishes in
 * one pass, plus static download constants and a shared download status.
 */
package com.belsavo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Stack;

import selrilia.automatic.AutomaticManager;

public class XQApplication extends Application {

    /**
     * The update APK path is therefore /sdcard/UpdateRelease.apk.
     */
    public static final String savePath = "/sdcard/";
    public static final String saveFileName = savePath + "UpdateRelease.apk";
    /* 正在下载 */
    public static final int DOWNLOADING = -1;
    /* 暂停下载 */
    public static final int PAUSE = -2;
    /* 下载完成 */
    public static final int FINISH = -3;
    /* 结束下载 */
    public static final int CANCEL = -4;
    /**
     * Static and strongly held, so activities stay referenced until killActivity clears the stack.
     */
    private static Stack<Activity> stack = new Stack<Activity>();
    public static float scale = 0;
    public static float fontScale = 0;
    /**
     * Shared download state, holding one of the negative codes above; it starts as DOWNLOADING.
     */
    public static int STATUS = DOWNLOADING;

    public void onCreate() {
        super.onCreate();
        new AutomaticManager(this); // registers the foreground/background tracking of the activities

        // Density and scaled density are kept in static fields so other code can read them without
        // a context. Both read 0 until onCreate runs.
        scale = this.getResources().getDisplayMetrics().density;
        fontScale = this.getResources().getDisplayMetrics().scaledDensity;

        // Thread priority 3 (NORM_PRIORITY 5 minus 2), a 50 MB disk cache with MD5-named files,
        // and LIFO order so the most recently requested images load first.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(configuration);

        // XQSDK receives onAppCreate only after ImageLoader has been initialized.
        XQSDK.getInstance().onAppCreate(this);
    }

    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        XQSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XQSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    public static void addActivity(Activity act) {
        if (act != null) {
            stack.add(act);
        }
    }

    /**
     * Finishes every stacked activity in the order they were added, then empties the stack.
     */
    public static void killActivity() {
        for (Activity act : stack) {
            if (act != null) {
                act.finish();
            }
        }
        stack.clear();
    }
}
