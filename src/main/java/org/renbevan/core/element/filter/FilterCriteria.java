/*
 * Serializable contract for entity criteria: test an entity, round-trip through a text form, and
 * convert to a concrete criteria type.
 */
package org.renbevan.core.element.filter;

import java.io.Serializable;

import org.renbevan.core.context.entity.XTEntity;

public interface FilterCriteria extends Serializable {

    public boolean isSimpleFilterCriterion();

    public boolean accepts(XTEntity entity);

    public String encodeToString();

    public void decodeFromString(String encodedFilterCriteria);

    public <T extends FilterCriteria> T asCriteria(Class<T> criteriaType);

}
