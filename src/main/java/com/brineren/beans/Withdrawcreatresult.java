/*
 * Carries the response of a withdrawal-creation call on top of the code and message fields it
 * inherits from Result. Each field is a plain getter/setter pair with no checks or conversion.
 */
package com.brineren.beans;

public class Withdrawcreatresult extends Result{
	/**
	 * Amounts are kept as strings, once in the main unit and once in cents, so any parsing or
	 * arithmetic is left to callers.
	 */
	private String amount; // 提现金额
	private String amount_cent; // 提现金额（分）
	private String arrive_amount; // 到账金额
	private String arrive_amount_cent; // 到账金额（分）
	/**
	 * Kept in its own field, separate from the inherited result code.
	 */
	private boolean success; // 调用结果是否成功
	private String trade_no; // 交易流水号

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
