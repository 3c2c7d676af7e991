/*
 * Merges the contexts of all predecessor elements into one context by collecting them, in
 * predecessor order, into an array and passing it to a MergeStrategy, then storing the result as
 * this element's context. Each instance starts with the strategy from
 * DefaultMergeStrategy.createDefaultStrategy, which the setter can replace before merge runs.
 * Progress is reported to the task monitor as a fixed 5 units, then an equal share of 90 per
 * source, then done.
 */
package org.renbevan.core.element.merger;

import java.util.List;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.element.merger.strategy.DefaultMergeStrategy;
import org.renbevan.core.element.merger.strategy.MergeStrategy;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultMerger extends AbstractMerger {
    private static final long serialVersionUID = 1L;

    /** The SLF4J logger for this class. */
    private static final Logger logger = LoggerFactory.getLogger(DefaultMerger.class);

    /** The type string for this ProcessingElement. */
    public static final String TYPE = "Merger-Default";

    /** The MergeStrategy used to merge XTContexts. */
    private MergeStrategy mergeStrategy;

    /**
     * Constructs a new DefaultMerger with a random identifier.
     */
    public DefaultMerger() {
        this(IdentifierUtility.generateRandomIdentifier());
    }

    /**
     * Constructs a new DefaultMerger given an identifier.
     * @param id An identifier for this ProcessingElement.
     */
    public DefaultMerger(String id) {
        super(id, TYPE);
        setMergeStrategy(DefaultMergeStrategy.createDefaultStrategy());
    }

    public MergeStrategy getMergeStrategy() {
        return mergeStrategy;
    }

    public void setMergeStrategy(MergeStrategy mergeStrategy) {
        this.mergeStrategy = mergeStrategy;
    }

    @Override
    public void merge() throws XTProcessingException {
        List<ProcessingElement> sources = getPredecessors();

        logger.info("Merging using [{}].", getMergeStrategy());
        getTaskMonitor().setTaskStatus("Merging contexts...");

        XTContext[] sourceContexts = new XTContext[sources.size()];
        // Integer division splits 90 units across the sources, so the total can fall short: 3
        // sources give 30 each (95 with the first 5), while 7 sources give 12 each (89 in all).
        int workstep = 90 / sources.size();

        getTaskMonitor().logWork(5);
        for (int i = 0; i < sources.size(); i++) {
            sourceContexts[i] = sources.get(i).getContext();
            getTaskMonitor().logWork(workstep);
        }
        setContext(mergeStrategy.merge(sourceContexts));
        getTaskMonitor().logDone();
    }
}
