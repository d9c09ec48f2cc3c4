/*
 * Encrypts a string with a fixed RSA public key. It splits the UTF-8 bytes into chunks small
 * enough for PKCS#1 v1.5 padding, encrypts each chunk, joins the cipher blocks and Base64-encodes
 * the result. The key is parsed and the Cipher built afresh on every call, so no state is shared
 * between calls.
 */
package com.privoto.plugin.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（H5 收银台的 key 参数）：1024 位，RSA/ECB/PKCS1Padding，按 117 字节分段，
 * 密文块拼接后做 URL 安全、不换行的 Base64
 */
public class RSAUtilClient {

    /** 公钥（X.509 DER，Base64） */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCiTRRI5lFwuZQIX8Uqefzn+qJmyuvTW3OcJmbaS2ASvuGLUFlh9g8ea8IRBGd4cC27UxfidYItOSQpv3ctSfYlJE398qQeZkmCID0n66VYeWAJ/GwFEiNd2WvDbkfmLodwsqYyKDbSaB0ClCEsjzXh3wI6yEDJHazFKydTRfrepwIDAQAB";

    /**
     * PKCS#1 v1.5 padding takes 11 bytes, so a 128-byte (1024-bit) modulus leaves 117 bytes of
     * plaintext per block.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    public static String encrypt(String content) throws Exception {
        byte[] keyBytes = android.util.Base64.decode(PUBLIC_KEY, android.util.Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // Chunks are cut by bytes, not characters, so one multi-byte character may span two
        // blocks. For example, 300 bytes become blocks of 117, 117 and 66, giving three 128-byte
        // cipher blocks (384 bytes) before encoding.
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += MAX_ENCRYPT_BLOCK) {
            int len = Math.min(MAX_ENCRYPT_BLOCK, data.length - offset);
            out.write(cipher.doFinal(data, offset, len));
        }
        // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP drops line breaks, so the
        // text carries no '+', '/' or newline.
        return android.util.Base64.encodeToString(out.toByteArray(),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
    }
}
