/*
 * Static helpers that read configuration from app assets, either as raw text or as a properties
 * file, and from manifest meta-data, build SDKParams from the properties asset, and read the
 * WebView user agent. Errors are caught and printed, so the readers hand back null, or an empty
 * Bundle for the whole meta-data, rather than throwing.
 */
package com.belsavo.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belsavo.sdk.bean.SDKParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SDKTools {

    /**
     * get xml-config
     */
    public static String getAssetConfigs(Context context, String path) {
        String content = null;
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            // No charset is given, so the reader decodes with the platform default charset.
            inputReader = new InputStreamReader(context.getAssets().open(path));
            bufReader = new BufferedReader(inputReader);
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = bufReader.readLine()) != null) {
                // readLine strips line terminators and none are added back, so lines are joined
                // directly; a file holding "a" and "b" on two lines yields "ab".
                buffer.append(line);
            }
            content = buffer.toString();
        } catch (Exception e) {
            // A missing asset leaves content null, which loadPluginInfo treats as having no
            // configured plugins.
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped reader, so the second close below
            // has nothing left to release.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * get properties-config
     */
    public static Map<String, String> getAssetPropConfig(Context context, String path) {
        try {
            Properties properties = new Properties();
            try (InputStream in = context.getAssets().open(path)) {
                properties.load(in);
            }
            Map<String, String> map = new HashMap<String, String>();
            String key = null;
            String value = null;
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                // Keys and values are trimmed; if two keys differ only by surrounding spaces, the
                // first one met wins, and Properties, being a Hashtable, gives no fixed iteration
                // order.
                key = entry.getKey().toString().trim();
                value = entry.getValue().toString().trim();
                if (!map.containsKey(key))
                    map.put(key, value);
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, such as a missing asset; getSDKParams passes this null
        // straight into SDKParams.
        return null;
    }


    /**
     * get metaData by key
     */
    public static String getMetaData(final Context context, String key) {
        try {
            ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null
                    && appInfo.metaData.containsKey(key)) {
                // Appending "" turns any meta-data value into text, so an integer 100 comes back
                // as "100".
                return appInfo.metaData.get(key) + "";
            } else {
                Logger.msg(context, "不存在参数配置：" + key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get metaData
     */
    public static Bundle getMetaData(final Context context) {
        try {
            ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty Bundle, not null, is returned when there is no meta-data or the package is not
        // found, so callers can query it directly.
        return new Bundle();
    }

    /**
     * get SDKParams
     */
    public static SDKParams getSDKParams(Context ctx) {
        Map<String, String> propMap = SDKTools.getAssetPropConfig(ctx, "xq_config.properties");
        return new SDKParams(propMap);
    }

    /**
     * get the user's userAgentString
     */
    public static String getUserUa(Context context) {
        // WebView has to be created on the main thread; the throwaway view is destroyed right
        // after its user agent is read.
        WebView webView = new WebView(context);
        webView.layout(0, 0, 0, 0);
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        webView.destroy();
        return ua;
    }


}
