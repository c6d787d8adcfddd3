/*
 * Order reply on General that adds success and two identifiers, trade_no and order_no, kept as
 * separate strings. Both start null, and nothing checks that either is set.
 */
package com.brineren.beans;

/**
 * Result of a ticket/prepaid card order.
 */
public class OrderResult extends General {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String trade_no;
	private String order_no;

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

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
}
