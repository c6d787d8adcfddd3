/*
 * Serializable bean for one credit card entry: its number, id, creation time, a numeric status
 * with its text, and the bank, province and branch names. Every field is a plain get/set pair with
 * no validation.
 */
package com.brineren.beans;

import java.io.Serializable;

/**
 * Credit card registered for T+0 withdrawal (also the stored D0 card).
 */
public class CreditCard implements Serializable {

	private static final long serialVersionUID = 1L;

	private String card_no;
	private String card_id;
	/**
	 * Kept as a raw string, not parsed into a date, so its format is whatever the source supplied.
	 */
	private String create_time;
	/**
	 * An int that defaults to 0. status_msg carries the matching text in a separate field, and
	 * nothing here keeps the two in step.
	 */
	private int status;
	private String status_msg;
	private String bank_name;
	private String bank_province_name;
	private String bank_branch_name;

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatus_msg() {
		return status_msg;
	}

	public void setStatus_msg(String status_msg) {
		this.status_msg = status_msg;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getBank_province_name() {
		return bank_province_name;
	}

	public void setBank_province_name(String bank_province_name) {
		this.bank_province_name = bank_province_name;
	}

	public String getBank_branch_name() {
		return bank_branch_name;
	}

	public void setBank_branch_name(String bank_branch_name) {
		this.bank_branch_name = bank_branch_name;
	}
}
