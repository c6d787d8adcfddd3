/*
 * A debit or credit card record that is Serializable, so it can travel between screens in a
 * Bundle. It carries a local int id plus string fields and a chosen flag.
 */
package com.brineren.beans;

import java.io.Serializable;

/**
 * A debit or credit card: bank name (cardname), number, holder and branch code.
 */
public class BankCard implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String cardname;
	private String cardNumber;
	private String cardholder;
	/**
	 * Kept as a string, the same type as the bank_branch_code parameter of the withdrawal calls in
	 * Get2Api.
	 */
	private String bank_branch_code;
	/**
	 * Chosen-state flag kept with the card and serialized with it.
	 */
	private boolean select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardholder() {
		return cardholder;
	}

	public void setCardholder(String cardholder) {
		this.cardholder = cardholder;
	}

	public String getBank_branch_code() {
		return bank_branch_code;
	}

	public void setBank_branch_code(String bank_branch_code) {
		this.bank_branch_code = bank_branch_code;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
