/*
 * Wraps one raw ArrayList of provinces, whose elements come back as Object; it declares the same
 * serialVersionUID value as Citys.
 */
package com.brineren.beans;

import java.util.ArrayList;

/*
 * 省份
 * */
public class Province extends General{
	private static final long serialVersionUID = 4541802107981875829L;
	private ArrayList provinces;
	public ArrayList getProvinces() {
		return provinces;
	}
	public void setProvinces(ArrayList provinces) {
		this.provinces = provinces;
	}
}
