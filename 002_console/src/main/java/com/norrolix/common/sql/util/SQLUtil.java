package com.norrolix.common.sql.util;

/**
 * Helpers for SQL text.
 */
public class SQLUtil {
	/** The statement that failed last, kept for error reports. */
	public static String errorSql;

	/** Doubles each single quote, so the name can stand inside '...'. */
	public static String processSingleQuoteOfName(String name) {
		return name == null ? null : name.replace("'", "''");
	}

	/** Doubles each double quote, so the name can stand inside "...". */
	public static String processDoubleQuoteOfName(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}
}
