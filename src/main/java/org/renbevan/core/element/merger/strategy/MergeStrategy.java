package org.renbevan.core.element.merger.strategy;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.merger.strategy.policy.MergePolicy;
import org.renbevan.core.exception.XTEntityException;
import org.renbevan.core.exception.XTProcessingException;

/**
 * The interface for MergeStrategies. Classes implementing this interface will facilitate the merging of contexts and entities.
 * Each class utilising the MergeStrategy interface specifies the policies by which both contexts and entities are merged together.
 */
public interface MergeStrategy {
    /**
     * @return The MergePolicy used to merge XTEntities.
     */
    MergePolicy getEntityMergePolicy();

    /**
     * Sets the MergePolicy used to merge XTEntities.
     * @param entityMergePolicy The MergePolicy used to merge XTEntities.
     */
    void setEntityMergePolicy(MergePolicy entityMergePolicy);

    /**
     * @return The MergePolicy used to merge XTContexts.
     */
    MergePolicy getContextMergePolicy();

    /**
     * @param contextMergePolicy The MergePolicy used to merge XTContexts.
     */
    void setContextMergePolicy(MergePolicy contextMergePolicy);

    /**
     * Merges two XTEntities according to the rules imposed by this strategy's EntityMergePolicy.
     * @param entity1 The first XTEntity to be merged.
     * @param entity2 The second XTEntity to be merged.
     * @return A consolidated XTEntity using values from entity1 and entity2.
     */
    XTEntity merge(XTEntity entity1, XTEntity entity2) throws XTEntityException;

    /**
     * Merges all of the XTEntities provided in the order that they are given. This method will produce a consolidated XTEntity
     * according to the rules imposed by this strategy's EntityMergePolicy.
     * @param entities A series of XTEntities to be merged.
     * @return An XTEntity created by consolidating the property values of all the provided input entities.
     */
    XTEntity merge(XTEntity... entities) throws XTEntityException;

    /**
     * Merges two XTContexts according to the rules imposed by this strategy's ContextMergePolicy.
     * @param context1 The first XTContext to be merged.
     * @param context2 The second XTContext to be merged.
     * @return A consolidated XTContext using values from context1 and context2.
     */
    XTContext merge(XTContext context1, XTContext context2) throws XTProcessingException;

    /**
     * Merges all of the XTContexts provided in the order that they are given. This method will produce a consolidated XTContext
     * according to the rules imposed by this strategy's ContextMergePolicy.
     * @param contexts A series of XTContexts to be merged.
     * @return A single XTContext created by merging all of the entities occurring within each of the input contexts.
     */
    XTContext merge(XTContext... contexts) throws XTProcessingException;
}
