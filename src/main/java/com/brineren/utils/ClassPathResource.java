package com.brineren.utils;

import java.util.regex.Pattern;

/**
 * Format checks of the card-verification forms.
 */
public class ClassPathResource {

	private static final Pattern CN_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");
	private static final Pattern ID_18 = Pattern.compile(
			"^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
	private static final Pattern ID_15 = Pattern.compile(
			"^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** A Chinese personal name: 2 to 15 Chinese characters, parts may be joined by "·". */
	public static boolean isCN(String str) {
		if (str == null) {
			return false;
		}
		String s = str.trim();
		return s.length() >= 2 && s.length() <= 15 && CN_NAME.matcher(s).matches();
	}

	/** The shape of a resident ID number: 18 characters (last may be X) or the old 15 digits. */
	public static boolean isIdNO(String str) {
		if (str == null) {
			return false;
		}
		String s = str.trim();
		return ID_18.matcher(s).matches() || ID_15.matcher(s).matches();
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isMobileNO(String str) {
		return str != null && MOBILE.matcher(str.trim()).matches();
	}
}
