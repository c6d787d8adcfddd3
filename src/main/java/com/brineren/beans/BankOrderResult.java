/*
 * Order creation reply: a General with its own success flag. trade_no and success are the only
 * values that can be read back; the other fields have setters only.
 */
package com.brineren.beans;

/**
 * Result of an order creation.
 */
public class BankOrderResult extends General {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String biz_code;
	private String ext_order_no;
	private String trade_no;
	private int status;
	private String status_msg;
	/**
	 * amount and cent are both stored as strings.
	 */
	private String amount;
	private String cent;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setBiz_code(String biz_code) {
		this.biz_code = biz_code;
	}

	public void setExt_order_no(String ext_order_no) {
		this.ext_order_no = ext_order_no;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatus_msg(String status_msg) {
		this.status_msg = status_msg;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCent(String cent) {
		this.cent = cent;
	}
}
