package com.brineren.beans;

import java.io.Serializable;

/**
 * Common result envelope of the gateway replies read by builder.JSONFunctions: code 0 = success,
 * -1 = no "<method>_response" node, otherwise result_code; msg = result_code_msg.
 */
public class General implements Serializable {

	private static final long serialVersionUID = 1L;

	public int code;

	public String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
