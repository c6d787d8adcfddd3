/*
 * Card balance reply. amount is a boxed Float, so it is null until set, and unboxing it then
 * throws NullPointerException. cent is an int with a setter only.
 */
package com.brineren.beans;

/**
 * Card balance query result.
 */
public class BlanceResult extends General {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private Float amount;
	private int cent;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Float getAmount() {
		return amount;
	}

	public void setAmount(Float amount) {
		this.amount = amount;
	}

	public void setCent(int cent) {
		this.cent = cent;
	}
}
