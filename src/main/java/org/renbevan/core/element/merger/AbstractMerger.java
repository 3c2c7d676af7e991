package org.renbevan.core.element.merger;

import org.renbevan.core.element.base.AbstractProcessingElement;
import org.renbevan.core.exception.XTProcessingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for elements that combine the contexts of their predecessors; processElement only logs and
 * hands the work to merge.
 */
public abstract class AbstractMerger extends AbstractProcessingElement {
    private static final long serialVersionUID = 1L;

    /** The SLF4J logger for this class. */
    private static final Logger logger = LoggerFactory.getLogger(AbstractMerger.class);

    /**
     * Constructs a new AbstractMerger given an identifier and type.
     * @param id An identifier for this ProcessingElement.
     * @param type A type string for this ProcessingElement.
     */
    public AbstractMerger(String id, String type) {
        // Passes 2 and Integer.MAX_VALUE to the superclass; the merge implementations below read
        // at least two predecessors.
        super(id, type, 2, Integer.MAX_VALUE);
    }

    /**
     * Attempts to merge the contexts directed to this ProcessingElement along its incoming Edges.
     * @throws XTProcessingException
     */
    @Override
    public void processElement() throws XTProcessingException {
        logger.debug("Merging [{}] contexts...", getPredecessors().size());
        merge();
        logger.debug("...successfully merged contexts.");
    }

    public abstract void merge() throws XTProcessingException;
}
