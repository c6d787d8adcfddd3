package com.brineren.service;

import com.brineren.utils.httpConnection;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One-field request of the card-BIN service (acctNo = card number); the JSON answer carries
 * BankName, CardType and CardName.
 */
public class HttpConnet {

	/** The answer body; throws when none came. */
	public static String requestHttps(String url, String key, String value) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(key, value);
		return httpConnection.postForm(url, params);
	}
}
