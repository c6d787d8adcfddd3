package com.brineren.MD5;

import com.brineren.api.HttpOrderBy;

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
		return HttpOrderBy.toHexString(buf, "").toUpperCase();
	}
}
