package com.brineren.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bank-card authentication (name, ID number, card number, phone) against the B2CPay account
 * service, and the form POST the other card/settlement helpers share. Requests go through
 * HttpURLConnection, so the http.proxyHost/http.proxyPort settings apply.
 */
public class httpConnection {

	private static final int TIMEOUT = 30 * 1000;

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
	 * POSTs params as a UTF-8 form (null values sent empty) and returns the body of a 2xx answer.
	 * Anything else throws.
	 */
	public static String postForm(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
				out.flush();
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				return new String(buf.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
