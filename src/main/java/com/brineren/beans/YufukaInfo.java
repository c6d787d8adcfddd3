/*
 * Serializable application bean of name, telephone and address strings, with money and fee as
 * floats.
 */
package com.brineren.beans;

import java.io.Serializable;

/**
 * Prepaid card application.
 */
public class YufukaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String tel;
	private String address;
	/**
	 * A float stores most decimals only approximately; 0.1f, for instance, is about 0.100000001.
	 * When an exact total of money and fee matters, add them via BigDecimal or in whole cents.
	 */
	private float money;
	private float fee;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public float getFee() {
		return fee;
	}

	public void setFee(float fee) {
		this.fee = fee;
	}
}
