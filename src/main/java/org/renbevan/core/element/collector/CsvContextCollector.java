/*
 * Loads a semicolon-delimited file into a context of entities. collect reports progress on the
 * task monitor and replaces the collector's context with the result of collectFromFile.
 * collectFromFile treats the first row as property keys and each later row as one entity whose id
 * comes from the "ctx:id" column. splitFile gathers records, joining physical lines while a quote
 * is open, and splitLine cuts each record at delimiters outside quotes.
 */
package org.renbevan.core.element.collector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.XTContextImpl;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.XTEntityImpl;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvContextCollector extends AbstractFileCollector {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(CsvContextCollector.class);
	
	public static final String TYPE = "Collector-CsvContext";

	/**
	 * Constructor.
	 */
	public CsvContextCollector() {
		this(IdentifierUtility.generateRandomIdentifier());
	}

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            <code>String</code> id.
	 */
	public CsvContextCollector(String id) {
		super(id, TYPE);
	}
	
	/* (non-Javadoc)
	 * @see org.renbevan.core.element.collector.AbstractFileCollector#collect()
	 */
	@Override
	public void collect() throws XTProcessingException {
		logger.info("Collecting context from [{}].", getDataSource());
		try {
			getTaskMonitor().setTaskStatus("Parsing CSV source...");
			getTaskMonitor().setIsIndefinite(true);
			setContext(collectFromFile(getDataSourceAs(File.class)));
			// Reached only if parsing succeeded; logDone clears the indefinite flag and sets work
			// done to the total.
			getTaskMonitor().logDone();
		} catch (Exception e) {
			// Any failure, such as a missing file or a row too short for the header, is logged and
			// rethrown as XTProcessingException naming the source.
			String message = "Failed to collect context from [" + getDataSource() + "]. " + e.getLocalizedMessage();
			logger.error(message, e);
			throw new XTProcessingException(message, e);
		}
	}
	
	public static XTContext collectFromFile(File csvFile) throws IOException {
		XTContext context = new XTContextImpl();
		collectFromFile(context, csvFile);
		return context;
	}
	
	public static void collectFromFile(XTContext context, File csvFile) throws IOException {
		logger.info("Importing properties from [{}].", csvFile);
		List<List<String>> lines = splitFile(csvFile, ';');
		// An empty file leaves lines empty, so get(0) throws IndexOutOfBoundsException.
		List<String> propertyKeys = lines.get(0);
		int propertyCount = propertyKeys.size();
		// With no "ctx:id" header, indexOf returns -1 and every data row fails at get(-1).
		int idIndex = propertyKeys.indexOf("ctx:id");
		for (int i = 1; i < lines.size(); i++) {
			List<String> currLine = lines.get(i);
			XTEntity entity = new XTEntityImpl(currLine.get(idIndex));
			// Reads exactly one value per header key: a shorter row throws, and extra trailing
			// values are ignored.
			for (int j = 0; j < propertyCount; j++) {
				String currValue = currLine.get(j);
				// Blank or whitespace-only cells are stored as null, e.g. "  " becomes null while
				// " x " is kept untrimmed.
				if (currValue.trim().isEmpty()) {
					currValue = null;
				}
				entity.set(propertyKeys.get(j), currValue);
			}
			context.add(entity);
		}
		logger.info("Imported [{}] properties for [{}] entities.", propertyCount, lines.size() - 1);
	}
	
	public static List<List<String>> splitFile(File csvFile, char delimiter) throws IOException {
		List<List<String>> splitLines = new ArrayList<List<String>>();
		try (BufferedReader br = new BufferedReader(new FileReader(csvFile))) {
			String csvLine = null;
			while ((csvLine = br.readLine()) != null) {
				// A quoted value may hold line breaks, so lines are joined while a quote is open.
				String nextLine;
				// Counts the quotes in the record so far: 'a;"b' has one, so the next line is
				// appended after a newline; joining stops at an even count or at end of file.
				while (csvLine.chars().filter(c -> c == '"').count() % 2 == 1 && (nextLine = br.readLine()) != null) {
					csvLine += '\n' + nextLine;
				}
				splitLines.add(splitLine(csvLine, delimiter));
			}
		}
		return splitLines;
	}
	
	public static List<String> splitLine(String csvLine, char delimiter) {
		boolean inQuotes = false;
		
		StringBuilder sb = new StringBuilder();
		List<String> lineSplit = new ArrayList<String>();
		for (char character : csvLine.toCharArray()) {
			// Quotes only toggle the state and are dropped, so 'a;"b;c";d' gives [a, b;c, d] and a
			// doubled quote vanishes.
			if (character == '"') {
				inQuotes = !inQuotes;
				continue;
			}
			if (character == delimiter && !inQuotes) {
				lineSplit.add(sb.toString());
				sb.setLength(0);
				continue;
			}
			sb.append(character);
		}
		// The last field is added after the loop, so "a;" gives [a, ""] and an empty record gives
		// one empty string.
		lineSplit.add(sb.toString());
		
		return lineSplit;
	}

}
