/*
 * Parses a text format of blocks written as word:word { key = value; ... } into entities. collect
 * reads the whole data source file into a string, logs 25 units of work, and adds one entity per
 * matched block to the collector's existing context. parseContext does the same into a fresh
 * context without touching a monitor, and parseEntity accepts a string only if it is exactly one
 * block.
 */
package org.renbevan.core.element.collector;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.XTContextImpl;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.XTEntityImpl;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.renbevan.utility.java.io.FileUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple Context Collector
 * 
 */
public class SimpleContextCollector extends AbstractFileCollector {
	
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(SimpleContextCollector.class);
	
	public static final String TYPE = "Collector-SimpleContext";
	
	/**
	 * Groups 1 and 2 are the words around the colon, passed in that order to XTEntityImpl; group 3
	 * is the body up to the first '}', so a body cannot itself contain '}'.
	 */
	private static final String entityRegex = "\\s*\\b(\\w+):(\\w+)\\s*\\{\\s*([^}]*)\\s*\\}\\s*";
	/**
	 * The key runs up to '=' and the value up to ';', each ending in a word character because of
	 * the \b; e.g. body "name = Ann; age = 30; " yields name=Ann and age=30.
	 */
	private static final String propertiesRegex = "\\s*([^=]*)\\b\\s*=\\s*([^;]*)\\b\\s*;\\s*";
	
	/**
	 * Compiled once and shared; each collect and each static parse builds its own matchers from
	 * them, so collectors can run in parallel threads.
	 */
	private static final Pattern entityPattern = Pattern.compile(entityRegex);
	private static final Pattern propertyPattern = Pattern.compile(propertiesRegex);

	/**
	 * Constructor.
	 */
	public SimpleContextCollector() {
		this(IdentifierUtility.generateRandomIdentifier());
	}

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            <code>String</code> id.
	 */
	public SimpleContextCollector(String id) {
		super(id, TYPE);
	}

	/* (non-Javadoc)
	 * @see org.renbevan.core.element.collector.AbstractFileCollector#collect()
	 */
	@Override
	public void collect() throws XTProcessingException {
		// Gather source string
		getTaskMonitor().setTaskStatus("Collecting source...");
		String sourceString = null;
		try {
			// Any read failure is wrapped in XTProcessingException; the log line omits the cause,
			// which travels in the exception.
			sourceString = FileUtility.readFromFile(getDataSourceAs(File.class));
		} catch (Exception e) {
			String message = "Unable to gather source string from [" + getDataSource() + "].";
			logger.error(message);
			throw new XTProcessingException(message, e);
		}
		// Counts reading as 25 units on the monitor; parsing below reports no further amounts,
		// only indefinite progress.
		getTaskMonitor().logWork(25);
		
		// Process context(s) and entities from source string
		logger.info("Collecting from string [{}...]", sourceString.substring(0, Math.min(10, sourceString.length())));
		
		
		Matcher entityMatcher = entityPattern.matcher(sourceString);
		getTaskMonitor().setTaskStatus("Processing source...");
		getTaskMonitor().setIsIndefinite(true);
		// find skips text between blocks that does not match, so stray text is ignored rather than
		// reported.
		while (entityMatcher.find()) {
			logger.debug("Creating context [{}] of type [{}].", entityMatcher.group(1), entityMatcher.group(2));
			logger.debug("Properties [{}]", entityMatcher.group(3));
			
			XTEntityImpl entity = new XTEntityImpl(entityMatcher.group(1), entityMatcher.group(2));
			Matcher propertyMatcher = propertyPattern.matcher(entityMatcher.group(3));
			while (propertyMatcher.find()) {
				entity.set(propertyMatcher.group(1), propertyMatcher.group(2));
			}
			// Adds to the context the collector already holds instead of setting a new one, keyed
			// by the entity's id.
			getContext().add(entity.getId(), entity);
		}
	}
	
	public static XTContext parseContext(String contextString) {
		XTContext workingContext = new XTContextImpl();
		
		Matcher entityMatcher = entityPattern.matcher(contextString);
		while (entityMatcher.find()) {
			XTEntity entity = new XTEntityImpl(entityMatcher.group(1), entityMatcher.group(2));
			Matcher propertyMatcher = propertyPattern.matcher(entityMatcher.group(3));
			while (propertyMatcher.find()) {
				entity.set(propertyMatcher.group(1), propertyMatcher.group(2));
			}
			workingContext.add(entity.getId(), entity);
		}
		
		return workingContext;
	}
	
	public static XTEntity parseEntity(String entityString) throws XTProcessingException {
		Matcher entityMatcher = entityPattern.matcher(entityString);
		// matches requires the whole string to be one block, with leading and trailing whitespace
		// allowed; two blocks or extra text fall through to the exception.
		if (entityMatcher.matches()) {
			XTEntity entity = new XTEntityImpl(entityMatcher.group(1), entityMatcher.group(2));
			Matcher propertyMatcher = propertyPattern.matcher(entityMatcher.group(3));
			while (propertyMatcher.find()) {
				entity.set(propertyMatcher.group(1), propertyMatcher.group(2));
			}
			return entity;
		}
		throw new XTProcessingException("Unable to parse entity from [" + entityString + "].");
	}

}
