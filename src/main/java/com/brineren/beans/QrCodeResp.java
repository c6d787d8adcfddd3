/*
 * Exposes orderNo and codeUrl through getters only. Gson fills them by matching JSON keys to the
 * field names.
 */
package com.brineren.beans;

/**
 * Gson target of order.rsp_authCode.
 */
public class QrCodeResp {

	private String orderNo;
	private String codeUrl;

	public String getOrderNo() {
		return orderNo;
	}

	public String getCodeUrl() {
		return codeUrl;
	}
}
