/*
 * Decodes Base64 text using android.util.Base64 with the DEFAULT flag, so badly padded input
 * throws IllegalArgumentException.
 */
package com.privoto.plugin.utils;

/**
 * Base64 解码（标准字母表）
 */
public class Base64 {

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
