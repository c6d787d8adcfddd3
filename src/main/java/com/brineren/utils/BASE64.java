package com.brineren.utils;

import android.util.Base64;

/**
 * Base64 text of picture bytes for the upload requests (one line, no wrapping).
 */
public class BASE64 {

	public String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
