/*
 * A Serializable bank dictionary entry pairing an int bank code with its name.
 */
package com.brineren.beans;

import java.io.Serializable;

/**
 * Stored bank dictionary entry (see DataHelper.saveBankINfo / QueryAllBankInfo).
 */
public class BankName implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int, like the code field of Bank.
	 */
	private int bankCode;
	private String bankName;

	public int getBankCode() {
		return bankCode;
	}

	public void setBankCode(int bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
