package com.brineren.service;

import com.brineren.utils.httpConnection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settlement-account service: opens a member with its settlement card (MemberRegiset).
 */
public class httpConnectionlight {

	/**
	 * Returns the JSON answer (RspCd, RspMsg), or {"RspCd":"-1",...} when none came. gps is
	 * "latitude-longitude"; certNo is the member's ID number.
	 */
	public static String httpUrlConnectionlight(String url, String topOrgCode, String oemOrgCode,
			String firstAgentOrgCode, String agentMchtNo, String outMemeberNo, String mobilePhoneNo,
			String outMemenberName, String certNo, String acctNo, String acctName, String bankNo,
			String bankName, String ip, String gps) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("acctNo", acctNo);
		params.put("acctName", acctName);
		params.put("bankName", bankName);
		params.put("bankNo", bankNo);
		params.put("outMemeberNo", outMemeberNo);
		params.put("topOrgCode", topOrgCode);
		params.put("oemOrgCode", oemOrgCode);
		params.put("firstAgentOrgCode", firstAgentOrgCode);
		params.put("agentMchtNo", agentMchtNo);
		params.put("mobilePhoneNo", mobilePhoneNo);
		params.put("outMemenberName", outMemenberName);
		params.put("certNo", certNo);
		params.put("ip", ip);
		params.put("gps", gps);
		return httpConnection.postOrError(url, params);
	}
}
