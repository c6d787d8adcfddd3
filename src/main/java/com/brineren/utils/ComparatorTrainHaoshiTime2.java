/*
 * Orders Schedules by total travel time in minutes, longest first, returning -1, 0 or 1.
 */
package com.brineren.utils;

import com.brineren.beans.Schedules;

import java.util.Comparator;

public class ComparatorTrainHaoshiTime2 implements Comparator {
	public int compare(Object arg0, Object arg1) {
		Schedules infos_1 = (Schedules) arg0;
		Schedules infos_2 = (Schedules) arg1;

		int flag = 0;

		// Converts "2" hours "30" minutes to 150; the reversed test then puts 150 ahead of 105.
		long infoA = Long.parseLong(infos_1.getCost_hour()) * 60
				+ Long.parseLong(infos_1.getCost_minute());
		long infoB = Long.parseLong(infos_2.getCost_hour()) * 60
				+ Long.parseLong(infos_2.getCost_minute());

		if (infoB > infoA) {
			flag = 1;
		} else if (infoA == infoB) {
			flag = 0;
		} else {
			flag = -1;
		}
		return flag;
	}
}
