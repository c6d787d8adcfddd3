/*
 * One page of credit cards on top of General's code and msg. success marks the outcome and
 * creditlist holds the CreditCard entries, while items, page and page_size are stored without
 * checks.
 */
package com.brineren.beans;

import java.util.ArrayList;

/**
 * Paged list of registered credit cards.
 */
public class CreditCardResult extends General {

	private static final long serialVersionUID = 1L;

	private boolean success;
	/**
	 * Null until setCreditlist runs, so a reader must handle null as well as an empty list.
	 */
	private ArrayList<CreditCard> creditlist;
	private int items;
	private int page;
	private int page_size;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ArrayList<CreditCard> getCreditlist() {
		return creditlist;
	}

	public void setCreditlist(ArrayList<CreditCard> creditlist) {
		this.creditlist = creditlist;
	}

	public void setItems(int items) {
		this.items = items;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}
}
