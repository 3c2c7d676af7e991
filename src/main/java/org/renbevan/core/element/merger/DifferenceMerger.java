/*
 * Computes or applies a difference between the contexts of the first two predecessors. In create
 * mode, createDifference walks the union of entity ids and, for entities found in both contexts,
 * the union of property keys, producing entity-level ADD, REMOVE or CHANGE records plus
 * property-level records tied to an entity id. In apply mode, the second input is treated as such
 * a difference, and applyDifference replays it on a deep clone of the first input.
 * invertDifference can flip a difference in either mode before it is stored or applied, and the
 * three static methods also work on their own.
 */
package org.renbevan.core.element.merger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.XTContextImpl;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.decorations.XTdeDifference;
import org.renbevan.core.element.base.ProcessingElement;
import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.base.config.CTXConfigType;
import org.renbevan.core.element.filter.FilterCriteria;
import org.renbevan.core.element.filter.FilterCriteriaFactory;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.CloningUtility;
import org.renbevan.utility.common.IdentifierUtility;
import org.renbevan.utility.crosstalk.XTContextUtility;

public class DifferenceMerger extends AbstractMerger{
    private static final long serialVersionUID = 1L;

    /** The type string for this ProcessingElement. */
    public static final String TYPE = "Merger-Difference";

    /** Whether or not to create a difference from the contexts incoming to this DifferenceMerger. If this value is
     * set to FALSE then the second incoming context is treated as a difference and applied to the first one. */
    @CTXConfig(type = CTXConfigType.BASIC, group = "b-sink/source", position = 1)
    private boolean createDifference = true;

    /** Whether or not to invert all differences. This value is useful if a difference was formed in one direction but needs
     * to be applied in the other. */
    @CTXConfig(type = CTXConfigType.BASIC, group = "b-sink/source", position = 2)
    private boolean invertDifference = false;

    /** Whether or not to compare property values by their string representations instead of by equality. */
    @CTXConfig(type = CTXConfigType.EXTENDED, group = "a-comparison", position = 1)
    private boolean useStrings = false;

    /**
     * Constructs a new DifferenceMerger with a random identifier.
     */
    public DifferenceMerger() {
        this(IdentifierUtility.generateRandomIdentifier());
    }

    /**
     * Constructs a new DifferenceMerger given an identifier.
     * @param id An identifier for this ProcessingElement.
     */
    public DifferenceMerger(String id) {
        super(id, TYPE);
    }

    public boolean isCreateDifference() {
        return createDifference;
    }

    public void isCreateDifference(boolean createDifference) {
        this.createDifference = createDifference;
    }

    public boolean isInvertDifference() {
        return invertDifference;
    }

    public void isInvertDifference(boolean invertDifference) {
        this.invertDifference = invertDifference;
    }

    @Override
    public void merge() throws XTProcessingException {
        // Predecessor order sets the direction: the first context is the from side or the base,
        // and the second is the to side or the difference; predecessors after the second are not
        // read.
        XTContext ctxOne = getPredecessors().get(0).getContext();
        XTContext ctxTwo = getPredecessors().get(1).getContext();

        if (isCreateDifference()) {
            XTContext diffContext = createDifference(ctxOne, ctxTwo, useStrings);
            // Inverting a difference created from ctxOne to ctxTwo yields one that takes ctxTwo
            // back to ctxOne.
            if (isInvertDifference()) {
                diffContext = invertDifference(diffContext);
            }
            setContext(diffContext);
        } else {
            XTContext diffContext = ctxTwo;

            // Inverting here lets a difference recorded from A to B be applied to B to get back A.
            if (isInvertDifference()) {
                diffContext = invertDifference(diffContext);
            }
            setContext(applyDifference(ctxOne, diffContext));
        }
    }

    /**
     * Entities that are equal in both contexts produce no records. For an entity present in both
     * but unequal, property records are written first, and the entity CHANGE record is added only
     * if at least one property differs. Example: for id a, ctxOne has {x:1, y:2} and ctxTwo has
     * {x:1, y:3, z:4}; the result holds a change for y from 2 to 3, an add for z with 4, and a
     * CHANGE record for a.
     */
    public static XTContext createDifference(XTContext ctxOne, XTContext ctxTwo, boolean useStrings) throws XTProcessingException {
        XTContext workingContext = new XTContextImpl();
        // A set joins the ids of both contexts so each entity is visited once; HashSet iteration
        // leaves the order of the added records unspecified.
        Set<String> entityIds = new HashSet<>();

        entityIds.addAll(ctxOne.getIds());
        entityIds.addAll(ctxTwo.getIds());

        for (String entityId : entityIds) {
            XTEntity ctxOneEntity = ctxOne.get(entityId);
            XTEntity ctxTwoEntity = ctxTwo.get(entityId);

            if (ctxOneEntity == null && ctxTwoEntity != null) {
                XTdeDifference addEntity = XTdeDifference.createEntityAddDiff(ctxTwoEntity);
                workingContext.add(addEntity);
            } else if (ctxOneEntity != null && ctxTwoEntity == null) {
                XTdeDifference removeEntity = XTdeDifference.createEntityRemoveDiff(ctxOneEntity);
                workingContext.add(removeEntity);
            } else if (!ctxOneEntity.equals(ctxTwoEntity)) {
                XTdeDifference changeEntity = XTdeDifference.createEntityChangeDiff(ctxOneEntity);
                boolean hasPropertyChanges = false;
                Set<String> propertyKeys = new HashSet<>();

                propertyKeys.addAll(ctxOneEntity.getPropertyKeys());
                propertyKeys.addAll(ctxTwoEntity.getPropertyKeys());

                for (String propertyKey : propertyKeys) {
                    Object fromValue = ctxOneEntity.get(propertyKey);
                    Object toValue = ctxTwoEntity.get(propertyKey);

                    if (fromValue == null && toValue != null) {
                        hasPropertyChanges = true;
                        XTEntity addProperty = XTdeDifference.createPropertyAddDiff(entityId, propertyKey, toValue);
                        workingContext.add(addProperty);
                    } else if (fromValue != null && toValue == null) {
                        hasPropertyChanges = true;
                        XTEntity removeProperty = XTdeDifference.createPropertyRemoveDiff(entityId, propertyKey, fromValue);
                        workingContext.add(removeProperty);
                    } else if (!useStrings && !fromValue.equals(toValue)) {
                        hasPropertyChanges = true;
                        XTEntity changeProperty = XTdeDifference.createPropertyChangeDiff(entityId, propertyKey, fromValue,
                                toValue);
                        workingContext.add(changeProperty);
                    } else if (useStrings && !String.valueOf(fromValue).equals(String.valueOf(toValue))) {
                        hasPropertyChanges = true;
                        XTEntity changeProperty = XTdeDifference.createPropertyChangeDiff(entityId, propertyKey, fromValue,
                                toValue);
                        workingContext.add(changeProperty);
                    }
                }
                // An entity can be unequal while every property compares equal, for instance under
                // useStrings; this guard then keeps a CHANGE record with no property records out
                // of the result.
                if (hasPropertyChanges) {
                    workingContext.add(changeEntity);
                }
            }
        }
        return workingContext;
    }

    /**
     * The base is deep-cloned so neither input is altered. Only entity-level records (those whose
     * ctx:type is not propertyDiff) drive the loop; property records are reached through the query
     * made for each CHANGE record. A record whose action is not ADD, REMOVE or CHANGE stops the
     * whole apply with an XTProcessingException.
     */
    public static XTContext applyDifference(XTContext ctxOne, XTContext diffContext) throws XTProcessingException {
        XTContext workingContext = CloningUtility.deepClone(ctxOne);
        FilterCriteria entityFilter = FilterCriteriaFactory.isNotEqual("propertyDiff", "ctx:type");
        List<XTEntity> xtEntities = diffContext.filter(entityFilter);
        List<XTdeDifference> eDiffs = XTContextUtility.decorateEntities(XTdeDifference.class, xtEntities);

        for (XTdeDifference eDiff : eDiffs) {
            if (eDiff.isActionAdd()) {
                XTEntity addEntity = CloningUtility.deepClone(eDiff.getDecoratedEntity());
                // The diff:action marker is cleared from the cloned entity so it does not end up
                // among the properties of the result.
                addEntity.clear("diff:action");
                workingContext.add(addEntity);
            }
            else if (eDiff.isActionRemove()) {
                workingContext.remove(eDiff.getId());
            }
            else if (eDiff.isActionChange()) {
                XTEntity changeEntity = workingContext.get(eDiff.getId());
                String propertyQuery = "ctx:type EQUALS propertyDiff AND diff:entityId EQUALS " + eDiff.getId();
                // Selects the property records whose diff:entityId matches this entity; each one
                // is applied in the order the query returns it.
                List<XTEntity> xtPropertyEntities = diffContext.asQueryContext().queryEntities(propertyQuery, null);

                for (XTEntity xtPropertyEntity : xtPropertyEntities) {
                    XTdeDifference pDiff = xtPropertyEntity.as(XTdeDifference.class);
                    String pDiffKey = pDiff.getPropertyKey();
                    Object pDiffToValue = pDiff.getToValue();

                    if (pDiff.isActionAdd()) {
                        // Add and change both write the to-value, and no from-value is compared
                        // with the base, so a change applies even if the base value differs from
                        // the recorded one.
                        changeEntity.set(pDiffKey, pDiffToValue);
                    }
                    else if (pDiff.isActionRemove()){
                        changeEntity.clear(pDiffKey);
                    }
                    else if (pDiff.isActionChange()) {
                        changeEntity.set(pDiffKey, pDiffToValue);
                    }
                    else {
                        String message = "Unrecognized PDiffAction [" + pDiff.getAction() + "] in [" + pDiff + "].";
                        throw new XTProcessingException(message);
                    }
                }
                workingContext.add(changeEntity);
            }
            else {
                String message = "Unrecognized EDiffAction [" + eDiff.getAction() + "] in [" + eDiff + "].";
                throw new XTProcessingException(message);
            }
        }
        return workingContext;
    }

    public static XTContext invertDifference(XTContext diffContext) {
        // Works on a deep clone so the given difference is left unchanged. ADD and REMOVE swap,
        // and every property record swaps its from and to values, so an inverted REMOVE carries
        // its value as the to-value of the ADD. Entity CHANGE records stay as they are, since
        // their property records carry the values.
        XTContext invertedDiff = CloningUtility.deepClone(diffContext);
        // Entity records and property records are handled together in one pass.
        List<XTEntity> xtEntities = invertedDiff.getAll();
        List<XTdeDifference> diffEntities = XTContextUtility.decorateEntities(XTdeDifference.class, xtEntities);

        for (XTdeDifference diffEntity : diffEntities) {
            // The else-if keeps a record just switched to REMOVE from being switched back; CHANGE
            // actions are left untouched.
            if (diffEntity.isActionAdd()) {
                diffEntity.setAction("REMOVE");
            } else if (diffEntity.isActionRemove()) {
                diffEntity.setAction("ADD");
            }
            if (diffEntity.isType("propertyDiff")) {
                // Swap the from and to values of property records.
                Object tempValue = diffEntity.getFromValue();
                diffEntity.setFromValue(diffEntity.getToValue());
                diffEntity.setToValue(tempValue);
            }
        }
        return invertedDiff;
    }
}
