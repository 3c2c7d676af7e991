package org.renbevan.core.element.merger.strategy;

import java.util.HashSet;
import java.util.Set;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.merger.strategy.policy.MatchingMergePolicy;
import org.renbevan.core.element.merger.strategy.policy.MergePolicy;
import org.renbevan.core.element.merger.strategy.policy.NonMatchingMergePolicy;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.CloningUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default MergeStrategy implementation that allows for the merging of XTEntities and XTContexts.
 */
public class DefaultMergeStrategy implements MergeStrategy {
    /** The SLF4J logger for this class. */
    private static final Logger logger = LoggerFactory.getLogger(DefaultMergeStrategy.class);

    /** The MergePolicy used to merge XTEntities. */
    private MergePolicy entityMergePolicy;

    /** The MergePolicy used to merge XTContexts. */
    private MergePolicy contextMergePolicy;

    /**
     * Constructs a new DefaultMergeStrategy given MergePolicies used to resolve entity and context merge conflicts.
     * @param entityMergePolicy A MergePolicy used to define entity merger behaviour.
     * @param contextMergePolicy A MergePolicy used to define context merger behaviour.
     */
    public DefaultMergeStrategy(MergePolicy entityMergePolicy, MergePolicy contextMergePolicy) {
        // Neither policy is checked for null; a null policy only fails once a merge reads it.
        setEntityMergePolicy(entityMergePolicy);
        setContextMergePolicy(contextMergePolicy);
    }

    /**
     * Creates an instance of DefaultMergeStrategy with a default MergePolicy.
     * @return An instance of DefaultMergeStrategy with a default MergePolicy.
     */
    public static DefaultMergeStrategy createDefaultStrategy() {
        return new DefaultMergeStrategy(MergePolicy.createDefaultPolicy(), MergePolicy.createDefaultPolicy());
    }

    /**
     * @return The MergePolicy used to merge XTEntities.
     */
    @Override
    public MergePolicy getEntityMergePolicy() {
        return entityMergePolicy;
    }

    /**
     * Sets the MergePolicy used to merge XTEntities.
     * @param entityMergePolicy The MergePolicy used to merge XTEntities.
     */
    @Override
    public void setEntityMergePolicy(MergePolicy entityMergePolicy) {
        this.entityMergePolicy = entityMergePolicy;
    }

    /**
     * @return The MergePolicy used to merge XTContexts.
     */
    @Override
    public MergePolicy getContextMergePolicy() {
        return contextMergePolicy;
    }

    /**
     * @param contextMergePolicy The MergePolicy used to merge XTContexts.
     */
    @Override
    public void setContextMergePolicy(MergePolicy contextMergePolicy) {
        this.contextMergePolicy = contextMergePolicy;
    }

    /**
     * Merges two XTEntities according to the rules imposed by this strategy's EntityMergePolicy.
     * @param entity1 The first XTEntity to be merged.
     * @param entity2 The second XTEntity to be merged.
     * @return A consolidated XTEntity using values from entity1 and entity2.
     */
    @Override
    public XTEntity merge(XTEntity entity1, XTEntity entity2) {
        return merge(new XTEntity[] {entity1, entity2});
    }

    /**
     * Merges all of the XTEntities provided in the order that they are given. This method will produce a consolidated XTEntity
     * according to the rules imposed by this strategy's EntityMergePolicy.
     * @param entities A series of XTEntities to be merged.
     * @return An XTEntity created by consolidating the property values of all the provided input entities.
     */
    @Override
    public XTEntity merge(XTEntity... entities) {
        logger.debug("Merging [{}] entities.", entities.length);

        // Fewer than two entities throws the unchecked IllegalArgumentException rather than a
        // declared exception.
        if (entities.length < 2) {
            String message = "Cannot merge less than two entities [" + entities.length + "].";
            logger.warn(message);
            throw new IllegalArgumentException(message);
        }
        // Entities fold left to right into a deep clone of the first, so the inputs stay
        // unchanged. Under OVERWRITE the last entity holding a key wins: {a=1}, {a=2}, {a=3} merge
        // to a=3.
        XTEntity mergedEntity = CloningUtility.deepClone(entities[0]);
        Set<String> allPropertyKeys = new HashSet<>();

        // Merge entities.
        for (int i = 1; i < entities.length; i++) {
            // Keys are recomputed each pass because the previous pass may have set or cleared
            // properties.
            allPropertyKeys.clear();
            allPropertyKeys.addAll(mergedEntity.getPropertyKeys());
            allPropertyKeys.addAll(entities[i].getPropertyKeys());
            // The identifier is never merged, so the result keeps the first entity's ctx:id.
            allPropertyKeys.remove("ctx:id");

            for (String propertyKey : allPropertyKeys) {
                if (mergedEntity.has(propertyKey) && entities[i].has(propertyKey)) {
                    mergeMatchingProperty(mergedEntity, entities[i], propertyKey);
                } else {
                    mergeNonMatchingProperty(mergedEntity, entities[i], propertyKey);
                }
            }
        }
        return  mergedEntity;
    }

    /**
     * Merges values associated to an XTEntity's property key. This merge operation assumes that the given property key
     * exists within both the currEntity and nextEntity. If the given property value does not exist within one of the entities,
     * a non-matching property value merge operation should be used instead.
     * @param currEntity The XTEntity to merge within.
     * @param nextEntity The entity to be merged with currEntity.
     * @param propertyKey A key for the EntityProperty to merge in currEntity.
     */
    private void mergeMatchingProperty(XTEntity currEntity, XTEntity nextEntity, String propertyKey) {
        MatchingMergePolicy mergePolicy = getEntityMergePolicy().getMatchingMergePolicy();
        // Only OVERWRITE and CLEAR change anything; any other matching policy, MERGE included,
        // keeps the current value.
        if (mergePolicy == MatchingMergePolicy.OVERWRITE) {
            currEntity.set(propertyKey, nextEntity.get(propertyKey));
        } else if (mergePolicy == MatchingMergePolicy.CLEAR) {
            currEntity.clear(propertyKey);
        }
    }

    /**
     * Merges non-matching property values. If nextEntity contains a property value that currEntity doesn't contain,
     * the value is copied to currEntity when the NonMatchingMergePolicy allows progression. If nextEntity lacks the
     * property, it is cleared from currEntity when the NonMatchingMergePolicy allows regression.
     * @param currEntity The entity to be merged within.
     * @param nextEntity The entity to be merged with currEntity.
     * @param propertyKey A key for the EntityProperty to merge in currEntity.
     */
    private void mergeNonMatchingProperty(XTEntity currEntity, XTEntity nextEntity, String propertyKey) {
        NonMatchingMergePolicy mergePolicy = getEntityMergePolicy().getNonMatchingMergePolicy();
        // Progression copies a key only nextEntity has; regression clears a key only currEntity
        // has. With neither allowed, currEntity keeps its value.
        if (mergePolicy.allowsProgression() && nextEntity.has(propertyKey)) {
            currEntity.set(propertyKey, nextEntity.get(propertyKey));
        } else if (mergePolicy.allowsRegression() && !nextEntity.has(propertyKey)) {
            currEntity.clear(propertyKey);
        }
    }

    /**
     * Merges two XTContexts according to the rules imposed by this strategy's ContextMergePolicy.
     * @param context1 The first XTContext to be merged.
     * @param context2 The second XTContext to be merged.
     * @return A consolidated XTContext using values from context1 and context2.
     */
    @Override
    public XTContext merge(XTContext context1, XTContext context2) throws XTProcessingException {
        return merge(new XTContext[] {context1, context2});
    }

    /**
     * Merges all of the XTContexts provided in the order that they are given. This method will produce a consolidated XTContext
     * according to the rules imposed by this strategy's ContextMergePolicy.
     * @param contexts A series of XTContexts to be merged.
     * @return A single XTContext created by merging all of the entities occurring within each of the input contexts.
     */
    @Override
    public XTContext merge(XTContext... contexts) throws XTProcessingException {
        logger.debug("Merging [{}] contexts.", contexts.length);

        // Fewer than two contexts throws the unchecked IllegalArgumentException rather than
        // XTProcessingException.
        if (contexts.length < 2) {
            String message = "Cannot merge less than two contexts [" + contexts.length + "].";
            logger.warn(message);
            throw new IllegalArgumentException(message);
        }
        // Contexts fold left to right into a deep clone of the first, so the inputs stay unchanged
        // and later contexts are applied over earlier results.
        XTContext mergedContext = CloningUtility.deepClone(contexts[0]);
        Set<String> allEntityIds = new HashSet<>();

        // Merge contexts.
        for (int i = 1; i < contexts.length; i++) {
            allEntityIds.clear();
            // The id set is rebuilt each pass and iterated apart from mergedContext, so entities
            // can be added or removed inside the loop.
            allEntityIds.addAll(mergedContext.getIds());
            allEntityIds.addAll(contexts[i].getIds());

            for (String entityId : allEntityIds) {
                if (mergedContext.has(entityId) && contexts[i].has(entityId)) {
                    mergeMatchingEntity(mergedContext, contexts[i], entityId);
                } else {
                    mergeNonMatchingEntity(mergedContext, contexts[i], entityId);
                }
            }
        }
        return mergedContext;
    }

    /**
     * Merges entities within a context given an entity id that matches both the currentContext and nextContext.
     * @param currentContext The XTContext to merge within.
     * @param nextContext The context to be merged with currentContext.
     * @param entityId The entity id of the XTEntity to merge in currentContext.
     */
    private void mergeMatchingEntity(XTContext currentContext, XTContext nextContext, String entityId) {
        MatchingMergePolicy mergePolicy = getContextMergePolicy().getMatchingMergePolicy();
        if (mergePolicy == MatchingMergePolicy.MERGE) {
            // MERGE combines the two entities property by property under the entity policy; the
            // new entity replaces the current one.
            currentContext.add(entityId, merge(currentContext.get(entityId), nextContext.get(entityId)));
        } else if (mergePolicy == MatchingMergePolicy.OVERWRITE) {
            // Deep-cloned so the merged context shares no entity object with nextContext.
            currentContext.add(entityId, CloningUtility.deepClone(nextContext.get(entityId)));
        } else if (mergePolicy == MatchingMergePolicy.CLEAR) {
            // CLEAR drops an entity found in both contexts; any other matching policy keeps the
            // current entity.
            currentContext.remove(entityId);
        }
    }

    /**
     * Merges an entity present in only one of the contexts. If nextContext contains the entity, a copy is added to
     * currentContext when the NonMatchingMergePolicy allows progression. If nextContext lacks the entity, it is removed
     * from currentContext when the NonMatchingMergePolicy allows regression.
     * @param currentContext The XTContext to be merged within.
     * @param nextContext The XTContext to be merged with currentContext.
     * @param entityId The entity id of the XTEntity to merge in currentContext.
     */
    private void mergeNonMatchingEntity(XTContext currentContext, XTContext nextContext, String entityId) {
        NonMatchingMergePolicy mergePolicy = getContextMergePolicy().getNonMatchingMergePolicy();
        // Progression adds a copy of an entity only nextContext has; regression removes one only
        // currentContext has.
        if (mergePolicy.allowsProgression() && nextContext.has(entityId)) {
            currentContext.add(entityId, CloningUtility.deepClone(nextContext.get(entityId)));
        } else if (mergePolicy.allowsRegression() && !nextContext.has(entityId)) {
            currentContext.remove(entityId);
        }
    }
}
