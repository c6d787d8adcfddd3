/*
 * A lazily created singleton that checks whole strings against character classes with a bounded
 * length. Passwords are checked as 0 to 12 ASCII letters or digits.
 */
package com.brineren.utils;

import android.content.Context;

import com.brineren.CrashApplication;

import java.util.regex.Pattern;

/**
 * 正则类
 */
public class RegexUtil {

	private static RegexUtil INSTANCE = null;

	private Context context= com.brineren.application.MyApplication.getInstance();

	public static RegexUtil getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RegexUtil();
		}

		return INSTANCE;
	}

	private RegexUtil() {

	}

	public boolean checkNumOrLetter(int min, int max, String str) {
		// For example, min 6 and max 12 build ^[0-9A-Za-z]{6,12}$. Pattern.matches requires the
		// entire string to fit.
		String regexStr = "^[0-9A-Za-z]{" + min + "," + max + "}$";
		return Pattern.matches(regexStr, str);
	}

	public boolean checkNum(int min, int max, String str) {
		String regexStr = "^[0-9]{" + min + "," + max + "}$";
		return Pattern.matches(regexStr, str);
	}

	public boolean checkPwd(String pwd) {
		// Because the minimum is 0, an empty password passes this check.
		return checkNumOrLetter(0, 12, pwd);
	}

}
