package com.norrolix.common.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Builds and changes DOM documents and writes them to files, indented.
 */
public class XMLWriter {

	public Object createDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new XMLException("Cannot create a document: " + e.getMessage(), e);
		}
	}

	/** Appends a new element to parent, which is a document or an element, and returns it. */
	public Object addChildElement(Object parent, String name) {
		Node node = (Node) parent;
		Document doc = node instanceof Document ? (Document) node : node.getOwnerDocument();
		return node.appendChild(doc.createElement(name));
	}

	/** Replaces the element's content with the text; null leaves it empty. */
	public void setElementValue(Object element, String value) {
		((Node) element).setTextContent(value);
	}

	public void removeNode(Object node) {
		Node n = (Node) node;
		n.getParentNode().removeChild(n);
	}

	public void write(Object doc, File file, String encoding) {
		try {
			removeBlankText((Node) doc);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource((Node) doc), new StreamResult(file));
		} catch (Exception e) {
			throw new XMLException("Cannot write " + file.getAbsolutePath() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Drops the whitespace-only text left from an earlier indented write, so indenting again does
	 * not add blank lines on every save.
	 */
	private void removeBlankText(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
				node.removeChild(child);
			} else {
				removeBlankText(child);
			}
			child = next;
		}
	}
}
