/*
 * Filter element that fills its own context with a deep clone of each entity from the first
 * predecessor's context that its criteria accept, keyed by the entity's id. With no criteria given
 * it accepts everything. The four-argument constructor wraps a single property test in a
 * SimpleFilterCriterion.
 */
package org.renbevan.core.element.filter;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.CloningUtility;
import org.renbevan.utility.common.IdentifierUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultFilter extends AbstractFilter {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(DefaultFilter.class);

    public static final String TYPE = "Filter-Default";

    // Constructor methods

    public DefaultFilter() {
        this(IdentifierUtility.generateRandomIdentifier());
    }

    public DefaultFilter(String id) {
        // The default criteria come from FilterCriteriaFactory.acceptAll, so an unconfigured
        // filter passes every entity through.
        this(id, FilterCriteriaFactory.acceptAll());
    }

    public DefaultFilter(String id, String filterProperty, FilterOperation filterOperation, Object filterValue) {
        this(id, new SimpleFilterCriterion(filterProperty, filterOperation, filterValue));
    }

    public DefaultFilter(String id, FilterCriteria filterCriteria) {
        super(id, TYPE, filterCriteria);
    }

    // Filter methods

    @Override
    protected void filter() throws XTProcessingException {
        logger.info("Applying Filter: [{}].", getFilterCriteria());
        // Only the first predecessor's context is read here; other predecessors are not consulted.
        XTEntity[] filteredEntities = getFirstPredecessor().getContext().getAllAsArray();
        getTaskMonitor().setTaskStatus("Applying filter...");
        // Marked indefinite because no per-entity progress is reported.
        getTaskMonitor().setIsIndefinite(true);
        for (XTEntity entity : filteredEntities) {
            logger.debug("Checking entity [{}].", entity.getId());
            if (getFilterCriteria().accepts(entity)) {
                // Stores a deep clone rather than the predecessor's own entity instance.
                getContext().add(entity.getId(), CloningUtility.deepClone(entity));
            }
        }
    }
}
