/*
 * Holds the reply to creating a withdrawal: the requested and credited amounts, each as a yuan
 * string and a fen string, a success flag and a trade number. Each setter stores its value alone,
 * so for an amount of 12.34 yuan, amount "12.34" and amount_cent "1234" must both be set by the
 * caller; nothing here derives one from the other or keeps them in step.
 */
package com.brineren.beans;

public class Withdrawcreateresult extends General {

	private static final long serialVersionUID = 1496208961541616229L;

	// 提现金额 元
	private String amount;

	// 提现金额 分
	private String amount_cent;

	// 实际到账 元
	private String arrive_amount;

	// 实际到账 分
	private String arrive_amount_cent;

	/**
	 * Defaults to false, so a reply whose flag was never set reads as failed; the bean property is
	 * success.
	 */
	private boolean success;

	// 流水号
	private String trade_no;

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

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}
}
