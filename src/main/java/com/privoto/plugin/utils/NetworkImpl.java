/*
 * Sends JSON bodies by HTTP POST and returns the whole response as a UTF-8 string, or null on any
 * failure. Each request reads the stored cookie from SharedPref and sends it back. Each 200
 * response passes through saveCookie, which keeps only the name=value part of the first Set-Cookie
 * header for the next call. isNetworkConnected is a separate check callers can make before a
 * request.
 */
package com.privoto.plugin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.privoto.plugin.bean.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * 网络请求：POST JSON 字符串，返回响应体，失败返回 null。
 * 服务端 Set-Cookie 的 "name=value" 存于 SharedPref 的 ixrevan_cookie，之后的请求带回 Cookie 头。
 */
public class NetworkImpl {

    /**
     * In milliseconds, applied separately to connecting and to each read, so a slow request can
     * take longer than 15 seconds in total.
     */
    private static final int TIMEOUT = 15000;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 加密接口：响应体为 Base64(AES) 文本，由调用方 AESUtilClient.decode
     */
    public static String doRequestPost(Context context, String url, String params) {
        return doRequestPost(context, url, params, true);
    }

    /**
     * @param encrypt false 为不加密接口（响应为明文 JSON）；请求体两种情况都是明文 JSON，由服务端按路径决定响应形式
     */
    public static String doRequestPost(Context context, String url, String params, boolean encrypt) {
        Logger.msg("请求地址：" + url + " 入参：" + params);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            String cookie = SharedPref.getInstance(context).getString(Constants.IXREVAN_COOKIE, "");
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            // A null params is sent as an empty body instead of failing.
            byte[] body = (params == null ? "" : params).getBytes(StandardCharsets.UTF_8);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.flush();
            os.close();

            // The status is read only after the output stream is closed; getResponseCode waits for
            // the reply headers.
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, returns null without saving a
            // cookie or reading the body.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.msg("请求失败：" + url + " code=" + code);
                return null;
            }
            // The cookie is stored before the body is read, so it is kept even if reading the body
            // then fails.
            saveCookie(context, conn);
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void saveCookie(Context context, HttpURLConnection conn) {
        List<String> cookies = null;
        // Header names are matched ignoring case. The status line sits under a null key, which
        // equalsIgnoreCase treats as no match.
        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(entry.getKey())) {
                cookies = entry.getValue();
            }
        }
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        // Only the first Set-Cookie value is used, and everything after its first ';' is cut, so
        // "SID=ab12; Path=/; HttpOnly" is stored as "SID=ab12". A blank result leaves the stored
        // cookie unchanged.
        String cookie = cookies.get(0);
        int end = cookie.indexOf(';');
        if (end >= 0) {
            cookie = cookie.substring(0, end);
        }
        cookie = cookie.trim();
        if (!TextUtils.isEmpty(cookie)) {
            SharedPref.getInstance(context).putString(Constants.IXREVAN_COOKIE, cookie);
        }
    }
}
