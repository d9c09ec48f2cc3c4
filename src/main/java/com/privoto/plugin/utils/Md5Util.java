/*
 * Hashes the UTF-8 bytes of a string with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.privoto.plugin.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5，返回32位小写十六进制
 */
public class Md5Util {

    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 stops negative bytes from sign-extending: byte -1 prints as ff
                // and byte 10 as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm yields an empty string instead of an exception.
            Logger.printStackTrace(e);
            return "";
        }
    }
}
