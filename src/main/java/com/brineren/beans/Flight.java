/*
 * Models one flight as plain fields with getters and setters; unlike most beans here, it does not
 * extend General. Names, airports and dates are Strings, while the prices, count and id are ints
 * that start at 0.
 */
package com.brineren.beans;

/**
 * 航班数据Model
 */
public class Flight {

	private String Flight_Name;//航班名称
	private String Flight_Go_date;//出发日期
	private String Flight_Arrive_date;//到达日期
	private String Flight_Airport_Go;//出发地点
	private String Flight_Airport_Arrive;//到达地点
	/**
	 * 平均价格；
	 */
	private int ticket_of_average_price;
	/**
	 * Starts at 0, so an id of 0 cannot be told apart from one never set.
	 */
	private int id;
	/**
	 * 机票可订张数；
	 */
	private int ticket_of_count;
	/**
	 * Held as a String, unlike the int price and count, and nothing here parses it.
	 */
	private String ticket_of_discount;
	public String getTicket_of_discount() {
		return ticket_of_discount;
	}
	public void setTicket_of_discount(String ticket_of_discount) {
		this.ticket_of_discount = ticket_of_discount;
	}
	
	public int getTicket_of_count() {
		return ticket_of_count;
	}
	public void setTicket_of_count(int ticket_of_count) {
		this.ticket_of_count = ticket_of_count;
	}
	public String getFlight_Name() {
		return Flight_Name;
	}
	/**
	 * Assigns without this because the parameter starts lower case and so does not shadow the
	 * capitalised field; the other Flight_ setters rely on the same.
	 */
	public void setFlight_Name(String flight_Name) {
		Flight_Name = flight_Name;
	}
	public String getFlight_Go_date() {
		return Flight_Go_date;
	}
	public void setFlight_Go_date(String flight_Go_date) {
		Flight_Go_date = flight_Go_date;
	}
	public String getFlight_Arrive_date() {
		return Flight_Arrive_date;
	}
	public void setFlight_Arrive_date(String flight_Arrive_date) {
		Flight_Arrive_date = flight_Arrive_date;
	}
	public String getFlight_Airport_Go() {
		return Flight_Airport_Go;
	}
	public void setFlight_Airport_Go(String flight_Airport_Go) {
		Flight_Airport_Go = flight_Airport_Go;
	}
	public String getFlight_Airport_Arrive() {
		return Flight_Airport_Arrive;
	}
	public void setFlight_Airport_Arrive(String flight_Airport_Arrive) {
		Flight_Airport_Arrive = flight_Airport_Arrive;
	}
	public int getTicket_of_average_price() {
		return ticket_of_average_price;
	}
	public void setTicket_of_average_price(int ticket_of_average_price) {
		this.ticket_of_average_price = ticket_of_average_price;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
