/*
 * Records differences between entities as XTEntity objects decorated with properties under the
 * diff: prefix. Entity-level records keep the source entity's id and type. Property-level records
 * get a new entity of type propertyDiff that names the entity and key involved. The action ADD,
 * REMOVE or CHANGE is stored as a property and read back by the isAction checks.
 */
package org.renbevan.core.context.entity.decorations;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.XTEntityImpl;
import org.renbevan.utility.common.CloningUtility;

public class XTdeDifference extends AbstractXTEntityDecoration {


    private static final long serialVersionUID = 1L;


    public XTdeDifference(XTEntity decoratedEntity) {
        super(decoratedEntity);
    }

    public static XTdeDifference createEntityAddDiff(XTEntity entity) {
        return createEntityDiff(entity, "ADD");
    }

    public static XTdeDifference createEntityRemoveDiff(XTEntity entity) {
        return createEntityDiff(entity, "REMOVE");
    }

    /**
     * Builds a fresh entity with only the source's id and type, so a change record carries none of
     * the source's properties.
     */
    public static XTdeDifference createEntityChangeDiff(XTEntity entity) {
        XTEntity xtEntity = new XTEntityImpl(entity.getId(), entity.getType());
        XTdeDifference changeEntity = xtEntity.as(XTdeDifference.class);
        changeEntity.setAction("CHANGE");
        return changeEntity;
    }

    /**
     * Sets the action on the result of CloningUtility.deepClone called on the entity; the ADD and
     * REMOVE factories both come through here.
     */
    public static XTdeDifference createEntityDiff(XTEntity entity, String diffAction) {
        XTdeDifference diffEntity = CloningUtility.deepClone(entity).as(XTdeDifference.class);
        diffEntity.setAction(diffAction);
        return diffEntity;
    }

    /**
     * An add record stores only the new value, a remove record only the old one, and a change
     * record both.
     */
    public static XTdeDifference createPropertyAddDiff(String entityId, String propertyKey, Object toValue) {
        XTdeDifference addDiff = createPropertyDiff(entityId, propertyKey, "ADD");
        addDiff.setToValue(toValue);
        return addDiff;
    }

    public static XTdeDifference createPropertyRemoveDiff(String entityId, String propertyKey, Object fromValue) {
        XTdeDifference removeDiff = createPropertyDiff(entityId, propertyKey, "REMOVE");
        removeDiff.setFromValue(fromValue);
        return removeDiff;
    }

    public static XTdeDifference createPropertyChangeDiff(String entityId, String propertyKey, Object fromValue, Object toValue) {
        XTdeDifference changeDiff = createPropertyDiff(entityId, propertyKey, "CHANGE");
        changeDiff.setFromValue(fromValue);
        changeDiff.setToValue(toValue);
        return changeDiff;
    }

    /**
     * The record id joins the entity id and the key with a hyphen: entity e1 and key geo:posX give
     * e1-geo:posX. The entity id and key are also stored as separate properties, so readers need
     * not split the id.
     */
    public static XTdeDifference createPropertyDiff(String entityId, String propertyKey, String diffAction) {
        XTEntity xtEntity = new XTEntityImpl(entityId + "-" + propertyKey, "propertyDiff");
        XTdeDifference diffEntity = xtEntity.as(XTdeDifference.class);
        diffEntity.setAction(diffAction);
        diffEntity.setEntityId(entityId);
        diffEntity.setPropertyKey(propertyKey);
        return diffEntity;
    }

    /**
     * Entity records keep their entity's type, and only property records have type
     * "propertyDiff", so every other record is an entity diff.
     */
    public boolean isEntityDiff() {
        return !getType().equals("propertyDiff");
    }

    public XTdeDifference setAction(String diffAction) {
        set("diff:action", diffAction);
        return this;
    }

    public String getAction() {
        return getString("diff:action");
    }

    public boolean isActionAdd() {
        return getAction().equals("ADD");
    }

    public boolean isActionRemove() {
        return getAction().equals("REMOVE");
    }

    public boolean isActionChange() {
        return getAction().equals("CHANGE");
    }

    public XTdeDifference setEntityId(String entityId) {
        set("diff:entityId", entityId);
        return this;
    }

    public String getEntityId() {
        return getString("diff:entityId");
    }

    public XTdeDifference setPropertyKey(String propertyKey) {
        set("diff:propertyKey", propertyKey);
        return this;
    }

    public String getPropertyKey() {
        return getString("diff:propertyKey");
    }

    public XTdeDifference setFromValue(Object fromValue) {
        set("diff:fromValue", fromValue);
        return this;
    }

    public Object getFromValue() {
        return get("diff:fromValue");
    }

    public XTdeDifference setToValue(Object toValue) {
        set("diff:toValue", toValue);
        return this;
    }

    public Object getToValue() {
        return get("diff:toValue");
    }

}
