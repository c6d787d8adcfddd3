/*
 * Holds bank card identification data as three Strings and an int, each with a plain getter and
 * setter.
 */
package com.brineren.beans;

/**
 * 银行信息
 **/
public class Bankinfo extends  General{

	private static final long serialVersionUID = 1L;
	private String binId;
	private String bankname;
	private String cardLength;
	/**
	 * Stays 0 until setOFFLEN runs; cardLength, by contrast, is a String, so a caller comparing
	 * lengths needs to parse it.
	 */
	private int OFFLEN;
	
	public Bankinfo(){
		
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getBinId() {
		return binId;
	}

	public void setBinId(String binId) {
		this.binId = binId;
	}

	public String getCardLength() {
		return cardLength;
	}

	public void setCardLength(String cardLength) {
		this.cardLength = cardLength;
	}

	public int getOFFLEN() {
		return OFFLEN;
	}

	public void setOFFLEN(int oFFLEN) {
		OFFLEN = oFFLEN;
	}


}
