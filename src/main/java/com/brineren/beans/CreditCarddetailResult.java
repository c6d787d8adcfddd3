/*
 * Detail reply for one credit card. To General's code and msg it adds the card id and number, the
 * creation time, the member id, a numeric status with its text, and a list of CardMore entries.
 */
package com.brineren.beans;

import java.util.ArrayList;

/**
 * Detail of one registered credit card.
 */
public class CreditCarddetailResult extends General {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String card_id;
	private String card_no;
	private String create_time;
	/**
	 * A String here, whereas User keeps memberId as a long, so comparing the two needs a
	 * conversion.
	 */
	private String member_id;
	private int status;
	private String status_msg;
	/**
	 * getLists returns this same ArrayList reference, so any change a caller makes to it shows up
	 * in this result.
	 */
	private ArrayList<CardMore> lists;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatus_msg(String status_msg) {
		this.status_msg = status_msg;
	}

	public ArrayList<CardMore> getLists() {
		return lists;
	}

	public void setLists(ArrayList<CardMore> lists) {
		this.lists = lists;
	}
}
