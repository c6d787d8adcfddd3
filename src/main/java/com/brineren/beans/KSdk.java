package com.brineren.beans;

/**
 * A selectable card reader kind: label, icon resource and type (ExActivity.NEWLAND ...).
 */
public class KSdk {

	private String name;
	private int img;
	private int type;

	public KSdk(String name, int img, int type) {
		this.name = name;
		this.img = img;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImg() {
		return img;
	}

	public int getType() {
		return type;
	}
}
