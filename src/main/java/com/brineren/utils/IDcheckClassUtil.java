package com.brineren.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Full check of a resident ID number: shape, a real birth date not in the future, and for 18
 * characters the ISO 7064 MOD 11-2 check character.
 */
public class IDcheckClassUtil {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean validateCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		String id = idCard.trim().toUpperCase();
		if (!ClassPathResource.isIdNO(id)) {
			return false;
		}
		String birth;
		if (id.length() == 18) {
			birth = id.substring(6, 14);
		} else {
			birth = "19" + id.substring(6, 12);
		}
		if (!isDate(birth)) {
			return false;
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			return CHECK[sum % 11] == id.charAt(17);
		}
		return true;
	}

	private static boolean isDate(String yyyymmdd) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setLenient(false);
		try {
			Date d = f.parse(yyyymmdd);
			return !d.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
