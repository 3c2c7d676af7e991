package org.renbevan.core.element.generator;

import org.renbevan.core.element.base.AbstractProcessingElement;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.CloningUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generator base class.
 */
public abstract class AbstractGenerator extends AbstractProcessingElement {

	/** Serialization UID. */
	private static final long serialVersionUID = 1L;
	
	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(AbstractGenerator.class);
	
	/**
	 * Instantiates a new generator.
	 *
	 * @param id the global id
	 * @param type The type of this ProcessingElement. Usually only
	 * 	  dependent on the name of the implementing class.
	 */
	public AbstractGenerator(String id, String type) {
		super(id, type, 1, 1);
	}
	
	@Override
	public boolean canProcess() {
		// Processing requires exactly one predecessor.
		return super.canProcess() && getPredecessors().size()==1;
	}
	
	@Override
	public void processElement() throws XTProcessingException {
		// The generator works on a deep clone of the first predecessor's context rather than
		// sharing that context.
		if(getPredecessors().size() > 0) {
			getTaskMonitor().setTaskStatus("Cloning Predecessor.");
			logger.debug("Cloning first predecessor's context...");
			setContext(CloningUtility.deepClone(getFirstPredecessor().getContext()));
		} else {
			// Without a predecessor, generate() runs on whatever context this element already
			// holds.
			logger.warn("No predecessors. Not cloning first predecessor's context.");
		}
		logger.debug("Starting generation...");
		getTaskMonitor().setTaskStatus("Generating...");
		generate();
		logger.debug("...successfully generated context.");
	}

	/**
	 * Generates or modifies this AbstractGenerator's working Context
	 * and exports the generated Context.
	 *
	 * @throws XTProcessingException the XT process exception
	 */
	public abstract void generate() throws XTProcessingException;
	
}
