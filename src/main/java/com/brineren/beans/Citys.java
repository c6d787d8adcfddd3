/*
 * Wraps one raw ArrayList of cities; because the list is untyped, its elements come back as Object
 * and need casting.
 */
package com.brineren.beans;

import java.util.ArrayList;

public class Citys extends General {
	private static final long serialVersionUID = 4541802107981875829L;
	private ArrayList citys;

	public ArrayList getCitys() {
		return citys;
	}

	public void setCitys(ArrayList citys) {
		this.citys = citys;
	}

	

}
