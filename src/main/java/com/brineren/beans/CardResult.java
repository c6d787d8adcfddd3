package com.brineren.beans;

/**
 * Result of binding a settlement card.
 */
public class CardResult extends General {

	private static final long serialVersionUID = 1L;

	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
