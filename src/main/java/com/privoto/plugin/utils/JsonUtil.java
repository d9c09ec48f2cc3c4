/*
 * Turns JSON object text into plain Java collections by walking it recursively. jsonToMap parses
 * the text, toMap and toList rebuild each object and array, and toValue picks the Java form for
 * every member, calling back into them for nested structures.
 */
package com.privoto.plugin.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON 转 Map：对象为 Map，数组为 ArrayList，字符串和数字为 String，布尔值为 Boolean，null 为 null
 */
public class JsonUtil {

    /**
     * The input must be a JSON object; an array or bad syntax at the top level makes the
     * JSONObject constructor throw JSONException.
     */
    public static Map<String, Object> jsonToMap(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
        // LinkedHashMap keeps the keys in the order keys() yields them.
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(obj.get(key)));
        }
        return map;
    }

    private static ArrayList<Object> toList(JSONArray array) throws JSONException {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        // JSON null becomes a Java null stored under its key, so containsKey still reports that
        // key.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        if (value instanceof Boolean) {
            return value;
        }
        // Numbers become strings, so 6 becomes "6" and 1.5 becomes "1.5", and callers must parse
        // them back.
        return String.valueOf(value);
    }
}
