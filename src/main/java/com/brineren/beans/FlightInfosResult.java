/*
 * Flight search reply extending General with a success flag and the list of FlightInfos found. The
 * list stays null until setFlightInfosList is called.
 */
package com.brineren.beans;

import java.util.ArrayList;

/**
 * Result of the flight search.
 */
public class FlightInfosResult extends General {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private ArrayList<FlightInfos> flightInfosList;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ArrayList<FlightInfos> getFlightInfosList() {
		return flightInfosList;
	}

	public void setFlightInfosList(ArrayList<FlightInfos> flightInfosList) {
		this.flightInfosList = flightInfosList;
	}
}
