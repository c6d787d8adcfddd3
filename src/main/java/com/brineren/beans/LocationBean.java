/*
 * Latitude and longitude as doubles, both 0.0 until set, so an unset bean reads as the point 0,0
 * rather than as missing.
 */
package com.brineren.beans;

/**
 * Last location fix (see DataHelper.saveLocation / getLocation).
 */
public class LocationBean {

	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
