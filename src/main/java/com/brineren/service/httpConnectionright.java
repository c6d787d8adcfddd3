package com.brineren.service;

import com.brineren.utils.httpConnection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settlement-account service: does the member exist (QueryMemberExist)? RspCd "00" = yes.
 */
public class httpConnectionright {

	/** Returns the JSON answer, or {"RspCd":"-1",...} when none came. */
	public static String httpUrlConnectionright(String url, String outMemeberNo) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("outMemeberNo", outMemeberNo);
		return httpConnection.postOrError(url, params);
	}
}
