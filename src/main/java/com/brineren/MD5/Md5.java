package com.brineren.MD5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signing helpers: encrypt gives the MD5 digest of the content followed by the key (UTF-8), and
 * parseByte2HexStr writes bytes as upper-case hex.
 */
public class Md5 {

	public static byte[] encrypt(String content, String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(content.getBytes(StandardCharsets.UTF_8));
			md.update(key.getBytes(StandardCharsets.UTF_8));
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String parseByte2HexStr(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		for (byte b : buf) {
			String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}
}
