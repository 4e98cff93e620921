package com.norrolix.common.xml;

/**
 * A failure to read or write an XML file. Unchecked, so callers catch it only where they can
 * recover.
 */
public class XMLException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public XMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
