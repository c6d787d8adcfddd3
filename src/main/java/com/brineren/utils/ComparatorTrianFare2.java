/*
 * Compares Schedules by their lowPrice strings parsed as doubles, yielding -1, 0 or 1 for
 * dearest-first order.
 */
package com.brineren.utils;

import com.brineren.beans.Schedules;

import java.util.Comparator;

/**
 * 比较器，运用了Comparator接口，传表进去，按照价格降序排列。
 */
public class ComparatorTrianFare2 implements Comparator {
	public int compare(Object arg0, Object arg1) {
		Schedules infos_1 = (Schedules) arg0;
		Schedules infos_2 = (Schedules) arg1;

		int flag = 0;
		// With the operands swapped, "98" against "120.5" gives 1, so 120.5 sorts first.
		if (Double.valueOf(infos_2.getLowPrice()) > Double.valueOf(infos_1.getLowPrice())) {
			flag = 1;
		} else if (Double.valueOf(infos_1.getLowPrice()).doubleValue() == Double.valueOf(infos_2.getLowPrice()).doubleValue()) {
			flag = 0;
		} else {
			flag = -1;
		}
		return flag;
	}
}
