/*
 * Plain bean that adds an operation type, telephone number, attribution text and whole-number
 * amount to the code and message it inherits from Result. Its accessors store and return values as
 * given, with no checks.
 */
package com.brineren.beans;

public class PhoneCardInfo extends Result {

	private static final long serialVersionUID = 1L;
	private int operateType;
	private String telNumber;
	private String attribution;
	private int amount;
	
	public int getOperateType() {
		return operateType;
	}
	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}
	public String getTelNumber() {
		return telNumber;
	}
	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}
	public String getAttribution() {
		return attribution;
	}
	public void setAttribution(String attribution) {
		this.attribution = attribution;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	
	
}
