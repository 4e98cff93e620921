package com.norrolix.common.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML files into DOM documents. Nodes are passed around as Object. A path is an XPath
 * relative to the node it starts from, such as "config/instances/instance" from the document: it
 * matches the elements under every config/instances element, not only the first.
 */
public class XMLReader {

	public Object parse(File file) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // report errors by exception only, not on stderr
			return builder.parse(file);
		} catch (Exception e) {
			throw new XMLException("Cannot parse " + file.getAbsolutePath() + ": " + e.getMessage(), e);
		}
	}

	/** The document's root element, or null when the document has none. */
	public Object getRootElement(Object doc) {
		return ((Document) doc).getDocumentElement();
	}

	/** Every node the path matches from node, in document order; empty when none does. */
	public List<Object> getNodeList(Object node, String path) {
		List<Object> list = new ArrayList<Object>();
		try {
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, node, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				list.add(nodes.item(i));
			}
		} catch (XPathExpressionException e) {
			throw new XMLException("Bad path " + path + ": " + e.getMessage(), e);
		}
		return list;
	}

	/** The first node the path matches from node, or null. */
	public Object getNode(Object node, String path) {
		List<Object> list = getNodeList(node, path);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The trimmed text of the node, or null for a null node. */
	public String getElementValue(Object node) {
		return node == null ? null : ((Node) node).getTextContent().trim();
	}

	/** The trimmed text of the first node the path matches from node, or null when none does. */
	public String getElementValue(Object node, String path) {
		return getElementValue(getNode(node, path));
	}

	/** The attribute's value, or "" when the element has no such attribute. */
	public String getAttributeValue(Object node, String name) {
		return ((Element) node).getAttribute(name);
	}
}
