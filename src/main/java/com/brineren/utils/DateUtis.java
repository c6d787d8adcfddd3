/*
 * Static date helpers for "yyyy-MM-dd" strings and Date objects: parsing, formatting, shifting by
 * whole days and comparing. The comparators call getStringTimeToLong to turn "yyyy-MM-dd HH:mm"
 * departure times into milliseconds. Every method builds its own SimpleDateFormat or Calendar per
 * call.
 */
package com.brineren.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtis {

	// 比较给定日期与今天的先后。
	public static int comparTwoDate(String go_Strdate) throws ParseException {
		SimpleDateFormat formate = new SimpleDateFormat("yyy-MM-dd");
		
		Calendar cal = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历。
		cal.setTime(formate.parse(go_Strdate));
		Calendar anotherCalendar = Calendar.getInstance();
		// Formatting today and parsing it back drops the time of day, so the result is negative
		// for a past date, 0 for today, positive for a future one.
		anotherCalendar.setTime(formate.parse(formate.format(new Date())));
		int result = cal.compareTo(anotherCalendar);
		return result;
	}

	// 获取Date日期对象  
	public static Date getDate(String getDate) {
		SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = formate.parse(getDate);
		} catch (ParseException e) {
			e.printStackTrace();
			// A string that fails to parse yields the current date and time instead of an
			// exception.
			date = new Date();
		}
		return date;
	}
	
	// 日期对象转换字符串
	public static String getDate(Date date) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return sDateFormat.format(date);
	}

	/*
	 * 这个是用来把类似2009-09-17 12:45格式的字符串转换为时间点的
	 */
	public static long getStringTimeToLong(String strdate) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long lo = 0;
		try {
			Date date = myFormatter.parse(strdate);
			// "2009-09-17 12:45" becomes epoch milliseconds in the default time zone; a parse
			// failure leaves 0.
			lo = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return lo;
	}

	// 日期加两天
	public static Date addTWODay(Date goDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(goDate);
		// Calendar.add rolls over month and year ends, so Dec 31 plus two days is Jan 2.
		cal.add(Calendar.DATE, 2);// 给定日期加两天
		Date date = cal.getTime();
		return date;
	}
	// 日期加一天
	public static Date addOneDay(Date goDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(goDate);
		cal.add(Calendar.DATE, 1);// 给定日期加一天
		Date date = cal.getTime();
		return date;
	}
	//日期减一天
	public static Date downOneDay(Date goDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(goDate);
		cal.add(Calendar.DATE, -1);// 给定日期减一天
		Date date = cal.getTime();
		return date;
	}
	
	//比较两个Date 的大小  Date Date
	public static int comparTwoDate(Date date1, Date date2) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		Calendar anotherCalendar = Calendar.getInstance();
		anotherCalendar.setTime(date2);
		// Compares date2 against date1, so the result is positive when date2 is later; full times,
		// not just days, are compared.
		int result = anotherCalendar.compareTo(cal);
		return result;
	}
}
