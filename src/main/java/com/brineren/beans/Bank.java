/*
 * Bank list entry with an int code, a name and a select flag.
 */
package com.brineren.beans;

import java.io.Serializable;

/**
 * Bank list item (bankCode, bankName) of the bank list query.
 */
public class Bank implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String bankName;
	private boolean select;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	/**
	 * There is no setter for select, so outside code cannot change it, and it reads false unless
	 * set in some other way.
	 */
	public boolean isSelect() {
		return select;
	}
}
