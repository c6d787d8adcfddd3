/*
 * Holds a list of FareForm entries, a success flag and a check-code URL, each through a plain
 * get/set pair.
 */
package com.brineren.beans;

import java.util.ArrayList;

public class FareRequestment extends General {
	
	private static final long serialVersionUID = 5660462024867120273L;
	private ArrayList<FareForm> forms;
	/**
	 * Defaults to false; its accessors keep the seccess spelling, as isSeccess and setSeccess.
	 */
	private boolean seccess;
	private String check_code_url;
	
	public ArrayList<FareForm> getForms() {
		return forms;
	}
	public void setForms(ArrayList<FareForm> forms) {
		this.forms = forms;
	}
	public boolean isSeccess() {
		return seccess;
	}
	public void setSeccess(boolean seccess) {
		this.seccess = seccess;
	}
	public String getCheck_code_url() {
		return check_code_url;
	}
	public void setCheck_code_url(String check_code_url) {
		this.check_code_url = check_code_url;
	}
}
