package com.brineren.service;

import com.brineren.utils.httpConnection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settlement-account service: changes the settlement card of an existing member (MemberUpdate).
 */
public class httpConnectionhight {

	/** Returns the JSON answer (RspCd, RspMsg), or {"RspCd":"-1",...} when none came. */
	public static String httpUrlConnectionhight(String url, String outMemeberNo, String modifyType, String acctNo,
			String acctName, String bankNo, String bankName, String ksn) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("acctNo", acctNo);
		params.put("acctName", acctName);
		params.put("bankName", bankName);
		params.put("bankNo", bankNo);
		params.put("outMemeberNo", outMemeberNo);
		params.put("modifyType", modifyType);
		params.put("ksn", ksn);
		return httpConnection.postOrError(url, params);
	}
}
