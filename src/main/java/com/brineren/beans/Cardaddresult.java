/*
 * Result subclass that holds the reply to adding a card. Its snake_case fields match the reply's
 * keys, and each "key :" comment records a sample value. Plain getters and setters copy values in
 * and out unchanged.
 */
package com.brineren.beans;

public
class Cardaddresult extends Result {
	/**
	 * Fixed at 1L; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

    /**
	 * key : 达成交易
	 */
	private String approval_details;

	/**
	 * The ids and dates are kept as strings exactly as received, with no parsing.
	 */
	private String card_id;
	/**
	 * key : 快捷支付卡
	 */
	private String card;
	private String card_no;
	private String gmt_create;
	private String img_name;
	/**
	 * key : 0
	 */
	private int img_property;
	/**
	 * key : 0
	 */
	private int img_status;
	private String img_url;
	private String member_id;
	private String pictures;
	/**
	 * key : true
	 */
	private boolean success;

	public String getApproval_details() {
		return approval_details;
	}

	public void setApproval_details(String approval_details) {
		this.approval_details = approval_details;
	}

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getGmt_create() {
		return gmt_create;
	}

	public void setGmt_create(String gmt_create) {
		this.gmt_create = gmt_create;
	}

	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}

	public int getImg_property() {
		return img_property;
	}

	public void setImg_property(int img_property) {
		this.img_property = img_property;
	}

	public int getImg_status() {
		return img_status;
	}

	public void setImg_status(int img_status) {
		this.img_status = img_status;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
