/*
 * Base for processing elements that derive their context from a predecessor's context using a
 * FilterCriteria. processElement throws XTProcessingException when there is no predecessor, and
 * otherwise hands the work to the subclass's filter(). canProcess adds the same predecessor check
 * to the base class's own answer. Subclasses read the criteria through getFilterCriteria.
 */
package org.renbevan.core.element.filter;

import org.renbevan.core.element.base.AbstractProcessingElement;
import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.base.config.CTXConfigType;
import org.renbevan.core.exception.XTProcessingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractFilter extends AbstractProcessingElement {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(AbstractFilter.class);

    /**
     * Exposed as an extended config entry in group a-filter. Subclasses call getFilterCriteria
     * again for each entity, so a criteria replaced through the setter applies on the next run.
     */
    @CTXConfig(type = CTXConfigType.EXTENDED, group = "a-filter", position = 1)
    protected FilterCriteria filterCriteria;

    public AbstractFilter(String id, String type, FilterCriteria filterCriteria) {
        super(id, type, 1, 1);
        setFilterCriteria(filterCriteria);
    }

    public FilterCriteria getFilterCriteria() {
        return filterCriteria;
    }

    public void setFilterCriteria(FilterCriteria filterCriteria) {
        this.filterCriteria = filterCriteria;
    }

    @Override
    public boolean canProcess() {
        return super.canProcess() && getPredecessors().size() > 0;
    }

    @Override
    public void processElement() throws XTProcessingException {
        // Checked again here even though canProcess requires a predecessor, so a direct call that
        // skips canProcess still fails with a clear message.
        if (getPredecessors().size() == 0) {
            String message = "Filtering Failure, no predecessor providing context.";
            throw new XTProcessingException(message);
        }
        logger.debug("Filtering  context...");
        filter();
        logger.debug("...successfully filtered context.");
    }

    /**
     * Performs the actual filtering; implemented by subclasses.
     */
    protected abstract void filter() throws XTProcessingException;

}
