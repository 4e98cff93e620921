package com.norrolix.common.log;

public class LogFactory {

	/** A logger named after the class. */
	public static Log getLog(Class<?> clazz) {
		return new Log(clazz.getName());
	}
}
