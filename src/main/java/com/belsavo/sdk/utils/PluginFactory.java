/*
 * Reads plugin declarations from the asset xq_plugin_config.xml into a map from an integer type to
 * a class name, then builds plugin objects by reflection. loadPluginInfo must run first, because
 * initPlugin(int) looks up only that map and returns null for any type it lacks. Both initPlugin
 * overloads load the class by name and call its constructor that takes an Activity, passing the
 * SDK's current context. Any failure is logged and turns into a null result instead of an
 * exception.
 */
package com.belsavo.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.belsavo.sdk.XQSDK;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PluginFactory {

    /**
     * Filled only by loadPluginInfo; a later plugin entry with the same type replaces the earlier
     * class name.
     */
    private Map<Integer, String> supportedPlugins = new HashMap<Integer, String>();

    private static PluginFactory instance = null;

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }


    /** 检测是否包含  */
    private boolean isSupportPlugin(int type) {
        return supportedPlugins.containsKey(type);
    }

    /** 获取插件name */
    private String getPluginName(int type) {
        if (supportedPlugins.containsKey(type)) {
            return supportedPlugins.get(type);
        }
        return null;
    }

    /**
     * 创建插件（其名称在xq_plugin_config.xml中）
     */
    public Object initPlugin(int type) {
        Class<?> clazz = null;
        String pluginName = "";
        try {
            // An unknown type returns null at once, without any class lookup or log message.
            if (isSupportPlugin(type)) {
                pluginName = getPluginName(type);
                clazz = Class.forName(pluginName);
            } else return null;
        } catch (ClassNotFoundException e) {
            Logger.error(Log.getStackTraceString(e));
            return null;
        }

        try {
            Constructor<?> constructor = clazz
                    .getDeclaredConstructor(Activity.class);
            return constructor.newInstance(XQSDK.getInstance().getContext());
        } catch (Exception e) {
            Logger.error(Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * 创建插件
     */
    public Object initPlugin(String pluginName) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(pluginName);
        } catch (ClassNotFoundException e) {
            Logger.error(Log.getStackTraceString(e));
            return null;
        }

        try {
            Constructor<?> constructor = clazz
                    .getDeclaredConstructor(Activity.class);
            return constructor.newInstance(XQSDK.getInstance().getContext());
        } catch (Exception e) {
            Logger.error(Log.getStackTraceString(e));
            return null;
        }
    }


    /**
     * 读取插件配置
     */
    public void loadPluginInfo(Context context) {
        String xmlData = SDKTools.getAssetConfigs(context,
                "xq_plugin_config.xml");
        // Null comes back when the asset is missing or unreadable, empty when the file has no
        // content; either way the map stays as it was.
        if (xmlData == null || "".equals(xmlData)) {
            Logger.error("没有配置的插件");
            return;
        }

        XmlPullParser xr = Xml.newPullParser();
        try {
            xr.setInput(new StringReader(xmlData));
            // Every parse event is walked until the end of the document; only start tags named
            // plugin are used and all other elements are skipped.
            for (int ev = xr.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xr.next()) {
                if (ev == XmlPullParser.START_TAG && "plugin".equals(xr.getName())) {
                    // Attributes are read by position, not by name: the first is the class name
                    // and the second the type, so their order in the XML matters. A non-numeric
                    // type throws NumberFormatException, caught below, which stops parsing but
                    // keeps the entries already added.
                    String pluginName = xr.getAttributeValue(0);
                    int type = Integer.parseInt(xr.getAttributeValue(1));
                    supportedPlugins.put(type, pluginName);
                    Logger.msg(context, "===type===>" + type + "==name===>" + pluginName);
                }
            }
        } catch (Exception e) {
            Logger.error(Log.getStackTraceString(e));
        }
    }

}
