/*
 * Serializable city entry for a picker, made of a name, a code string, a first-letter string, a
 * hot flag, a select flag and an int province code. Each field starts at its Java default (null,
 * false or 0) until something sets it.
 */
package com.brineren.beans;

import java.io.Serializable;

/**
 * City picker item: name, station/airport code (_code), first pinyin letter, hot flag.
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String city;
	/**
	 * The accessors are get_code and set_code, so Java Beans introspection sees the property as
	 * _code.
	 */
	private String _code;
	private String firstPY;
	private boolean hot;
	private boolean select;
	/**
	 * An int, so an unset province reads as 0 rather than null.
	 */
	private int provinceCode;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String get_code() {
		return _code;
	}

	public void set_code(String _code) {
		this._code = _code;
	}

	public String getFirstPY() {
		return firstPY;
	}

	public void setFirstPY(String firstPY) {
		this.firstPY = firstPY;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public boolean isSelect() {
		return select;
	}

	public void setProvinceCode(int provinceCode) {
		this.provinceCode = provinceCode;
	}
}
