package org.renbevan.core.element.collector;

import org.renbevan.core.element.base.AbstractProcessingElement;
import org.renbevan.core.exception.XTProcessingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract context collectors.
 * 
 */
public abstract class AbstractCollector extends AbstractProcessingElement {

	private static final long serialVersionUID = 1L;
	
	private final static Logger logger = LoggerFactory.getLogger(AbstractCollector.class);
	
	/**
	 * Constructor.
	 * 
	 * @param id
	 *            <code>String</code> id.
	 * @param type
	 *            <code>String</code> type.
	 */
	public AbstractCollector(String id, String type) {
		super(id, type, 0, 0);
	}
	
	/* (non-Javadoc)
	 * @see org.renbevan.core.element.ProcessingElement#processElement()
	 */
	@Override
	public void processElement() throws XTProcessingException {
		logger.debug("Collecting new context...");
		// An exception from collect propagates unchanged, so the success message is logged only
		// when collect returns normally.
		collect();
		logger.debug("...successfully collected context.");
	}
	
	/**
	 * Collects context from a specific source. Sets the context for the collector.
	 * 
	 * @throws XTProcessingException
	 * 					if it fails to collect context from specified source.
	 */
	public abstract void collect() throws XTProcessingException;

}
