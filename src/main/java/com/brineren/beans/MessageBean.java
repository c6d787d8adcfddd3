package com.brineren.beans;

/**
 * A received message (see DataHelper.saveMessageBean / getMessageBean).
 */
public class MessageBean {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
