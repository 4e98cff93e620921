package com.norrolix.common.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time text in SimpleDateFormat patterns. Parsing is strict: "2023-02-30" or "25:00:00"
 * is refused.
 */
public class DateUtil {

	/** The current time in the pattern, such as "2024_01_31_08_05_09" for "yyyy_MM_dd_HH_mm_ss". */
	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The whole text parsed with the pattern, or null when it does not match. */
	public static Date parse(String text, String pattern) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(text.trim(), pos);
		return pos.getIndex() == text.trim().length() ? date : null;
	}

	/**
	 * Milliseconds of the parsed text, or -1 when it does not match. With "HH:mm:ss" all times fall
	 * on the same day, so times of day compare directly.
	 */
	public static long getTime(String text, String pattern) {
		Date date = parse(text, pattern);
		return date == null ? -1 : date.getTime();
	}

	/** True for a time of day written HH:mm:ss, such as "08:30:00". */
	public static boolean validateTime(String text) {
		return text != null && text.trim().matches("[0-9]{2}:[0-9]{2}:[0-9]{2}") && parse(text, "HH:mm:ss") != null;
	}

	/** True for a calendar date written yyyy-MM-dd, such as "2024-02-29". */
	public static boolean validateDate(String text) {
		return text != null && text.trim().matches("[0-9]{4}-[0-9]{2}-[0-9]{2}") && parse(text, "yyyy-MM-dd") != null;
	}
}
