/*
 * Adds a success flag and the list of Notice entries to General's code and msg. The list is null
 * until setNotices runs.
 */
package com.brineren.beans;

import java.util.ArrayList;

/**
 * Result of the announcement query.
 */
public class NoticesResult extends General {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private ArrayList<Notice> notices;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ArrayList<Notice> getNotices() {
		return notices;
	}

	public void setNotices(ArrayList<Notice> notices) {
		this.notices = notices;
	}
}
