/*
 * Declares a string-keyed cache that holds Object values and supports lookup, removal and clearing
 * everything at once.
 */
package com.privoto.plugin.utils;

/**
 * 缓存接口，由 SharedPref 实现
 */
public interface ICache {

    void put(String key, Object object);

    Object get(String key);

    void remove(String key);

    boolean contains(String key);

    void clear();
}
