/*
 * One page of WithdrawItem records on General's code and msg, with a success flag and items, page
 * and page_size ints kept as given.
 */
package com.brineren.beans;

import java.util.ArrayList;

/**
 * Paged withdrawal history.
 */
public class WithdrawResult extends General {

	private static final long serialVersionUID = 1L;

	private boolean success;
	/**
	 * Null until setList runs. getList returns this same list object, so changes a caller makes
	 * are shared.
	 */
	private ArrayList<WithdrawItem> list;
	private int items;
	private int page;
	private int page_size;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ArrayList<WithdrawItem> getList() {
		return list;
	}

	public void setList(ArrayList<WithdrawItem> list) {
		this.list = list;
	}

	public int getItems() {
		return items;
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
