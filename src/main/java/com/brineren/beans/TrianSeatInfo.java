/*
 * Serializable seat-class entry with name, price and ticket count as strings. Price and tickets
 * are text, so comparing or summing them needs parsing first; for example, "9" sorts after "10" as
 * text.
 */
package com.brineren.beans;

import java.io.Serializable;

/**
 * Train seat class of a schedule.
 */
public class TrianSeatInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String price;
	private String tickets;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTickets() {
		return tickets;
	}

	public void setTickets(String tickets) {
		this.tickets = tickets;
	}
}
