/*
 * Holds one private amount String and declares no accessor for it.
 */
package com.brineren.beans;

public class EbppBillGetResult extends General {
	private String amount;
}
