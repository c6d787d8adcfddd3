/*
 * Adds only a boolean success, false by default, to General's code and msg.
 */
package com.brineren.beans;

/**
 * Result of an order payment.
 */
public class PayOrderResult extends General {

	private static final long serialVersionUID = 1L;

	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
