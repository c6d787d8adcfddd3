package com.brineren.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Money input: digits with at most one '.', no more than decimalsLen digits after it (2 by
 * default) and no leading zeros such as "01". An edit that would break this is refused.
 */
public class NumInputFilter implements InputFilter {

	private int decimalsLen = 2;

	public void setDecimalsLen(int decimalsLen) {
		this.decimalsLen = decimalsLen < 0 ? 0 : decimalsLen;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end).toString()
				+ dest.subSequence(dend, dest.length()).toString();
		if (result.length() == 0 || isValid(result)) {
			return null;
		}
		// a deletion that leaves e.g. "05" is let through; only typing is refused
		if (end - start == 0) {
			return null;
		}
		return dest.subSequence(dstart, dend);
	}

	private boolean isValid(String s) {
		int dot = s.indexOf('.');
		String intPart = dot < 0 ? s : s.substring(0, dot);
		String decPart = dot < 0 ? "" : s.substring(dot + 1);
		if (dot >= 0 && decimalsLen == 0) {
			return false;
		}
		if (!intPart.matches("\\d*") || !decPart.matches("\\d*")) {
			return false;
		}
		if (decPart.length() > decimalsLen) {
			return false;
		}
		if (intPart.length() > 1 && intPart.charAt(0) == '0') {
			return false;
		}
		// ".5" is not a number to start with
		return !(dot == 0);
	}
}
