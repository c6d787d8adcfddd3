/*
 * One credit card row from the card list query: bank name, card number, card id and phone, all as
 * strings with a getter and setter each.
 */
package com.brineren.beans;

/**
 * Credit card row of the card list query.
 */
public class BankListBeans {

	private String bank_name;
	private String card_no;
	/**
	 * A string, matching the credit_card_id parameter of the withdrawal create calls.
	 */
	private String credit_card_id;
	private String phone;

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getCredit_card_id() {
		return credit_card_id;
	}

	public void setCredit_card_id(String credit_card_id) {
		this.credit_card_id = credit_card_id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
