/*
 * String-to-string configuration store whose typed getters parse the stored text on every read.
 * getString returns null for an absent key, and each typed getter then returns null instead of
 * parsing.
 */
package com.belsavo.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 键值对封装
 */
public class SDKParams {
    private Map<String, String> configs = new HashMap<String, String>();

    /**
     * 构造方法
     */
    public SDKParams() {

    }

    /**
     * 将map中的键值对封装
     *
     * @param params 用来初始化SDKParams的map值
     */
    public SDKParams(Map<String, String> params) {
        // Copies each entry through put; a null map leaves the params empty.
        this();
        if (params != null) {
            for (String k : params.keySet()) {
                this.put(k, params.get(k));
            }
        }
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }

    /**
     * A key stored with a null value also yields null, so callers cannot tell it apart from an
     * absent key.
     */
    public String getString(String key) {
        if (configs.containsKey(key)) {
            return configs.get(key);
        }
        return null;
    }

    /**
     * A present value that is not a valid integer, e.g. "12a", throws NumberFormatException; the
     * other numeric getters behave the same way.
     */
    public Integer getInt(String key) {
        String value = getString(key);
        return value == null ? null : Integer.parseInt(value);
    }

    public Float getFloat(String key) {
        String value = getString(key);
        return value == null ? null : Float.parseFloat(value);
    }

    public Double getDouble(String key) {
        String value = getString(key);
        return value == null ? null : Double.parseDouble(value);
    }

    public Long getLong(String key) {
        String value = getString(key);
        return value == null ? null : Long.parseLong(value);
    }


    /**
     * Never throws on bad text: anything other than "true" in any letter case, such as "yes",
     * yields false.
     */
    public Boolean getBoolean(String key) {
        String value = getString(key);
        return value == null ? null : Boolean.parseBoolean(value);
    }

    public Short getShort(String key) {
        String value = getString(key);
        return value == null ? null : Short.parseShort(value);
    }

    public Byte getByte(String key) {
        String value = getString(key);
        return value == null ? null : Byte.parseByte(value);
    }

    /**
     * Writes one "key=value" line per entry, in HashMap iteration order, which is not sorted.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String key : configs.keySet()) {
            sb.append(key).append("=").append(configs.get(key)).append("\n");
        }
        return sb.toString();
    }
}
