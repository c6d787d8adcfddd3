package com.brineren.beans;

/**
 * Gson target of order.amount.
 */
public class QrCodeAmount {

	private String amount;

	public String getAmount() {
		return amount;
	}
}
