/*
 * Serializable payee record with an int id, a name, a card number, an identity card number, a
 * telephone, an amount and a select flag toggled through setSelect.
 */
package com.brineren.beans;

import java.io.Serializable;

/**
 * Transfer payee.
 */
public class HKInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int, so an unset id reads as 0.
	 */
	private int id;
	private String shoukname;
	private String cardNumber;
	private String idCard;
	private String tel;
	/**
	 * A boxed Float, so it can be null, and unboxing a null into a float throws
	 * NullPointerException. A value such as 0.1f is also stored only approximately, as about
	 * 0.100000001.
	 */
	private Float swapMoney;
	private boolean select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShoukname() {
		return shoukname;
	}

	public void setShoukname(String shoukname) {
		this.shoukname = shoukname;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getTel() {
		return tel;
	}

	public Float getSwapMoney() {
		return swapMoney;
	}

	public void setSwapMoney(Float swapMoney) {
		this.swapMoney = swapMoney;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
