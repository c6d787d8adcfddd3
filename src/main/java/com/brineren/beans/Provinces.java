/*
 * Serializable province entry holding an int code, a name and a select flag, each read through a
 * getter.
 */
package com.brineren.beans;

import java.io.Serializable;

/**
 * Province picker item.
 */
public class Provinces implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String name;
	private boolean select;

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public boolean isSelect() {
		return select;
	}
}
