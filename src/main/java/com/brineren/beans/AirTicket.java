/*
 * Holds one ticket offer in four fields with plain getters and setters. The three int fields start
 * at 0, so a zero price or ticket count can also mean the value was never set.
 */
package com.brineren.beans;

public class AirTicket extends General{

	private int id;//机票的ID
	private String typeofdiscount;//机票的优惠类型
	private int price;//机票的优惠价格
	private int beofleft_tickets;//可以预订的机票张数
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTypeofdiscount() {
		return typeofdiscount;
	}
	public void setTypeofdiscount(String typeofdiscount) {
		this.typeofdiscount = typeofdiscount;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getBeofleft_tickets() {
		return beofleft_tickets;
	}
	public void setBeofleft_tickets(int beofleft_tickets) {
		this.beofleft_tickets = beofleft_tickets;
	}
}
