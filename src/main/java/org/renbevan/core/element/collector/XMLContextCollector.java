/*
 * Builds a context from XML with a SAX handler. collect reports progress and replaces the
 * collector's context with the result of readFromXML, wrapping any failure in
 * XTProcessingException. Both static readers create a parser that skips external entities and DTDs
 * and feed it a new handler. The handler treats "context" as a wrapper, each "ctx:property"
 * element as a name/value pair for the most recently started entity, and every other element as a
 * new entity built from its attributes.
 */
package org.renbevan.core.element.collector;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.XTContextImpl;
import org.renbevan.core.context.entity.XTEntityImpl;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContextCollector extends AbstractFileCollector {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(XMLContextCollector.class);
	
	public static final String TYPE = "Collector-XMLContext";

	public XMLContextCollector() {
		this(IdentifierUtility.generateRandomIdentifier());
	}

	public XMLContextCollector(String id) {
		this(id, TYPE);
	}
	
	/**
	 * Lets subclasses reuse this parsing under another type name; the shorter constructors end
	 * here with TYPE.
	 */
	public XMLContextCollector(String id, String type) {
		super(id, type);
	}
	
	/* (non-Javadoc)
	 * @see org.renbevan.core.element.collector.AbstractFileCollector#collect()
	 */
	@Override
	public void collect() throws XTProcessingException {
		logger.info("Collecting context from [{}].", getDataSource());
		try {
			getTaskMonitor().setTaskStatus("Parsing XML source...");
			getTaskMonitor().setIsIndefinite(true);
			setContext(readFromXML(getDataSourceAs(File.class)));
			getTaskMonitor().logDone();
		} catch (Exception e) {
			String message = "Failed to collect context from [" + getDataSource() + "]. " + e.getLocalizedMessage();
			logger.error(message, e);
			throw new XTProcessingException(message, e);
		}
	}
	
	public static XTContext readFromXML(File contextFile) throws XTProcessingException {
		// try-with-resources closes the file stream whether parsing succeeds or fails.
		try (InputStream is = new BufferedInputStream(new FileInputStream(contextFile))) {
			XTContext workingContext = new XTContextImpl();
			
			SAXParser parser = newParser();
			parser.parse(is, new XMLContextHandler(workingContext));
			
			return workingContext;
		} catch (Exception e) {
			throw new XTProcessingException("Failed to read XML context from file [" + contextFile + "].", e);
		}
	}
	
	public static XTContext readFromStream(InputStream is) throws XTProcessingException {
		try {
			XTContext workingContext = new XTContextImpl();
			
			SAXParser parser = newParser();
			parser.parse(is, new XMLContextHandler(workingContext));
			
			return workingContext;
		} catch (Throwable t) {
			throw new XTProcessingException("Failed to read XML from stream", t);
		}
	}
	
	// Parser that does not resolve external entities or load external DTDs
	private static SAXParser newParser() throws ParserConfigurationException, SAXException {
		// A new factory and parser per call keep concurrent reads from sharing parser state.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// If the parser implementation does not recognize one of these features, setFeature throws
		// and the read fails with XTProcessingException.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newSAXParser();
	}
	
	public static class XMLContextHandler extends DefaultHandler implements ErrorHandler {
		
		private final XTContext workingContext;
		
		/**
		 * Holds the last entity started; there is no endElement handling, so properties after a
		 * nested entity attach to that nested one.
		 */
		private XTEntityImpl currentEntity;
		
		public XMLContextHandler(XTContext workingContext) {
			this.workingContext = workingContext;
		}
		
		public XTContext getWorkingContext() {
			return workingContext;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (qName.equals("context") || qName.equals("ctx:property")) {
				if (qName.equals("ctx:property")) {
					// A ctx:property before any entity element finds currentEntity null and
					// throws, failing the whole read.
					currentEntity.set(attributes.getValue("ctx:name"), attributes.getValue("ctx:value"));
				}
			} else {
				String entityId = attributes.getValue("ctx:id");
				String entityType = attributes.getValue("ctx:type");
				currentEntity = new XTEntityImpl(entityId, entityType);
				// Attributes from index 2 on become properties under their qualified names, which
				// relies on ctx:id and ctx:type being the first two; e.g. <item ctx:id="a"
				// ctx:type="T" color="red"/> yields entity a with color=red.
				if (attributes.getLength() > 2) {
					for (int i = 2; i < attributes.getLength(); i++) {
						currentEntity.set(attributes.getQName(i), attributes.getValue(i));
					}
				}
				// Added at start time, before any child ctx:property elements, which then set
				// values on the same object.
				getWorkingContext().add(currentEntity.getId(), currentEntity);
			}
		}
		
	}

}
