package org.renbevan.core.element.generator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists the context as CSV file.
 * It collects all property keys in the context and
 * serializes an entity's properties in a row if a property belongs to the entity
 * or leaves the property element empty.
 */
public class CsvContextGenerator extends AbstractFileGenerator {
	
	/** Serialization UID. */
	private static final long serialVersionUID = 1L;
	
	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(CsvContextGenerator.class);
	
	/** The Constant type. */
	public static final String TYPE = "Generator-CsvContext";

	/**
	 * Instantiates a new csv context generator.
	 */
	public CsvContextGenerator() {
		this(IdentifierUtility.generateRandomIdentifier());
	}

	/**
	 * Instantiates a new csv context generator.
	 *
	 * @param id the global id
	 */
	public CsvContextGenerator(String id) {
		super(id, TYPE);
	}

	@Override
	public void generate() throws XTProcessingException {
		logger.info("Writing CSV context to [" + getDataSink() + "].");
		getTaskMonitor().setTaskStatus("Generating CSV context...");
		getTaskMonitor().setIsIndefinite(true);
		try {
			// Every failure, including getting the sink as a File and I/O, is rethrown as
			// XTProcessingException.
			exportToFile(getContext(), getDataSinkAs(File.class));
			getTaskMonitor().logDone();
		} catch(Exception e) {
			String message = "Failed to output processed content. " + e.getLocalizedMessage() + "[" + e.getClass() + "]";
			logger.error(message, e);
			throw new XTProcessingException(message, e);
		}
	}
	
	/**
	 * Creates a csv of the given collection, writes it to the given outputFile.
	 * So long as the assurance that every property value is a String is adhered to, this method will
	 * not fail regardless of multiple value declarations or entity data inconsistency.
	 *
	 * @param context the context
	 * @param csvFile the CSV-Filepath to export the entities to
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void exportToFile(XTContext context, File csvFile) throws IOException {
		// The union of all entities' keys, sorted and de-duplicated by the TreeSet, fixes one
		// column order for the header and every row.
		Set<String> allKeys = new TreeSet<>();
		for(XTEntity entity : context.getAll()) {
			allKeys.addAll(entity.getPropertyKeys());
		}
		// FileWriter replaces any existing file content.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(csvFile))) {
			String headerLine = buildLine(allKeys);
			logger.debug(headerLine);
			bw.write(headerLine + '\n');
			// A single list is reused for every row and cleared before each entity.
			List<String> entryLine = new ArrayList<>(allKeys.size()); 
			for(XTEntity entity : context.getAll()) {
				entryLine.clear();
				for(String key : allKeys) {
					// A property the entity lacks becomes an empty cell, so every row has as many
					// cells as the header.
					entryLine.add(entity.getString(key, ""));
				}
				String entityLine = buildLine(entryLine);
				logger.debug(entityLine);
				bw.write(entityLine + '\n');
			}
		}
	}
	
	/**
	 * Builds a line.
	 * Example: key1;key2;key3;key4;etc.
	 *
	 * @param lineItems the line items
	 * @return the string
	 */
	private static String buildLine(Collection<String> lineItems) {
		StringBuilder sb = new StringBuilder();
		for(String item : lineItems) {
			// A value holding the separator, a quote or a line break is quoted, its quotes doubled,
			// so it stays one cell of one row.
			if(item.matches("(?s).*[;\"\r\n].*")) {
				item = '"' + item.replace("\"", "\"\"") + '"';
			}
			sb.append(item).append(';');
		}
		// Drops the trailing separator: [a, b] gives "a;b". An empty collection gives "".
		return sb.length() > 0 ? sb.substring(0, sb.length()-1) : "";
	}
	
}
