/*
 * Holds a success flag, which defaults to false, and one user id string.
 */
package com.brineren.beans;

public class UserKL extends General {

	private static final long serialVersionUID = 1L;

	private boolean isSuccess;

	/**
	 * Public and also wrapped by a getter and setter, so callers can assign it directly without
	 * going through setSeerpay_user_id.
	 */
	public String seerpay_user_id;

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getSeerpay_user_id() {
		return seerpay_user_id;
	}

	public void setSeerpay_user_id(String seerpay_user_id) {
		this.seerpay_user_id = seerpay_user_id;
	}
}
