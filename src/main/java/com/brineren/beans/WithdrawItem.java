/*
 * One withdrawal record. It holds the requested and arrived amounts, each in two string forms; the
 * fee; the bank, branch, holder and card number; the reference numbers ccr_no, order_no and
 * trade_no; the member id; the creation and finish times; and an int status with its text.
 */
package com.brineren.beans;

/**
 * One withdrawal of the withdrawal history.
 */
public class WithdrawItem {

	/**
	 * amount, amount_cent, arrive_amount and arrive_amount_cent are four independent strings;
	 * nothing here derives one from another or checks that they agree.
	 */
	private String amount;
	private String amount_cent;
	private String arrive_amount;
	private String arrive_amount_cent;
	private String bank_branch_name;
	private String bank_name;
	private String card_holder;
	private String card_no;
	private String ccr_no;
	/**
	 * Also text. If a screen needs amount minus fee, it must parse both first; for example,
	 * BigDecimal "100.00" minus "0.50" gives 99.50.
	 */
	private String fee_amount;
	/**
	 * gmt_create and gmt_finished are raw strings. Comparing them as text orders them correctly
	 * only when both share one fixed-width format.
	 */
	private String gmt_create;
	private String gmt_finished;
	private String member_id;
	private String order_no;
	private String trade_no;
	/**
	 * Defaults to 0, with its text in status_msg. A record built without calling setStatus reads
	 * as status 0.
	 */
	private int status;
	private String status_msg;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setAmount_cent(String amount_cent) {
		this.amount_cent = amount_cent;
	}

	public void setArrive_amount(String arrive_amount) {
		this.arrive_amount = arrive_amount;
	}

	public void setArrive_amount_cent(String arrive_amount_cent) {
		this.arrive_amount_cent = arrive_amount_cent;
	}

	public void setBank_branch_name(String bank_branch_name) {
		this.bank_branch_name = bank_branch_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public void setCard_holder(String card_holder) {
		this.card_holder = card_holder;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public void setCcr_no(String ccr_no) {
		this.ccr_no = ccr_no;
	}

	public void setFee_amount(String fee_amount) {
		this.fee_amount = fee_amount;
	}

	public String getGmt_create() {
		return gmt_create;
	}

	public void setGmt_create(String gmt_create) {
		this.gmt_create = gmt_create;
	}

	public void setGmt_finished(String gmt_finished) {
		this.gmt_finished = gmt_finished;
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

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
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
}
