/*
 * Orders FlightInfos by departure time, earliest first, parsing each "yyyy-MM-dd HH:mm" string
 * with DateUtis.getStringTimeToLong and returning -1, 0 or 1.
 */
package com.brineren.utils;

import com.brineren.beans.FlightInfos;

import java.util.Comparator;

public class ComparatorTime implements Comparator {
	public int compare(Object arg0, Object arg1) {
		FlightInfos infos_1 = (FlightInfos) arg0;
		FlightInfos infos_2 = (FlightInfos) arg1;

		int flag = 0;
		// A time that fails to parse becomes 0, so it sorts before every valid time; each call
		// parses up to four strings.
		if (DateUtis.getStringTimeToLong(infos_1.getDepartureTime()) > DateUtis.getStringTimeToLong(infos_2.getDepartureTime())) {
			flag = 1;
		} else if (DateUtis.getStringTimeToLong(infos_1.getDepartureTime()) == DateUtis.getStringTimeToLong(infos_2.getDepartureTime())) {
			flag = 0;
		} else {
			flag = -1;
		}
		return flag;
	}
}
