/*
 * Upload reply built on General: it keeps the outcome in success plus url and name strings,
 * alongside the inherited code and msg.
 */
package com.brineren.beans;

/**
 * Result of an image upload.
 */
public class ImageFile extends General {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String url;
	private String name;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
