package com.brineren.utils;

/**
 * The chosen card-reader SDK and its Bluetooth addresses (kept by ActivationOKActivity through
 * SharedPreferencesUtils), and the phone-number lookup address.
 */
public class Constants {

	/**
	 * Chosen card-reader SDK: 0 = AIC Bluetooth, 1 = EMV, 3 = Wisepad, 4 = AIC, 5 = Newland,
	 * 6 = LePay Bluetooth reader, -1 = none.
	 */
	public static int sdk = -1;

	/** Bluetooth 2.0 / 4.0 reader names and addresses. */
	public static String BLE2;
	public static String BLE4;
	public static String bt2_add;
	public static String bt4_add;

	/**
	 * Phone-number lookup; the 11-digit number is appended. The plain-text answer reads
	 * "number|province city|carrier" (carrier 移动/联通/电信).
	 */
	public static String attributionUrl = "http://www.company.example/phone/attribution?phone=";
}
