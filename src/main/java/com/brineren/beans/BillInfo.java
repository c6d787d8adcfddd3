/*
 * Result of a utility bill query: the charge institution name, place and business type, and the
 * list of Bill entries. biz_type can only be set.
 */
package com.brineren.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Utility bill query info.
 */
public class BillInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String charge_inst_name;
	private String biz_type;
	private String city;
	private String province;
	/**
	 * Stays null until setBill is called, so readers of getBill must allow for null.
	 */
	private ArrayList<Bill> bill;

	public String getCharge_inst_name() {
		return charge_inst_name;
	}

	public void setCharge_inst_name(String charge_inst_name) {
		this.charge_inst_name = charge_inst_name;
	}

	public void setBiz_type(String biz_type) {
		this.biz_type = biz_type;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public ArrayList<Bill> getBill() {
		return bill;
	}

	public void setBill(ArrayList<Bill> bill) {
		this.bill = bill;
	}
}
