/*
 * Collects static helpers the SDK calls for device identity, input checks, permissions, package
 * lookups and text layout. Device ID handling is the one path that keeps state: createDeviceId
 * reads SharedPref, then a file on external storage, then falls back to an MD5 of ANDROID_ID or of
 * a random UUID, and writes the result back to both places; getDeviceID calls it on demand.
 * getOAID likewise copies a SharedPref value into Cache. The other methods keep no state, and most
 * catch exceptions and return "" or false.
 */
package com.privoto.plugin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.bean.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备与应用相关的工具方法
 */
public class AppHelper {

    /** 权限申请码，GBSDKManager.onRequestPermissionsResult 处理 */
    public static final int PERMISSION_REQUEST_CODE = 333;

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    /** 设备号在 SharedPref 中的 key */
    private static final String DEVICE_ID_KEY = "ixrevan_device_id";
    /** 设备号在外部存储中的文件（卸载重装后仍可读回），需要写存储权限 */
    private static final String DEVICE_ID_FILE = ".ixrevan_device_id";

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 10dp at
     * density 2.75 gives 27.5 + 0.5 = 28, not 27.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 读取安装包 APK 签名块中的渠道，格式 "<agent>_<isC>"，没有渠道时返回 "default"
     */
    public static String getChannel(Context context) {
        try {
            // Any exception or empty result from ApkV2SignUtils falls through to "default", so
            // callers always get a non-empty string.
            String channel = ApkV2SignUtils.readCurrentChannel(context);
            if (!TextUtils.isEmpty(channel)) {
                return channel;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "default";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 中国大陆手机号：1 开头的 11 位数字
     */
    public static boolean isMobile(String mobile) {
        // matches must cover the whole string: "13800138000" passes, while "+8613800138000" or a
        // 12-digit number fails; null returns false.
        return mobile != null && mobile.matches("^1\\d{10}$");
    }

    /**
     * 账号：6-11 位，字母和数字组合
     */
    public static boolean isAccount(String account) {
        // The two lookaheads require at least one letter and one digit anywhere: "abc123" passes,
        // "abcdef" and "123456" fail, and "abc1234567890" fails on its length of 13.
        return account != null && account.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]{6,11}$");
    }

    /**
     * 检查写存储权限（设备号文件用），未授权时以请求码 333 申请并返回 false。
     * Android 6.0 以下安装时已授权；Android 10 起没有可申请的共享存储写权限，设备号只存在应用内。
     */
    public static boolean checkAndRequestPermission(Activity activity) {
        // true here only means no prompt is needed, not that the file will be used;
        // getDeviceIdFile still returns null from API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later through onRequestPermissionsResult, so false means the request
        // is pending, not that it was denied.
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        return false;
    }

    /**
     * 生成并保存设备号：已有则沿用（应用内或外部存储文件中的），否则由 ANDROID_ID 或随机 UUID 生成
     */
    public static void createDeviceId(Context context) {
        SharedPref sp = SharedPref.getInstance(context);
        // SharedPref is checked first and the external file second, so a value already in
        // SharedPref wins even when the file holds a different one.
        String deviceId = sp.getString(DEVICE_ID_KEY, "");
        File file = getDeviceIdFile(context);
        if (TextUtils.isEmpty(deviceId) && file != null && file.exists()) {
            deviceId = readFile(file);
        }
        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // When ANDROID_ID is empty, a random UUID is hashed instead, so that ID stays the same
            // only while it is kept in SharedPref or the file.
            deviceId = Md5Util.md5(TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);
        }
        // Written back on every call, so an ID read from the file is copied into SharedPref and
        // later calls skip the file.
        sp.putString(DEVICE_ID_KEY, deviceId);
        // The file is only created, never overwritten, so a different SharedPref value does not
        // replace an existing file.
        if (file != null && !file.exists()) {
            writeFile(file, deviceId);
        }
    }

    public static String getDeviceID(Context context) {
        String deviceId = SharedPref.getInstance(context).getString(DEVICE_ID_KEY, "");
        if (TextUtils.isEmpty(deviceId)) {
            // createDeviceId returns nothing and stores the value in SharedPref, so it is read
            // back from there.
            createDeviceId(context);
            deviceId = SharedPref.getInstance(context).getString(DEVICE_ID_KEY, "");
        }
        return deviceId;
    }

    /**
     * 外部存储中的设备号文件，没有写权限或 Android 10 起返回 null
     */
    private static File getDeviceIdFile(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return new File(Environment.getExternalStorageDirectory(), DEVICE_ID_FILE);
    }

    private static String readFile(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from file.length() and filled by one read call; a read of 0 or
            // -1 gives "", which createDeviceId treats as no ID.
            byte[] data = new byte[(int) file.length()];
            int len = in.read(data);
            return len > 0 ? new String(data, 0, len, StandardCharsets.UTF_8).trim() : "";
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }
    }

    private static void writeFile(File file, String content) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * 设备描述：品牌 型号 Android 版本
     */
    public static String getDeviceInfo() {
        // Fields are joined with single spaces, so a model name that contains spaces cannot be
        // split back out.
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * IMEI，没有电话权限或系统不允许读取时返回 ""
     */
    public static String getMobileImei(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw SecurityException on newer Android even with the permission
            // granted; the catch turns that into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }
    }

    /**
     * WLAN 网卡 MAC 地址 "aa:bb:cc:dd:ee:ff"，取不到时返回 ""
     */
    public static String getMobileMacAddr(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is examined; if there is none, the loop ends and
                // "" is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // b & 0xff makes each byte unsigned before formatting, so 0xAB prints as "ab"
                    // rather than as a negative number.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "";
    }

    /**
     * OAID：取 Cache 中的值，其次 SharedPref 的 "oaid"，都没有时返回 ""
     */
    public static String getOAID(Context context) {
        String oaid = Cache.getInstance().getOaid();
        // A SharedPref hit is copied into Cache so later calls skip storage; a null context skips
        // this fallback entirely.
        if (TextUtils.isEmpty(oaid) && context != null) {
            oaid = SharedPref.getInstance(context).getString(Constants.OAID, "");
            if (!TextUtils.isEmpty(oaid)) {
                Cache.getInstance().setOaid(oaid);
            }
        }
        return oaid == null ? "" : oaid;
    }

    /**
     * 校验应用签名证书的 MD5 与服务端下发的 sdk_hash，不一致时只记录日志
     */
    public static void isHash(String sdkHash, Context context) {
        if (TextUtils.isEmpty(sdkHash) || context == null) {
            return;
        }
        String appHash = getSignatureMd5(context);
        // Colons are removed from sdkHash and case is ignored, so "AB:CD:..." matches the
        // lowercase hex built by getSignatureMd5.
        if (!sdkHash.replace(":", "").equalsIgnoreCase(appHash)) {
            Logger.msg("应用签名与服务端不一致 app:" + appHash + " server:" + sdkHash);
        }
    }

    private static String getSignatureMd5(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed, and its MD5 is written out as 32 lowercase hex
            // characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }
    }

    /**
     * 模拟器检测
     */
    public static boolean isSimulator(Context context) {
        // A single match is enough to report an emulator: generic, unknown or sdk markers in the
        // build strings, emulator hardware names, or the presence of the qemu device files.
        String fingerprint = Build.FINGERPRINT;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        String hardware = Build.HARDWARE;
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(product)
                || "sdk".equals(product)
                || product.contains("sdk_gphone")
                || product.contains("vbox86p")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox86")
                || new File("/dev/qemu_pipe").exists()
                || new File("/dev/socket/qemud").exists();
    }

    public static boolean isWeixinAvailable(Context context) {
        try {
            // The lookup throws NameNotFoundException when the package is absent; flag 0 fetches
            // no extra package data.
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开微信（JS 接口线程中调用，不弹 Toast）
     */
    public static void openWeixin(Context context) {
        // A null launch intent means the package is absent or has no launcher activity; in either
        // case only a log line is written.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WEIXIN_PACKAGE);
        if (intent == null) {
            Logger.msg("未安装微信");
            return;
        }
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 交给其他应用打开（QQ、浏览器等），没有能打开它的应用时只记日志
     */
    public static void startView(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.msg("没有能打开的应用: " + intent.getData());
        }
    }

    /**
     * 按 TextView 宽度重新折行，续行用与 indent 等宽的空格缩进（悬挂缩进）。
     * 视图还没有宽度或没有文字时返回 ""，调用方保留原文。
     */
    public static String autoSplitText(TextView tv, String indent) {
        String rawText = tv.getText().toString();
        // The width is the text area inside the padding; before layout getWidth() is 0, so the
        // method returns "".
        float width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        if (width <= 0 || TextUtils.isEmpty(rawText)) {
            return "";
        }
        TextPaint paint = tv.getPaint();

        String indentSpace = "";
        if (!TextUtils.isEmpty(indent)) {
            float spaceWidth = paint.measureText(" ");
            // The indent becomes enough spaces to cover its pixel width, rounded up: an indent
            // 30px wide with 8px spaces gives ceil(3.75) = 4 spaces. A zero space width falls back
            // to one space per indent character.
            int count = spaceWidth > 0 ? (int) Math.ceil(paint.measureText(indent) / spaceWidth) : indent.length();
            StringBuilder sp = new StringBuilder();
            for (int i = 0; i < count; i++) {
                sp.append(' ');
            }
            indentSpace = sp.toString();
        }
        float indentWidth = paint.measureText(indentSpace);

        // Existing line breaks are kept, and only lines wider than the view are rewrapped, so
        // short lines pass through unchanged.
        String[] lines = rawText.replace("\r", "").split("\n");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (paint.measureText(line) <= width) {
                sb.append(line);
            } else {
                float lineWidth = 0;
                for (int c = 0; c < line.length(); c++) {
                    char ch = line.charAt(c);
                    float chWidth = paint.measureText(String.valueOf(ch));
                    // The lineWidth > indentWidth guard puts at least one character on every
                    // continuation line, so a character wider than the view cannot produce endless
                    // empty lines. Breaks can fall between any two characters, not only at word
                    // boundaries.
                    if (lineWidth > indentWidth && lineWidth + chWidth > width) {
                        sb.append('\n').append(indentSpace);
                        // Continuation lines start at the indent's width, because the padding
                        // spaces already take up that much room.
                        lineWidth = indentWidth;
                    }
                    sb.append(ch);
                    lineWidth += chWidth;
                }
            }
            // A separator goes only between input lines, and split drops trailing empty strings,
            // so trailing newlines in the input do not appear in the result.
            if (i < lines.length - 1) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
