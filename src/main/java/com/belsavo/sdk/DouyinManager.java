/*
 * Sets up as many as three ad-attribution trackers (GDTAction, TurboAgent and AppLog) from
 * whichever ids are supplied, then forwards payment and registration events to each tracker that
 * was set up. douYinStatistics must run first, because it sets the static flags that sdkPaySuccess
 * and sdkRegisterSuccess check. If it has not run, or its ids were empty, those calls report
 * nothing. getProcessName lets TurboAgent start only in the app's main process.
 */
package com.belsavo.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.ChannelType;
import com.qq.gdt.action.GDTAction;
import com.belsavo.sdk.utils.Logger;

import java.math.BigDecimal;

public class DouyinManager {

    /**
     * Each flag is true only after douYinStatistics has run with that tracker's ids non-empty. All
     * three are static and are read by the event methods below.
     */
    public static boolean isEnable = false;
    public static boolean isKwEnable = false;
    public static boolean isTXEnable = false;

    /**
     * GDTAction and TurboAgent each need both of their ids, and AppLog needs only appid. In every
     * branch an empty channel is replaced by "default".
     */
    public static void douYinStatistics(Context context, String channel, String appid, String kw_appid, String kw_appName, String txAppId, String txAppkey) {
        // 接入腾讯信息流统计
        if (TextUtils.isEmpty(txAppId) || TextUtils.isEmpty(txAppkey)) {
            isTXEnable = false;
        } else {
            isTXEnable = true;
            Logger.msg(context, "douYinStatistics  tx txAppId: " + txAppId + "------ txAppkey: ***" + "------ channel: " + channel);
            if (!TextUtils.isEmpty(channel)) {
                GDTAction.init(context, txAppId, txAppkey, ChannelType.CHANNEL_TENCENT, channel);
            } else {
                GDTAction.init(context, txAppId, txAppkey, ChannelType.CHANNEL_TENCENT, "default");
            }
            GDTAction.start();
        }

        // 接入快手信息流统计
        if (TextUtils.isEmpty(kw_appid) || TextUtils.isEmpty(kw_appName)) {
            isKwEnable = false;
        } else {
            isKwEnable = true;
            Logger.msg(context, "douYinStatistics  kw kwAppId: " + kw_appid + "------ kwAppName: " + kw_appName + "------ channel: " + channel);
            if (!TextUtils.isEmpty(channel)) {
                // TurboAgent is initialized only when the current process name equals the package
                // name. A null process name fails this test, so init is skipped.
                if (context.getApplicationContext().getPackageName().equals(getProcessName(context.getApplicationContext()))){
                    TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context.getApplicationContext()).setAppId(kw_appid).setAppName(kw_appName).setAppChannel(channel).setEnableDebug(true).build());
                }
            } else {
                if (context.getApplicationContext().getPackageName().equals(getProcessName(context.getApplicationContext()))) {
                    TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context.getApplicationContext()).setAppId(kw_appid).setAppName(kw_appName).setAppChannel("default").setEnableDebug(true).build());
                }
            }
        }
        // 接入抖音信息流统计
        if (TextUtils.isEmpty(appid)) {
            isEnable = false;
        } else {
            isEnable = true;
            Logger.msg(context, "douYinStatistics: " + appid + "------" + channel);
            if (!TextUtils.isEmpty(channel)) {
                InitConfig config = new InitConfig(appid, channel);
                config.setUriConfig(0);
                config.setEnablePlay(true);
                config.setAbEnable(false);
                config.setAutoStart(true);
                // AppLog encryption and compression follow the boolean "debug" SDK parameter,
                // which counts as false when absent. Only the no-channel branch below also calls
                // setLogEnable(true).
                AppLog.setEncryptAndCompress(XQSDK.getInstance().getSDKParams().getBoolean("debug") != null ? XQSDK.getInstance().getSDKParams().getBoolean("debug") : false);
                AppLog.init(context.getApplicationContext(), config);
                Logger.msg(context, "douYinStatistics: " + appid + "------" + channel);
            } else {
                InitConfig config = new InitConfig(appid, "default");
                config.setUriConfig(0);
                config.setLogEnable(true);
                config.setEnablePlay(true);
                config.setAbEnable(false);
                config.setAutoStart(true);
                AppLog.setEncryptAndCompress(XQSDK.getInstance().getSDKParams().getBoolean("debug") != null ? XQSDK.getInstance().getSDKParams().getBoolean("debug") : false);
                AppLog.init(context.getApplicationContext(), config);
            }
        }
    }

    /**
     * Scans the running app processes for the entry whose pid matches this process and returns its
     * name. Returns null when nothing matches or the lookup throws.
     */
    public static String getProcessName(Context cxt) {
        String processName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
                if (procInfo.pid == pid) {
                    processName = procInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * should_pay is a decimal amount string, and each enabled tracker receives it in its own unit.
     * Empty amounts are reported to none of them.
     */
    public static void sdkPaySuccess(String should_pay, String payType) {
        if (isEnable) {
            if (!TextUtils.isEmpty(should_pay)) {
                // Reported in whole yuan: the fraction of an amount such as "6.5" is dropped.
                GameReportHelper.onEventPurchase("", "", "", 1, payType, "¥", true, new BigDecimal(should_pay).intValue());
            }
        }
        if(isKwEnable){
            if (!TextUtils.isEmpty(should_pay)) {
                // TurboAgent gets the full decimal value, so "6.5" stays 6.5.
                TurboAgent.onPay(Double.parseDouble(should_pay));
            }
        }
        if(isTXEnable){
            if (!TextUtils.isEmpty(should_pay)) {
                // Converted to hundredths as an int: "6.5" gives 650, and "6.505" also gives 650
                // because intValue drops the remaining fraction.
                int totalAmount = new BigDecimal(should_pay).multiply(new BigDecimal(100)).intValue();
                // Only "alipay" and "wechat" reach GDTAction, with surrounding spaces ignored. Any
                // other payType is not reported to it.
                if (TextUtils.equals("alipay",payType.trim())){
                    ActionUtils.onPurchase("", "", "", 1, "支付宝", "CNY", totalAmount, true);//支付宝
                }else if (TextUtils.equals("wechat",payType.trim())){
                    ActionUtils.onPurchase("", "", "", 1, "微信支付", "CNY", totalAmount, true);//微信支付
                }
            }
        }
    }

    /**
     * Reports a registration to each enabled tracker. GDTAction always records it with the method
     * name "WeChat".
     */
    public static void sdkRegisterSuccess() {
        if(isEnable){
            GameReportHelper.onEventRegister(" BELSAVO_REGISTER_SUCCESS", true);
        }
        if(isKwEnable){
            TurboAgent.onRegister();
        }
        if(isTXEnable){
            ActionUtils.onRegister("WeChat", true);
        }
    }
}
