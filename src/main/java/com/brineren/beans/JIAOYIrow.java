/*
 * One transaction row of ten strings: amount and cent, business code and name, external order
 * number, trade number, creation time, status text and value, and a summary. Nothing is parsed, so
 * sorting or summing rows needs a conversion first.
 */
package com.brineren.beans;

/**
 * One transaction.
 */
public class JIAOYIrow {

	/**
	 * Kept as text. Summing rows needs parsing; for example, new BigDecimal("12.50").add(new
	 * BigDecimal("3.20")) gives 15.70 without float rounding.
	 */
	private String amount;
	private String cent;
	private String biz_code;
	private String biz_name;
	private String ext_order_no;
	private String trade_no;
	/**
	 * Kept as given, so ordering rows by it as text is chronological only if every value shares
	 * one fixed-width format.
	 */
	private String gmt_create;
	private String status_msg;
	/**
	 * Status arrives as two strings, status_value and status_msg, with no enum or check tying them
	 * together.
	 */
	private String status_value;
	private String summary;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCent(String cent) {
		this.cent = cent;
	}

	public String getBiz_code() {
		return biz_code;
	}

	public void setBiz_code(String biz_code) {
		this.biz_code = biz_code;
	}

	public String getBiz_name() {
		return biz_name;
	}

	public void setBiz_name(String biz_name) {
		this.biz_name = biz_name;
	}

	public void setExt_order_no(String ext_order_no) {
		this.ext_order_no = ext_order_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public String getGmt_create() {
		return gmt_create;
	}

	public void setGmt_create(String gmt_create) {
		this.gmt_create = gmt_create;
	}

	public String getStatus_msg() {
		return status_msg;
	}

	public void setStatus_msg(String status_msg) {
		this.status_msg = status_msg;
	}

	public void setStatus_value(String status_value) {
		this.status_value = status_value;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
