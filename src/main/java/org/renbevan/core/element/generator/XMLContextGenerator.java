package org.renbevan.core.element.generator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.base.config.CTXConfigType;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.renbevan.utility.io.XmlChainWriter;
import org.renbevan.utility.io.XmlPrettyPrintHandler;
import org.renbevan.utility.logging.LogUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which outputs the current working context as XML file.
 */
public class XMLContextGenerator extends AbstractFileGenerator {
	
	/** Serialization UID. */
	private static final long serialVersionUID = 1L;
	
	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(XMLContextGenerator.class);
	
	/** The element type. */
	public static final String TYPE = "Generator-XMLContext";
	
	/** The name of the context root element. */
	public static final String CONTEXT_ROOT_ELEMENT_NAME = "context";
	
	/** Uses XML Attributes instead of XML Elements. */
	@CTXConfig(type=CTXConfigType.EXTENDED, group="a-specification", position=1)
	private boolean useAttributes = true;

	/**
	 * Instantiates a new xml context generator.
	 */
	public XMLContextGenerator() {
		this(IdentifierUtility.generateRandomIdentifier());
	}

	/**
	 * Instantiates a new xml context generator.
	 *
	 * @param id the global id
	 */
	public XMLContextGenerator(String id) {
		super(id, TYPE);
	}
	
	/**
	 * Uses XMLAttributes instead of XMLElements for all properties of the nodes.
	 *
	 * @return the attributes
	 */
	public boolean usePropertyAttributes() {
		return this.useAttributes;
	}
	
	/**
	 * Use property attributes instead of property tags.
	 *
	 * @param useAttributes the use attributes
	 */
	public void usePropertyAttributes(boolean useAttributes) {
		this.useAttributes = useAttributes;
	}
	
	@Override
	public void generate() throws XTProcessingException {
		File targetFile = getDataSinkAs(File.class);
		logger.info("Writing XML context to [" + targetFile + "].");
		getTaskMonitor().setTaskStatus("Generating XML context...");
		getTaskMonitor().setIsIndefinite(true);
		writeToXml(targetFile, context, useAttributes);
		getTaskMonitor().logDone();
	}
	
	/**
	 * Write the given XTContext to the given targetFile as xml.
	 *
	 * @param targetFile the target file
	 * @param context the context to write
	 * @param useAttributes determines if XML Attributes should be used
	 * @throws XTProcessingException the XT Processing Exception
	 */
	public static void writeToXml(File targetFile, XTContext context, boolean useAttributes) throws XTProcessingException {
		/* The base writer for the xml */
		XMLStreamWriter baseWriter = null;
		// FileOutputStream truncates an existing target file.
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile))) {
			baseWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(bos, "UTF-8");
			/* use "  " as the indent string for each indent level */
			XmlChainWriter writer = new XmlChainWriter(XmlPrettyPrintHandler.createProxy(baseWriter, "  ", true));
			writeToXML(writer, context, useAttributes);
			// The writer is flushed and closed before try-with-resources closes the stream, so
			// buffered XML reaches the file.
			writer.flush();
			writer.close();
		} catch(Exception e) {
			String message = "Failed to output processed content. " + e.getLocalizedMessage() + "[" + e.getClass() + "]";
			logger.error(message, e);
			throw new XTProcessingException(message, e);
		} finally {
			// This runs after the stream is already closed; a failure here is only logged, so a
			// completed write is not turned into an error.
			if(baseWriter != null) {
				try { 
					baseWriter.close(); 
				} catch(Throwable t) {
					logger.warn("Failed to correctly close XML Base Writer.  [{}]", LogUtil.shorten(t));
				}
			}
		}
	}
	
	/**
	 * Write the given XTContext as xml document to the xml chain writer.
	 *
	 * @param writer the chain writer to write to
	 * @param context the context to write to the writer
	 * @param useAttributes determines if XML Attributes should be used
	 * @throws XTProcessingException the XT Processing Exception
	 */
	public static void writeToXML(XmlChainWriter writer, XTContext context, boolean useAttributes) throws XTProcessingException {
		try {
			// The declared encoding must match the "UTF-8" passed to createXMLStreamWriter.
			writer.startDocument("UTF-8", "1.0");
			writer.startElement(CONTEXT_ROOT_ELEMENT_NAME);
				for(XTEntity entity : context.sort(null)) {
					// Sorted keys keep attribute and property order stable.
					List<String> sortedNames = new ArrayList<>(entity.getPropertyKeys());
					Collections.sort(sortedNames);
					
					if(useAttributes) {
						// Attributes attach to the element just opened, so they must all be
						// written before any other element.
						writer.emptyElement("entity");
						
						writer.attribute("ctx:id", entity.getId());
						writer.attribute("ctx:type", entity.getType());
												
						for(String propertyKey : sortedNames) {
							// ctx:id and ctx:type were already written from getId and getType;
							// writing them again would duplicate attributes. Null-valued
							// properties are left out.
							if(propertyKey.equals("ctx:id")
									|| propertyKey.equals("ctx:type")
									|| entity.get(propertyKey) == null) 
							{
								continue;
							}
							writer.attribute(propertyKey, entity.getString(propertyKey));
						}
						
					} else {
						writer.startElement("entity");
						writer.attribute("ctx:id", entity.getId());
						writer.attribute("ctx:type", entity.getType());
						
						for(String propertyKey : sortedNames) {
							if(propertyKey.equals("ctx:id")
									|| propertyKey.equals("ctx:type")
									|| entity.get(propertyKey) == null) 
							{
								continue;
							}
							
							// In element mode each property is an empty ctx:property child
							// carrying its name and value as attributes.
							writer.emptyElement("ctx:property");
							writer.attribute("ctx:name", propertyKey);
							writer.attribute("ctx:value", entity.getString(propertyKey));
						}
						// Closes the entity element; the attribute branch opens an empty element
						// and needs no end call.
						writer.endElement();
					}
				}
			writer.endElement();
			writer.endDocument();
		} catch (XMLStreamException e) {
			String message = "Failed to write context to XML.";
			logger.error(message, e);
			throw new XTProcessingException(message, e);
		}
	}
	
}
