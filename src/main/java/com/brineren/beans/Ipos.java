/*
 * Serializable record of the card reader's identifiers and the bind reply, kept as six strings
 * with plain getters and setters.
 */
package com.brineren.beans;

import java.io.Serializable;

/**
 * The bound card reader: pos_id (serial), trim_id (term_id), pos_mac (term_mac), IIUV (referrer
 * code) and the bind reply result_code ("00" = ok) / result_msg.
 */
public class Ipos implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pos_id;
	private String trim_id;
	private String pos_mac;
	/**
	 * Because the first two letters are upper case, the Java Beans introspector keeps the property
	 * name as IIUV for getIIUV/setIIUV instead of lower-casing it.
	 */
	private String IIUV;
	/**
	 * A string compared as text, so "00" and "0" are different values. Ipos does not extend
	 * General, so General's int code is not part of this record.
	 */
	private String result_code;
	private String result_msg;

	public String getPos_id() {
		return pos_id;
	}

	public void setPos_id(String pos_id) {
		this.pos_id = pos_id;
	}

	public String getTrim_id() {
		return trim_id;
	}

	public void setTrim_id(String trim_id) {
		this.trim_id = trim_id;
	}

	public String getPos_mac() {
		return pos_mac;
	}

	public void setPos_mac(String pos_mac) {
		this.pos_mac = pos_mac;
	}

	public String getIIUV() {
		return IIUV;
	}

	public void setIIUV(String IIUV) {
		this.IIUV = IIUV;
	}

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public String getResult_msg() {
		return result_msg;
	}

	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}
}
