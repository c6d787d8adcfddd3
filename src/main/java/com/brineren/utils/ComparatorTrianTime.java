/*
 * Orders Schedules by departure_time, earliest first, converting each "yyyy-MM-dd HH:mm" string to
 * milliseconds through DateUtis.getStringTimeToLong.
 */
package com.brineren.utils;

import com.brineren.beans.Schedules;

import java.util.Comparator;

/**
 * 比较器，运用了Comparator接口，传表进去，按照时间升序排列。
 */
public class ComparatorTrianTime implements Comparator {
	public int compare(Object arg0, Object arg1) {
		Schedules infos_1 = (Schedules) arg0;
		Schedules infos_2 = (Schedules) arg1;

		int flag = 0;
		// An unparseable time becomes 0 and so sorts before all valid times; every comparison
		// re-parses up to four strings.
		if (DateUtis.getStringTimeToLong(infos_1.getDeparture_time()) > DateUtis.getStringTimeToLong(infos_2.getDeparture_time())) {
			flag = 1;
		} else if (DateUtis.getStringTimeToLong(infos_1.getDeparture_time()) == DateUtis.getStringTimeToLong(infos_2.getDeparture_time())) {
			flag = 0;
		} else {
			flag = -1;
		}
		return flag;
	}
}
