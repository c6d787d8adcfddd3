/*
 * Holds one train schedule entry as a plain mutable bean: stations, times, duration, distance,
 * train code and type, a seat-info list, a lowest price and type, and a display flag. Each value
 * has its own getter and setter that store or return it as is, with no checks or conversion. No
 * method reads any other field, so callers may set the fields in any order. The accessors keep the
 * underscore names, so bean property names such as train_code match the field names.
 */
package com.brineren.beans;

import java.util.ArrayList;

public class Schedules extends General {

	private static final long serialVersionUID = -3280843516351303235L;

	/**
	 * Starts true, so a new entry counts as showing until setShowing(false) is called; because of
	 * the accessor names, the bean property is called showing, not isShowing.
	 */
	private boolean isShowing = true;// 是否显示

	public boolean isShowing() {
		return isShowing;
	}

	public void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}

	private String arrival;

	private String departure;

	// 到达时间
	private String arrival_time;
	// 是否能预订
	private boolean can_be_reserve;

	/**
	 * The duration is held as two separate strings, and nothing here combines them, parses them or
	 * checks that the minute part stays below 60.
	 */
	private String cost_hour;

	private String cost_minute;

	private String distance;

	private String train_code;

	private String train_type;

	/**
	 * Null until setInfos is called; getInfos returns this same list object, so a caller that adds
	 * seats to it changes this entry.
	 */
	private ArrayList<TrianSeatInfo> infos;

	private String departure_time;

	public String getDeparture_time() {
		return departure_time;
	}

	public void setDeparture_time(String departure_time) {
		this.departure_time = departure_time;
	}

	private String lowPrice;

	private String lowType;

	public ArrayList<TrianSeatInfo> getInfos() {
		return infos;
	}

	public void setInfos(ArrayList<TrianSeatInfo> infos) {
		this.infos = infos;
	}

	public String getTrain_type() {
		return train_type;
	}

	public void setTrain_type(String train_type) {
		this.train_type = train_type;
	}

	public String getArrival() {
		return arrival;
	}

	public void setArrival(String arrival) {
		this.arrival = arrival;
	}

	public String getDeparture() {
		return departure;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public String getArrival_time() {
		return arrival_time;
	}

	public void setArrival_time(String arrival_time) {
		this.arrival_time = arrival_time;
	}

	public boolean isCan_be_reserve() {
		return can_be_reserve;
	}

	public void setCan_be_reserve(boolean can_be_reserve) {
		this.can_be_reserve = can_be_reserve;
	}

	public String getCost_hour() {
		return cost_hour;
	}

	public void setCost_hour(String cost_hour) {
		this.cost_hour = cost_hour;
	}

	public String getCost_minute() {
		return cost_minute;
	}

	public void setCost_minute(String cost_minute) {
		this.cost_minute = cost_minute;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTrain_code() {
		return train_code;
	}

	public void setTrain_code(String train_code) {
		this.train_code = train_code;
	}

	public String getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(String lowPrice) {
		this.lowPrice = lowPrice;
	}

	public String getLowType() {
		return lowType;
	}

	public void setLowType(String lowType) {
		this.lowType = lowType;
	}
}
