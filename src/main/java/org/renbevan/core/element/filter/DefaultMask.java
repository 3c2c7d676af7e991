/*
 * Clones the first predecessor's whole context into this element, then clears properties on each
 * cloned entity that the criteria accept; rejected entities stay unmasked. No entity is ever
 * dropped. propertyMask is a comma-separated key list: normally those keys are cleared, and when
 * isInverted is set every key except the listed ones, ctx:id and ctx:type is cleared. A null or
 * blank mask leaves the clone unchanged.
 */
package org.renbevan.core.element.filter;

import java.util.Arrays;
import java.util.List;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.base.config.CTXConfigType;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.CloningUtility;
import org.renbevan.utility.common.IdentifierUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A default implementation of a mask filter, used to clear properties from contextual entities
 * according to the provided property mask.
 *
 */
public class DefaultMask extends AbstractFilter {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(DefaultMask.class);

    public static final String TYPE = "Filter-DefaultMask";

    /**
     * Split on bare commas without trimming, so "a, b" names the keys "a" and " b".
     */
    @CTXConfig(type = CTXConfigType.EXTENDED, group = "b-mask", position = 1)
    private String propertyMask = "";

    /**
     * false clears the listed keys; true keeps only the listed keys plus ctx:id and ctx:type.
     */
    @CTXConfig(type = CTXConfigType.EXTENDED, group = "b-mask", position = 2)
    private boolean isInverted = false;

    // Constructor methods

    public DefaultMask() {
        this(IdentifierUtility.generateRandomIdentifier());
    }

    public DefaultMask(String id) {
        // Because of the accept-all default, every entity is masked unless other criteria are set.
        super(id, TYPE, FilterCriteriaFactory.acceptAll());
    }

    // Accessors

    public String getPropertyMask() {
        return propertyMask;
    }

    public void setPropertyMask(String propertyMask) {
        this.propertyMask = propertyMask;
    }

    public boolean isInverted() {
        return isInverted;
    }

    public void isInverted(boolean isInverted) {
        this.isInverted = isInverted;
    }

    // Processing methods

    @Override
    protected void filter() throws XTProcessingException {
        logger.info("Cloning predecessor's context...");
        // The clone is taken before the blank-mask check, so even with no mask this element ends
        // up with its own copy of the predecessor's context.
        setContext(CloningUtility.deepClone(getFirstPredecessor().getContext()));
        logger.info("Masking properties...");
        getTaskMonitor().setTaskStatus("Masking properties...");
        getTaskMonitor().setIsIndefinite(true);
        if (getPropertyMask() == null || getPropertyMask().trim().isEmpty()) {
            return;
        }
        if (isInverted() == false) {
            // Example: mask "name,age" clears name and age on each accepted entity.
            String[] propertyMaskKeys = getPropertyMask().split(",");
            for (XTEntity entity : getContext().getAll()) {
                if (getFilterCriteria().accepts(entity) == false) {
                    logger.debug("Skipping filtered entity [{}].", entity.getId());
                    continue;
                }
                for (String propertyMaskKey : propertyMaskKeys) {
                    entity.clear(propertyMaskKey);
                }
            }
        } else {
            // A list, so contains can test each entity key against the mask.
            List<String> propertyMaskKeys = Arrays.asList(getPropertyMask().split(","));
            for (XTEntity entity : getContext().getAll()) {
                if (getFilterCriteria().accepts(entity) == false) {
                    logger.debug("Skipping filtered entity [{}].", entity.getId());
                    continue;
                }
                // Iterates over an array copy of the keys, so clearing properties inside the loop
                // does not change the collection being walked.
                for (String entityPropertyKey : entity.getPropertyKeys().toArray(new String[0])) {
                    // Example: with mask "name", an entity holding ctx:id, ctx:type, name and age
                    // loses only age.
                    if (entityPropertyKey.equals("ctx:id") == false
                        && entityPropertyKey.equals("ctx:type") == false
                        && propertyMaskKeys.contains(entityPropertyKey) == false) {
                        entity.clear(entityPropertyKey);
                    }
                }
            }
        }
    }
}
