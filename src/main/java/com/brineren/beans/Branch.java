/*
 * Holds a bank branch as four strings in a serializable bean; code and name have getters and
 * setters, while address and tel are written through setters.
 */
package com.brineren.beans;

import java.io.Serializable;

/**
 * Bank branch.
 */
public class Branch implements Serializable {

	/**
	 * Fixed at 1L, so older serialized Branch objects still deserialize; changing it makes them
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private String address;
	private String tel;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
