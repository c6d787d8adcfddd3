package com.brineren.utils;

import com.brineren.MD5.Md5;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Four-element bank-card check (verifybankcard4): name, ID number, card number and phone,
 * signed as the card-adding screen signs it.
 */
public class ApiUrlUtils {

	private static final String SIGN_KEY = "YOUR_SIGN_KEY";

	/**
	 * Returns the answer ({"RspCd":"00","RspMsg":...} when the elements match), or one of the
	 * same form with RspCd "-1" when none came.
	 */
	public static String httpUrlConnection(String url, String name, String idCardNo, String acctNo, String mobile) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", name);
		params.put("idCardNo", idCardNo);
		params.put("acctNo", acctNo);
		params.put("mobile", mobile);
		String sign = Md5.parseByte2HexStr(Md5.encrypt(acctNo + idCardNo + name + mobile, SIGN_KEY));
		params.put("sign", sign);
		return httpConnection.postOrError(url, params);
	}
}
