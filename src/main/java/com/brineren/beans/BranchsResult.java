/*
 * Carries one page of bank branches on top of General's code and msg. success records the query
 * outcome. items, page and page_size are stored as plain ints, with no check between them or
 * against the list size.
 */
package com.brineren.beans;

import java.util.ArrayList;

/**
 * Paged bank branch query.
 */
public class BranchsResult extends General {

	private static final long serialVersionUID = 1L;

	private boolean success;
	/**
	 * Stays null until setBranchs is called, so a caller that iterates getBranchs must handle null
	 * as well as an empty list.
	 */
	private ArrayList<Branch> branchs;
	private int items;
	private int page;
	private int page_size;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ArrayList<Branch> getBranchs() {
		return branchs;
	}

	public void setBranchs(ArrayList<Branch> branchs) {
		this.branchs = branchs;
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
