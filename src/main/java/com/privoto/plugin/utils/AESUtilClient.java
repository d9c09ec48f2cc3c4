/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding, taking the key from the first 16
 * characters of one string and the IV from the rest. decode logs its input and passes it to
 * decrypt with a fixed 32-character key string, giving the empty string if decrypt throws.
 */
package com.privoto.plugin.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密类（Base64+AES）结合使用的解密
 */
public class AESUtilClient {

	/**
	 * 解密
	 * @param content  密文 底层解析好，只有转成UTF-8才行，否则如果直接封包防止01010 类似数据，则解析失败
	 * @param secretKey 密钥，前16位为key，其余为iv
	 * @return 解密后的字符串，失败返回null
	 */
	public static String decrypt(String content, String secretKey) throws Exception {
		// substring runs outside the try, so a secretKey shorter than 16 characters throws
		// StringIndexOutOfBoundsException to the caller instead of returning null.
		String key = secretKey.substring(0, 16);
		String iv = secretKey.substring(16);
		String decryptStr;
		try {
			byte[] raw = key.getBytes("ASCII");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
			IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);

			//做Base64解密
			byte[] encrypted = Base64.decode(content);

			byte[] original = cipher.doFinal(encrypted);
			decryptStr = new String(original, "utf-8");

		} catch (Exception e) {
			// Failures inside the try, such as an IV that isn't 16 bytes or a padding error from
			// doFinal, end as null rather than an exception.
			decryptStr = null;
		}
		return decryptStr;
	}

	public static void main(String[] args) throws Exception {
		String decrypted = decrypt("pvSAr1hO4npTC/GAWibn6L7tOoUt76G0/6Maa3ODcRc=", "MAIN_KEY_PLACEHOMAIN_IV_PLACEHOL");
		System.out.println("解密后的字串是：" + decrypted);
	}

	/**
	 * 解码 原数据
	 *
	 * @param content
	 * @return java.lang.String
	 */
	public static String decode(String content) {
		Logger.msg("未解密，请求出参：" + content);
		String dataStr;
		try {
			dataStr = AESUtilClient.decrypt(content, "KEY_PLACEHOLDER0IV_PLACEHOLDER00");
		} catch (Exception e) {
			dataStr = "";
			Logger.printStackTrace(e);
		}
		return dataStr;
	}

}
