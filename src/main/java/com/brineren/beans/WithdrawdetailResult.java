/*
 * Holds the full detail of one withdrawal: amount, arrive and fee values as string pairs, bank
 * card fields, gmt_create, overall review status, order and trade numbers, and four image checks.
 * Each image check uses the same four parts, a memo, an int status, a status message and a URL,
 * under the prefixes img_ccr_front, img_head, img_id_front and img_id_opposite. Every field has
 * one plain getter and setter that store or return the value as is. No method reads another field,
 * so nothing here links an amount to its cent form or a status code to its message.
 */
package com.brineren.beans;

public class WithdrawdetailResult extends General {

	private static final long serialVersionUID = 2445555244999156474L;

	/**
	 * Defaults to false, so an instance that was never filled reports failure; the bean property
	 * is success.
	 */
	private boolean success;

	/**
	 * Amounts are strings in pairs such as amount "12.34" with amount_cent "1234"; nothing parses
	 * them or keeps each pair in step, so any arithmetic needs the caller to convert them first.
	 */
	private String amount;

	private String amount_cent;

	private String arrive_amount;

	private String arrive_amount_cent;

	private String bank_branch_name;

	private String bank_name;

	private String card_holder;

	/**
	 * Kept as a string, so the card number and ccr_no keep any leading zeros and spacing exactly
	 * as set.
	 */
	private String card_no;

	private String ccr_no;

	/**
	 * The fee follows the same string-pair form as the amounts; its cent form has its own getter
	 * near the end of the class.
	 */
	private String fee_amount;

	private String fee_amount_cent;

	/**
	 * Held as an unparsed string, so callers must parse it before they compare or sort by it.
	 */
	private String gmt_create;

	private String img_ccr_front_memo;

	/**
	 * The image status codes are ints that default to 0, so a status that was never set reads as 0
	 * while the matching status_msg string stays null.
	 */
	private int img_ccr_front_status;

	private String img_ccr_front_status_msg;

	/**
	 * The URLs are stored untouched, and null means none was set.
	 */
	private String img_ccr_front_url;

	private String img_head_memo;

	private int img_head_status;

	private String img_head_status_msg;

	private String img_head_url;

	private String img_id_front_memo;

	private int img_id_front_status;

	private String img_id_front_status_msg;

	private String img_id_front_url;

	private String img_id_opposite_memo;

	private int img_id_opposite_status;

	private String img_id_opposite_status_msg;

	private String img_id_opposite_url;

	// 用户
	private String member_id;

	// 备注
	private String memo;

	// 订单号
	private String order_no;

	// 审核状态
	private int status;

	// 审核状态说明
	private String status_msg;

	// 流水号
	private String trade_no;

	/**
	 * The memo and status-message accessors for the four images come first, then the amount, bank
	 * and number accessors, then the int status and URL accessors; this order has no effect on
	 * behaviour.
	 */
	public String getImg_id_front_memo() {
		return img_id_front_memo;
	}

	public void setImg_id_front_memo(String img_id_front_memo) {
		this.img_id_front_memo = img_id_front_memo;
	}

	public String getImg_id_opposite_memo() {
		return img_id_opposite_memo;
	}

	public void setImg_id_opposite_memo(String img_id_opposite_memo) {
		this.img_id_opposite_memo = img_id_opposite_memo;
	}

	public String getImg_ccr_front_memo() {
		return img_ccr_front_memo;
	}

	public void setImg_ccr_front_memo(String img_ccr_front_memo) {
		this.img_ccr_front_memo = img_ccr_front_memo;
	}

	public String getImg_head_memo() {
		return img_head_memo;
	}

	public void setImg_head_memo(String img_head_memo) {
		this.img_head_memo = img_head_memo;
	}

	public String getImg_head_status_msg() {
		return img_head_status_msg;
	}

	public void setImg_head_status_msg(String img_head_status_msg) {
		this.img_head_status_msg = img_head_status_msg;
	}

	public String getImg_id_opposite_status_msg() {
		return img_id_opposite_status_msg;
	}

	public void setImg_id_opposite_status_msg(String img_id_opposite_status_msg) {
		this.img_id_opposite_status_msg = img_id_opposite_status_msg;
	}

	public String getImg_id_front_status_msg() {
		return img_id_front_status_msg;
	}

	public void setImg_id_front_status_msg(String img_id_front_status_msg) {
		this.img_id_front_status_msg = img_id_front_status_msg;
	}

	public String getImg_ccr_front_status_msg() {
		return img_ccr_front_status_msg;
	}

	public void setImg_ccr_front_status_msg(String img_ccr_front_status_msg) {
		this.img_ccr_front_status_msg = img_ccr_front_status_msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmount_cent() {
		return amount_cent;
	}

	public void setAmount_cent(String amount_cent) {
		this.amount_cent = amount_cent;
	}

	public String getArrive_amount() {
		return arrive_amount;
	}

	public void setArrive_amount(String arrive_amount) {
		this.arrive_amount = arrive_amount;
	}

	public String getArrive_amount_cent() {
		return arrive_amount_cent;
	}

	public void setArrive_amount_cent(String arrive_amount_cent) {
		this.arrive_amount_cent = arrive_amount_cent;
	}

	public String getBank_branch_name() {
		return bank_branch_name;
	}

	public void setBank_branch_name(String bank_branch_name) {
		this.bank_branch_name = bank_branch_name;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getCard_holder() {
		return card_holder;
	}

	public void setCard_holder(String card_holder) {
		this.card_holder = card_holder;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getCcr_no() {
		return ccr_no;
	}

	public void setCcr_no(String ccr_no) {
		this.ccr_no = ccr_no;
	}

	public String getGmt_create() {
		return gmt_create;
	}

	public void setGmt_create(String gmt_create) {
		this.gmt_create = gmt_create;
	}

	public String getFee_amount() {
		return fee_amount;
	}

	public void setFee_amount(String fee_amount) {
		this.fee_amount = fee_amount;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public int getImg_ccr_front_status() {
		return img_ccr_front_status;
	}

	public void setImg_ccr_front_status(int img_ccr_front_status) {
		this.img_ccr_front_status = img_ccr_front_status;
	}

	public int getImg_head_status() {
		return img_head_status;
	}

	public void setImg_head_status(int img_head_status) {
		this.img_head_status = img_head_status;
	}

	public int getImg_id_front_status() {
		return img_id_front_status;
	}

	public void setImg_id_front_status(int img_id_front_status) {
		this.img_id_front_status = img_id_front_status;
	}

	public int getImg_id_opposite_status() {
		return img_id_opposite_status;
	}

	public void setImg_id_opposite_status(int img_id_opposite_status) {
		this.img_id_opposite_status = img_id_opposite_status;
	}

	public String getImg_ccr_front_url() {
		return img_ccr_front_url;
	}

	public void setImg_ccr_front_url(String img_ccr_front_url) {
		this.img_ccr_front_url = img_ccr_front_url;
	}

	public String getImg_head_url() {
		return img_head_url;
	}

	public void setImg_head_url(String img_head_url) {
		this.img_head_url = img_head_url;
	}

	public String getImg_id_front_url() {
		return img_id_front_url;
	}

	public void setImg_id_front_url(String img_id_front_url) {
		this.img_id_front_url = img_id_front_url;
	}

	public String getImg_id_opposite_url() {
		return img_id_opposite_url;
	}

	public void setImg_id_opposite_url(String img_id_opposite_url) {
		this.img_id_opposite_url = img_id_opposite_url;
	}

	/**
	 * The overall status is an int that defaults to 0, like the image statuses, and its text lives
	 * separately in status_msg, set through its own setter.
	 */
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

	public String getFee_amount_cent() {
		return fee_amount_cent;
	}

	public void setFee_amount_cent(String fee_amount_cent) {
		this.fee_amount_cent = fee_amount_cent;
	}

	/**
	 * Returns the memo for the withdrawal as a whole, which is separate from the four per-image
	 * memos.
	 */
	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

}
