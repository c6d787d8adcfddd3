/*
 * One page of transactions on top of General's code and msg: list holds JIAOYIrow entries, and
 * items, page and page_size are plain ints. There is no success flag, unlike the other paged
 * results, so callers have only the inherited code to judge the outcome.
 */
package com.brineren.beans;

import java.util.ArrayList;

/**
 * Paged transaction query.
 */
public class JIAOYI extends General {

	private static final long serialVersionUID = 1L;

	private ArrayList<JIAOYIrow> list;
	private int items;
	private int page;
	private int page_size;

	public ArrayList<JIAOYIrow> getList() {
		return list;
	}

	public void setList(ArrayList<JIAOYIrow> list) {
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
