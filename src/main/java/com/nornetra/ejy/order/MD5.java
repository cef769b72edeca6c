/*
 * Static helper that hashes a byte array with MD5 and writes each digest byte as two hex digits;
 * it returns null if the digest cannot be created.
 */
package com.nornetra.ejy.order;

import java.security.MessageDigest;

/**
 * MD5 摘要，结果为小写十六进制
 */
public class MD5 {

	private MD5() {
	}

	public static String getMessageDigest(byte[] buffer) {
		char[] hexDigits = "0123456789abcdef".toCharArray();
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			char[] str = new char[md.length * 2];
			int k = 0;
			for (byte b : md) {
				// The byte is sign-extended to int, so the mask keeps just the high nibble; byte
				// 0xA7 becomes 'a' then '7'.
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
}
