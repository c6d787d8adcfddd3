package com.brineren.utils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bank-card authentication (name, ID number, card number, phone) against the B2CPay account
 * service, and the form POST the other card/settlement helpers share.
 */
public class httpConnection {

	/**
	 * Posts the four card elements to url and returns the answer ({"RspCd":"00",...} when they
	 * match). When no answer comes, an answer of the same form with RspCd "-1" says why.
	 */
	public static String httpUrlConnection(String url, String name, String idNo, String acctNo, String mobile) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", name);
		params.put("idNo", idNo);
		params.put("acctNo", acctNo);
		params.put("mobile", mobile);
		return postOrError(url, params);
	}

	/** postForm, with an {"RspCd":"-1","RspMsg":...} answer instead of a failure. */
	public static String postOrError(String url, Map<String, String> params) {
		try {
			return postForm(url, params);
		} catch (IOException e) {
			LogUtils.e("post " + url + " failed: " + e);
			return "{\"RspCd\":\"-1\",\"RspMsg\":\"网络异常，请检查网络后重试\"}";
		}
	}

	/**
	 * POSTs params as a form through OkUtils (null values sent empty) and returns the body of the
	 * answer. Throws when none came.
	 */
	public static String postForm(String url, Map<String, String> params) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			form.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		String answer = OkUtils.doPost(url, form);
		if (answer == null) {
			throw new IOException("no answer from " + url);
		}
		return answer;
	}
}
