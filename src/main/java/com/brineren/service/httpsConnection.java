package com.brineren.service;

import com.brineren.utils.LogUtils;

import java.io.IOException;

/**
 * One-field request of the card-BIN service, as HttpConnet, for callers that handle no
 * exception: null when no answer came.
 */
public class httpsConnection {

	public static String requestHttps(String url, String key, String value) {
		try {
			return HttpConnet.requestHttps(url, key, value);
		} catch (IOException e) {
			LogUtils.e("card BIN query failed: " + e);
			return null;
		}
	}
}
