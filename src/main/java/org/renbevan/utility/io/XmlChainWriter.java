/*
 * Wraps an XMLStreamWriter so that each write or namespace-setting call returns this wrapper,
 * letting a whole document be written as one chain of calls. The wrapped writer is the only state,
 * and every call is forwarded to it unchanged, so call-order rules and any XMLStreamException come
 * from that writer. A few query methods return the writer's own values instead of the wrapper and
 * so end a chain.
 */
package org.renbevan.utility.io;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Wrapper of {@link XMLStreamWriter} to allow for succinct chaining of write commands.
 */
public class XmlChainWriter {

	/**
	 * Set once in the constructor; nothing here buffers, validates or reorders what is passed
	 * through.
	 */
	private final XMLStreamWriter writer;

	public XmlChainWriter(XMLStreamWriter writer) {
		this.writer = writer;
	}

	/**
	 * Chaining issues the same calls as sequential writes, e.g.
	 * startDocument().startElement("a").attribute("n", 1).endElement().endDocument() writes the
	 * declaration, a start tag a with n="1", its end tag, then ends the document.
	 */
	public XmlChainWriter startDocument() throws XMLStreamException {
		writer.writeStartDocument();
		return this;
	}

	public XmlChainWriter startDocument(final String version) throws XMLStreamException {
		writer.writeStartDocument(version);
		return this;
	}

	/**
	 * The arguments go encoding first, then version, as the wrapped writer's three-argument form
	 * expects.
	 */
	public XmlChainWriter startDocument(final String encoding, final String version) throws XMLStreamException {
		writer.writeStartDocument(encoding, version);
		return this;
	}

	public XmlChainWriter endDocument() throws XMLStreamException {
		writer.writeEndDocument();
		return this;
	}

	public XmlChainWriter startElement(final String localName) throws XMLStreamException {
		writer.writeStartElement(localName);
		return this;
	}

	/**
	 * With two strings the namespace URI comes first, but the three-string overload below puts the
	 * prefix first and the URI last; swapping them builds the wrong element name.
	 */
	public XmlChainWriter startElement(final String namespaceURI, final String localName) throws XMLStreamException {
		writer.writeStartElement(namespaceURI, localName);
		return this;
	}

	public XmlChainWriter startElement(final String prefix, final String localName, final String namespaceURI)
			throws XMLStreamException {
		writer.writeStartElement(prefix, localName, namespaceURI);
		return this;
	}

	public XmlChainWriter emptyElement(final String namespaceURI, final String localName) throws XMLStreamException {
		writer.writeEmptyElement(namespaceURI, localName);
		return this;
	}

	/**
	 * The argument order matches the three-string startElement: prefix, local name, namespace URI.
	 */
	public XmlChainWriter emptyElement(final String prefix, final String localName, final String namespaceURI)
			throws XMLStreamException {
		writer.writeEmptyElement(prefix, localName, namespaceURI);
		return this;
	}

	public XmlChainWriter emptyElement(final String localName) throws XMLStreamException {
		writer.writeEmptyElement(localName);
		return this;
	}

	public XmlChainWriter endElement() throws XMLStreamException {
		writer.writeEndElement();
		return this;
	}

	/**
	 * Attribute and namespace calls belong right after a start or empty element, before any
	 * content, since they add to that open tag.
	 */
	public XmlChainWriter attribute(final String localName, final String value) throws XMLStreamException {
		writer.writeAttribute(localName, value);
		return this;
	}

	/**
	 * Converts the value with String.valueOf, so attribute("count", 3) writes count="3" and a null
	 * Object reference writes the text "null".
	 */
	public XmlChainWriter attribute(final String localName, final Object value) throws XMLStreamException {
		return attribute(localName, String.valueOf(value));
	}

	/**
	 * The four-string form takes prefix, namespace URI, local name and value; the three-string
	 * form below drops the prefix.
	 */
	public XmlChainWriter attribute(final String prefix, final String namespaceURI, final String localName,
			final String value) throws XMLStreamException {
		writer.writeAttribute(prefix, namespaceURI, localName, value);
		return this;
	}

	public XmlChainWriter attribute(final String namespaceURI, final String localName, final String value)
			throws XMLStreamException {
		writer.writeAttribute(namespaceURI, localName, value);
		return this;
	}

	/**
	 * Writes a namespace declaration onto the open tag, while setPrefix only binds the prefix
	 * without writing it.
	 */
	public XmlChainWriter namespace(final String prefix, final String namespaceURI) throws XMLStreamException {
		writer.writeNamespace(prefix, namespaceURI);
		return this;
	}

	public XmlChainWriter defaultNamespace(final String namespaceURI) throws XMLStreamException {
		writer.writeDefaultNamespace(namespaceURI);
		return this;
	}

	public XmlChainWriter comment(final String data) throws XMLStreamException {
		writer.writeComment(data);
		return this;
	}

	public XmlChainWriter processingInstruction(final String target) throws XMLStreamException {
		writer.writeProcessingInstruction(target);
		return this;
	}

	public XmlChainWriter processingInstruction(final String target, final String data) throws XMLStreamException {
		writer.writeProcessingInstruction(target, data);
		return this;
	}

	public XmlChainWriter cdata(final String data) throws XMLStreamException {
		writer.writeCData(data);
		return this;
	}

	public XmlChainWriter dtd(final String dtd) throws XMLStreamException {
		writer.writeDTD(dtd);
		return this;
	}

	public XmlChainWriter entityRef(final String name) throws XMLStreamException {
		writer.writeEntityRef(name);
		return this;
	}

	public XmlChainWriter characters(final String text) throws XMLStreamException {
		writer.writeCharacters(text);
		return this;
	}

	public XmlChainWriter characters(final char[] text, final int start, final int len) throws XMLStreamException {
		writer.writeCharacters(text, start, len);
		return this;
	}

	/**
	 * Returns the bound prefix rather than the wrapper, so a chain stops here.
	 */
	public String getPrefix(final String uri) throws XMLStreamException {
		return writer.getPrefix(uri);
	}

	public XmlChainWriter setPrefix(final String prefix, final String uri) throws XMLStreamException {
		writer.setPrefix(prefix, uri);
		return this;
	}

	public XmlChainWriter setDefaultNamespace(final String uri) throws XMLStreamException {
		writer.setDefaultNamespace(uri);
		return this;
	}

	public XmlChainWriter setNamespaceContext(final NamespaceContext context) throws XMLStreamException {
		writer.setNamespaceContext(context);
		return this;
	}

	/**
	 * Like getPrefix and getProperty, this returns the writer's value and cannot be chained
	 * further.
	 */
	public NamespaceContext getNamespaceContext() {
		return writer.getNamespaceContext();
	}

	public Object getProperty(final String name) throws IllegalArgumentException {
		return writer.getProperty(name);
	}

	public XmlChainWriter close() throws XMLStreamException {
		writer.close();
		return this;
	}

	/**
	 * Returns the wrapper, so a chain can flush and then close in one statement.
	 */
	public XmlChainWriter flush() throws XMLStreamException {
		writer.flush();
		return this;
	}

}
