/*
 * Bill query reply that pairs a success flag with a BillInfo, which stays null until setInfo is
 * called.
 */
package com.brineren.beans;

/**
 * Result of the utility bill query.
 */
public class BillInfoResult extends General {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private BillInfo info;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public BillInfo getInfo() {
		return info;
	}

	public void setInfo(BillInfo info) {
		this.info = info;
	}
}
