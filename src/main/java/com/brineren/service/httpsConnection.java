package com.brineren.service;

import com.brineren.utils.LogUtils;
import com.brineren.utils.httpConnection;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One-field request of the card-BIN service, like HttpConnet, for callers that handle no
 * exception: null when no answer came.
 */
public class httpsConnection {

	public static String requestHttps(String url, String key, String value) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(key, value);
		try {
			return httpConnection.postForm(url, params);
		} catch (IOException e) {
			LogUtils.e("card BIN query failed: " + e);
			return null;
		}
	}
}
