/*
 * Bean that phoneOrder_Create fills with a success flag and a trade number alongside Result's code
 * and message; trade_no is set only on success.
 */
package com.brineren.beans;

public class PhoneOrderResult  extends Result{

	private static final long serialVersionUID = 1L;
	private boolean success;
	private String trade_no;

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
