/*
 * Holds one payment bill using only Strings, so amounts have no numeric type and this class does
 * no arithmetic or rounding on them.
 */
package com.brineren.beans;

/**
 * 缴费账单
 * */
public class Bill extends General{
	/**
	 * 账单总额
	 */
	private String amount;
	/**
	 * 账单日期
	 */
	private String bill_date;
	/**
	 * 账单号
	 */
	private String bill_key;
	/**
	 * 账户名
	 */
	private String bill_user_name;
	/**
	 * Kept as a String beside amount; nothing here converts between the two or keeps them
	 * consistent.
	 */
	private String cent;
	private static final long serialVersionUID = -3187589120022693152L;
	
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getCent() {
		return cent;
	}
	public void setCent(String cent) {
		this.cent = cent;
	}
	
	public String getBill_key() {
		return bill_key;
	}
	public void setBill_key(String bill_key) {
		this.bill_key = bill_key;
	}
	public String getBill_user_name() {
		return bill_user_name;
	}
	public void setBill_user_name(String bill_user_name) {
		this.bill_user_name = bill_user_name;
	}
	public String getBill_date() {
		return bill_date;
	}
	public void setBill_date(String bill_date) {
		this.bill_date = bill_date;
	}
}
