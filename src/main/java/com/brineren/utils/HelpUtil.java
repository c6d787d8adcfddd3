package com.brineren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for picture file names and storage keys (no ':' or '/').
 */
public class HelpUtil {

	public static String getDateFormatString(Date date) {
		if (date == null) {
			date = new Date();
		}
		return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA).format(date);
	}
}
