package com.norrolix.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger on java.util.logging, which prints to stderr by default.
 */
public class Log {
	private final Logger logger;

	Log(String name) {
		logger = Logger.getLogger(name);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void error(String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}
}
