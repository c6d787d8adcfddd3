/*
 * Holds shared static int codes and a string key, all left mutable.
 */
package com.brineren.utils;

public class OverTime {
	
	public static int LoginUserActivity_RESULT = 0;
	public static int QRCODEPAYACTIVITY_REQUEST = 1;
	
	public static String FROMACT = "fromAct";
}
