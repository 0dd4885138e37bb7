package com.bravanor.kazhu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A new SimpleDateFormat per call, because the logger and worker threads use it at once.
 */
public class DateUtil {

	public static String toTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	public static String toTime(Calendar cal, String pattern) {
		return toTime(cal.getTimeInMillis(), pattern);
	}

	/**
	 * Text that does not match the pattern gives the current time, never null.
	 */
	public static Date toTime(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return new Date();
		}
	}
}
