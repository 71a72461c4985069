/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as hex.
 */
package com.app.ekx.service.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/**
	 * 32位小写的MD5，后台按此保存密码
	 */
	public static String encryption(String plainText) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
			StringBuilder buf = new StringBuilder();
			for (byte b : digest) {
				// & 0xff turns a signed byte into 0 to 255, and %02x pads to two digits, so -1
				// prints as ff and 10 as 0a.
				buf.append(String.format("%02x", b & 0xff));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
