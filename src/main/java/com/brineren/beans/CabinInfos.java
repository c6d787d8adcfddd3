/*
 * Describes one cabin option of a flight, all through get/set pairs: fees and fares as floats, the
 * names, rate and points as Strings, and an int position marker.
 */
package com.brineren.beans;

public class CabinInfos extends General {
	private static final long serialVersionUID = 1L;
	/**
	 * The money fields are floats, which cannot hold most decimal fractions exactly (0.1 is stored
	 * approximately), so sums of fees can drift by small amounts.
	 */
	private float airportFee;
	private String baseCabin;
	private String cabinInfo;
	private String cabinName;
	private float cost;
	private String discountRate;
	private float fare;
	private float oilFee;
	/**
	 * Starts at -1 rather than 0, so -1 tells apart a cabin never given a position from one set to
	 * 0.
	 */
	private int isPosition=-1;
	private String points;
	public float getAirportFee() {
		return airportFee;
	}
	public void setAirportFee(float airportFee) {
		this.airportFee = airportFee;
	}
	public String getBaseCabin() {
		return baseCabin;
	}
	public void setBaseCabin(String baseCabin) {
		this.baseCabin = baseCabin;
	}
	public String getCabinInfo() {
		return cabinInfo;
	}
	public void setCabinInfo(String cabinInfo) {
		this.cabinInfo = cabinInfo;
	}
	public String getCabinName() {
		return cabinName;
	}
	public void setCabinName(String cabinName) {
		this.cabinName = cabinName;
	}
	public float getCost() {
		return cost;
	}
	public void setCost(float cost) {
		this.cost = cost;
	}
	public String getDiscountRate() {
		return discountRate;
	}
	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}
	public float getFare() {
		return fare;
	}
	public void setFare(float fare) {
		this.fare = fare;
	}
	public float getOilFee() {
		return oilFee;
	}
	public void setOilFee(float oilFee) {
		this.oilFee = oilFee;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public int getIsPosition() {
		return isPosition;
	}
	public void setIsPosition(int isPosition) {
		this.isPosition = isPosition;
	}
}
