/*
 * Keeps company entries in a raw ArrayList beside an ArrayList<String> of codes; nothing here ties
 * the two lists together or checks that their sizes match.
 */
package com.brineren.beans;

import java.util.ArrayList;

/*
 *公司信息
 * */
public class Company extends General{
	
	private static final long serialVersionUID = 7406847127999713063L;
	private ArrayList Companys;
	private ArrayList<String> Companys_codes;
	public ArrayList getCompanys() {
		return Companys;
	}
	public void setCompanys(ArrayList companys) {
		Companys = companys;
	}
	public ArrayList<String> getCompanys_codes() {
		return Companys_codes;
	}
	public void setCompanys_codes(ArrayList<String> companys_codes) {
		Companys_codes = companys_codes;
	}
	
}
