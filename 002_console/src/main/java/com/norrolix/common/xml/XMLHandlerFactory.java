package com.norrolix.common.xml;

/**
 * Hands out the XML reader and writer. Both are stateless, so one instance of each is shared.
 */
public class XMLHandlerFactory {
	private static final XMLReader reader = new XMLReader();
	private static final XMLWriter writer = new XMLWriter();

	public static XMLReader getXMLReader() {
		return reader;
	}

	public static XMLWriter getXMLWriter() {
		return writer;
	}
}
