/*
 * Two anchored regex checks for input text. A null string gives false instead of an exception.
 */
package com.bravanor.kazhu.util;

import java.util.regex.Pattern;

public class StringMatchUtils {

	/**
	 * A mainland mobile number: 11 digits starting with 13 to 19.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * The domain needs a dot and a final label of at least two letters.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isMobileNO(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	public static boolean checkEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}
}
