/*
 * Describes one flight with its departure and arrival cities, times, taxes, fares and the list of
 * its cabin options. Besides that list, it keeps two single CabinInfos references, smallFare and
 * SelectCabinInfos, each set through its own setter. Nothing here checks that either one is a
 * member of cabinInfosList or keeps them in step with it.
 */
package com.brineren.beans;

import java.util.ArrayList;

public class FlightInfos extends General {
	
	private static final long serialVersionUID = 1L;
	private City go_city;
	private City arrive_city;
	
	private String airline;
	/**
	 * The tax and fare fields are floats that start at 0, so 0 also stands for a value never set.
	 */
	private float airportTax;
	private String arrivalTime;
	private ArrayList<CabinInfos> cabinInfosList;
	private float costFare;
	private String departureTime;
	private String flightNo;
	private float fuelTax;
	/**
	 * Held as a String, unlike isFood, which is a boolean.
	 */
	private String isCodeShare;
	private float priceFare;
	/**
	 * Read through isFood and written through setFood, following the boolean getter naming rule.
	 */
	private boolean isFood;
	private String planeType;
	private int stopNo;
	private CabinInfos smallFare;
	
	/**
	 * Capitalised, unlike the other fields; setSelectCabinInfos assigns it without this, since the
	 * lower-case parameter does not shadow it.
	 */
	private CabinInfos SelectCabinInfos;
	public CabinInfos getSmallFare() {
		return smallFare;
	}

	public void setSmallFare(CabinInfos smallFare) {
		this.smallFare = smallFare;
	}

	/**
	 * Leaves every reference null, including cabinInfosList, so getCabinInfosList returns null
	 * until a list is set.
	 */
	public FlightInfos(){
		 
	} 
	public String getAirline() {
		return airline;
	}
	public void setAirline(String airline) {
		this.airline = airline;
	}
	public float getAirportTax() {
		return airportTax;
	}
	public void setAirportTax(float airportTax) {
		this.airportTax = airportTax;
	}
	public String getArrivalTime() {
		return arrivalTime;
	}
	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}
	public ArrayList<CabinInfos> getCabinInfosList() {
		return cabinInfosList;
	}
	public void setCabinInfosList(ArrayList<CabinInfos> cabinInfosList) {
		this.cabinInfosList = cabinInfosList;
	}
	public float getCostFare() {
		return costFare;
	}
	public void setCostFare(float costFare) {
		this.costFare = costFare;
	}
	public String getDepartureTime() {
		return departureTime;
	}
	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}
	public String getFlightNo() {
		return flightNo;
	}
	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}
	public float getFuelTax() {
		return fuelTax;
	}
	public void setFuelTax(float fuelTax) {
		this.fuelTax = fuelTax;
	}
	public String getIsCodeShare() {
		return isCodeShare;
	}
	public void setIsCodeShare(String isCodeShare) {
		this.isCodeShare = isCodeShare;
	}
	public String getPlaneType() {
		return planeType;
	}
	public void setPlaneType(String planeType) {
		this.planeType = planeType;
	}
	public float getPriceFare() {
		return priceFare;
	}
	public void setPriceFare(float priceFare) {
		this.priceFare = priceFare;
	}
	public int getStopNo() {
		return stopNo;
	}
	public void setStopNo(int stopNo) {
		this.stopNo = stopNo;
	}
	public City getGo_city() {
		return go_city;
	}
	public void setGo_city(City go_city) {
		this.go_city = go_city;
	}
	public City getArrive_city() {
		return arrive_city;
	}
	public void setArrive_city(City arrive_city) {
		this.arrive_city = arrive_city;
	}
	public boolean isFood() {
		return isFood;
	}
	public void setFood(boolean isFood) {
		this.isFood = isFood;
	}
	public CabinInfos getSelectCabinInfos() {
		return SelectCabinInfos;
	}
	public void setSelectCabinInfos(CabinInfos selectCabinInfos) {
		SelectCabinInfos = selectCabinInfos;
	}

}
