package org.renbevan.core.element.generator;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.renbevan.utility.java.io.FileUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which outputs the current working context without informative additions.
 * This format contains no informative additions, but therefore makes an excellent basis
 * for further processing over the command line using common utilities like awk, sed,
 * head/tail, etc.
 */
public class SimpleContextGenerator extends AbstractFileGenerator {
	
	/** Serialization UID. */
	private static final long serialVersionUID = 1L;
	
	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(SimpleContextGenerator.class);
	
	/** The Constant type. */
	public static final String TYPE = "Generator-SimpleContext";

	/**
	 * Instantiates a new simple context generator.
	 */
	public SimpleContextGenerator() {
		this(IdentifierUtility.generateRandomIdentifier());
	}

	/**
	 * Instantiates a new simple context generator.
	 *
	 * @param id the processing element id
	 */
	public SimpleContextGenerator(String id) {
		super(id, TYPE);
	}

	@Override
	public void generate() throws XTProcessingException {
		getTaskMonitor().setTaskStatus("Generating simple context...");
		getTaskMonitor().setIsIndefinite(true);
		// Encoding happens before the file is touched, so the file is written only once encoding
		// has finished.
		String encodedContext = encodeToString(getContext());
		logger.info("Processing complete.  Attempting to output generated context.");
		try {
			getTaskMonitor().setTaskStatus("Outputing simple context...");
			FileUtility.overwriteFileContent(getDataSinkAs(File.class), encodedContext);
		} catch (IOException e) {
			String message = "Failed to generate simple context for [" + toString() + "].";
			logger.error(message, e);
			throw new XTProcessingException(message, e);
		}
		
	}
	
	/**
	 * Encode an XTContext to its string representation. This representation does not contain
	 * any annotations, comments. It simply contains a well-formatted presentation of the current
	 * working context.
	 *
	 * @param workingContext the working context to encode
	 * @return the encoded working Context as string
	 */
	public static String encodeToString(XTContext workingContext) {
		// Required for an empty context: the trailing-newline removal below would otherwise run on
		// an empty builder with a start index of -1.
		if(workingContext.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Sorting ids gives a stable line order from one run to the next.
		Set<String> sortedSet = new TreeSet<>(workingContext.getIds());
		for(String entityId : sortedSet) {
			// One line per entity, using the entity's string form.
			sb.append(workingContext.get(entityId)).append("\n");
		}
		// Removes the final "\n". Two entities give "A\nB", with no trailing line break.
		sb.replace(sb.length()-1, sb.length(), "");
		return sb.toString();
	}
	
}
