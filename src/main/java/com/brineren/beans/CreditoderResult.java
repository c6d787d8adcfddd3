/*
 * Declares success and trade_no but no getter, setter or constructor for them.
 */
package com.brineren.beans;

public class CreditoderResult extends General {
	private static final long serialVersionUID = 1L;
	private boolean success;
	private String trade_no;
}
