package com.norrolix.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Null-safe string helpers.
 */
public class StringUtil {
	public static final String LINE_SEPARATOR = System.lineSeparator();

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** null stays null. */
	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	public static boolean equals(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	public static boolean equalsIgnoreCase(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
	}

	/** An optional minus sign followed by 1 to 18 digits, so the text always fits a long. */
	public static boolean isDigit(String str) {
		return str != null && str.matches("-?[0-9]{1,18}");
	}

	/** A dotted IPv4 address: four numbers 0 to 255, such as "192.168.0.255". */
	public static boolean isValidIP(String ip) {
		if (ip == null || !ip.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}")) {
			return false;
		}
		for (String part : ip.split("\\.")) {
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	public static String join(String[] strs, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strs.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(strs[i]);
		}
		return sb.toString();
	}

	/**
	 * Encodes a password for a config file: Base64 of its UTF-8 bytes. This only keeps the text out
	 * of plain sight; it is no protection. null stays null.
	 */
	public static String encrypt(String str) {
		return str == null ? null : Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}

	/** Reverses encrypt. */
	public static String decrypt(String str) {
		return str == null ? null : new String(Base64.getDecoder().decode(str.trim()), StandardCharsets.UTF_8);
	}
}
