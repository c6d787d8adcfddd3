/*
 * Orders FlightInfos by the fare of their getSmallFare() entry, returning only -1, 0 or 1; any
 * other element type fails the cast with ClassCastException.
 */
package com.brineren.utils;

import com.brineren.beans.FlightInfos;

import java.util.Comparator;

/**
 * 比较器，运用了Comparator接口，传表进去，按照价格升序排列。
 */
public class ComparatorFare implements Comparator {
	public int compare(Object arg0, Object arg1) {
		FlightInfos infos_1 = (FlightInfos) arg0;
		FlightInfos infos_2 = (FlightInfos) arg1;

		int flag = 0;
		
		// Fares 800 and 650 give 1, so the cheaper second flight sorts first.
		if (infos_1.getSmallFare().getFare() > infos_2.getSmallFare().getFare()) {
			flag = 1;
		} else if (infos_1.getSmallFare().getFare() == infos_2.getSmallFare().getFare()) {
			flag = 0;
		} else {
			flag = -1;
		}
		return flag;
	}
}
