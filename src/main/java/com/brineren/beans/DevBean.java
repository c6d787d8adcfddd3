package com.brineren.beans;

import java.io.Serializable;

/**
 * A discovered Bluetooth card reader: name/serial (ksn), model label (type) and address.
 */
public class DevBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ksn;
	private String type;
	private String address;

	public DevBean(String ksn, String type, String address) {
		this.ksn = ksn;
		this.type = type;
		this.address = address;
	}

	public String getKsn() {
		return ksn;
	}

	public String getType() {
		return type;
	}
}
