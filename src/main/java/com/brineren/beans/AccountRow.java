/*
 * One account statement line, held mostly as strings plus an int trade_type. account, cent,
 * trade_no and trade_type_msg have setters only, so readers can get back only the amount, time,
 * trade type and summary.
 */
package com.brineren.beans;

/**
 * One line of the account statement.
 */
public class AccountRow {

	private String account;
	/**
	 * amount is kept as text, so any parsing or arithmetic falls to the reader.
	 */
	private String amount;
	private String cent;
	private String gmt_create;
	private String trade_no;
	private int trade_type;
	private String trade_type_msg;
	private String summary;

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCent(String cent) {
		this.cent = cent;
	}

	public String getGmt_create() {
		return gmt_create;
	}

	public void setGmt_create(String gmt_create) {
		this.gmt_create = gmt_create;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public int getTrade_type() {
		return trade_type;
	}

	public void setTrade_type(int trade_type) {
		this.trade_type = trade_type;
	}

	public void setTrade_type_msg(String trade_type_msg) {
		this.trade_type_msg = trade_type_msg;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
