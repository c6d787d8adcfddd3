/*
 * Describes one form field by its label, name, type and value strings. Unlike Branch or City, it
 * is not Serializable.
 */
package com.brineren.beans;

/**
 * Input field of a utility bill form.
 */
public class FareForm {

	private String label;
	private String name;
	private String type;
	/**
	 * Holds the entered text as a String whatever type says; no conversion happens here.
	 */
	private String value;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
