/*
 * Wraps an XTEntity and forwards its entity methods to it, except
 * setUnassignedPropertyDefaultValues, so subclasses only need to add typed accessors over the
 * wrapped entity's properties. Reads return the wrapped entity's result unchanged. Mutators call
 * the wrapped entity and then return this decoration, so chained calls stay on the decoration
 * type. The decoration keeps no property data of its own: everything lives in the single wrapped
 * entity, so several decorations over the same entity see each other's changes. The as method lets
 * callers move between decoration types over one entity.
 */
package org.renbevan.core.context.entity.decorations;

import java.util.Set;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.exception.XTEntityException;

public abstract class AbstractXTEntityDecoration implements XTEntityDecoration {

    private static final long serialVersionUID = 1L;
    /**
     * The only state this class holds. It is protected so subclasses can read it directly, though
     * every forwarding method here goes through getDecoratedEntity.
     */
    protected XTEntity decoratedEntity;

    /**
     * Goes through the public, overridable setter, so a subclass override of setDecoratedEntity
     * runs during construction. Nothing checks for null: with a null entity, each forwarding
     * method fails with NullPointerException when it is called.
     */
    public AbstractXTEntityDecoration(XTEntity decoratedEntity) {
        setDecoratedEntity(decoratedEntity);
    }

    public XTEntity getDecoratedEntity() {
        return this.decoratedEntity;
    }

    /**
     * Replaces the wrapped entity in place, so every later forwarded call reaches the new one. The
     * old entity keeps the properties already written to it.
     */
    public XTEntityDecoration setDecoratedEntity(XTEntity decoratedEntity) {
        this.decoratedEntity = decoratedEntity;
        return this;
    }

    /**
     * Sets nothing and returns false, meaning no property was filled; subclasses with defaults,
     * such as XTdeGeometry, override it.
     */
    public boolean setUnassignedPropertyDefaultValues() {
        return false;
    }

    /**
     * Searches a stack of decorations from the outside in: each layer returns itself if it is an
     * instance of the requested class, and otherwise asks its wrapped entity. For example, an
     * XTdeGeometry asked for XTdeGeometry returns itself, but asked for XTdeDifference it passes
     * the request to its wrapped entity.
     */
    public <T extends XTEntityDecoration> T as(Class<T> decorationClass) {
        if (decorationClass.isAssignableFrom(this.getClass())) {
            return decorationClass.cast(this);
        }

        return getDecoratedEntity().as(decorationClass);
    }

    /**
     * Unlike as, this skips the self-check and goes straight to the wrapped entity, even when this
     * decoration is itself an XTdeGeometry.
     */
    public XTdeGeometry asGeometry() {
        return getDecoratedEntity().asGeometry();
    }

    public String getId() {
        return getDecoratedEntity().getId();
    }

    public boolean isId(String entityId) {
        return getDecoratedEntity().isId(entityId);
    }

    /**
     * Like every mutator below, this returns the decoration and not whatever the wrapped entity's
     * setter returns, so chains stay on the decoration.
     */
    public XTEntityDecoration setId(String entityId) {
        getDecoratedEntity().setId(entityId);
        return this;
    }

    public XTEntityDecoration setType(String entityType) {
        getDecoratedEntity().setType(entityType);
        return this;
    }

    public String getType() {
        return getDecoratedEntity().getType();
    }

    public boolean isType(String type) {
        return getDecoratedEntity().isType(type);
    }

    public boolean isType(String... types) {
        return getDecoratedEntity().isType(types);
    }


    public boolean hasSubtype() {
        return getDecoratedEntity().hasSubtype();
    }

    public boolean isSubtype(String subtype) {
        return getDecoratedEntity().isSubtype(subtype);
    }

    public boolean isSubtype(String... subtypes) {
        return getDecoratedEntity().isSubtype(subtypes);
    }

    public XTEntityDecoration setSubtype(String subtype) {
        getDecoratedEntity().setSubtype(subtype);
        return this;
    }

    public String getSubtype() {
        return getDecoratedEntity().getSubtype();
    }

    public boolean isFullType(String type, String subtype) {
        return getDecoratedEntity().isFullType(type, subtype);
    }


    public String getName() {
        return getDecoratedEntity().getName();
    }

    public XTEntityDecoration setName(String entityName) {
        getDecoratedEntity().setName(entityName);
        return this;
    }


    public String getShortName() {
        return getDecoratedEntity().getShortName();
    }

    public XTEntityDecoration setShortName(String shortName) {
        getDecoratedEntity().setShortName(shortName);
        return this;
    }

    public XTEntityDecoration setDescription(String description) {
        getDecoratedEntity().setDescription(description);
        return this;
    }

    public String getDescription() {
        return getDecoratedEntity().getDescription();
    }

    public int size() {
        return getDecoratedEntity().size();
    }

    public Set<String> getPropertyKeys() {
        return getDecoratedEntity().getPropertyKeys();
    }

    public XTEntityDecoration changeKey(String oldKey, String newKey) {
        getDecoratedEntity().changeKey(oldKey, newKey);
        return this;
    }

    public boolean has(String propertyKey) {
        return getDecoratedEntity().has(propertyKey);
    }

    public boolean hasAll(String... propertyKeys) {
        return getDecoratedEntity().hasAll(propertyKeys);
    }

    public boolean hasAny(String... propertyKeys) {
        return getDecoratedEntity().hasAny(propertyKeys);
    }


    public XTEntityDecoration set(String propertyKey, Object propertyValue) {
        getDecoratedEntity().set(propertyKey, propertyValue);
        return this;
    }

    public XTEntityDecoration setIfAbsent(String propertyKey, Object propertyValue) {
        getDecoratedEntity().setIfAbsent(propertyKey, propertyValue);
        return this;
    }

    public XTEntityDecoration setIfPresent(String propertyKey, Object propertyValue) {
        getDecoratedEntity().setIfPresent(propertyKey, propertyValue);
        return this;
    }

    public boolean is(String propertyKey, Object testValue) {
        return getDecoratedEntity().is(propertyKey, testValue);
    }

    public boolean isAny(String propertyKey, Object... testValues) {
        return getDecoratedEntity().isAny(propertyKey, testValues);
    }

    public XTEntityDecoration clear(String propertyKey) {
        getDecoratedEntity().clear(propertyKey);
        return this;
    }

    public XTEntityDecoration clear(String... propertyKeys) {
        getDecoratedEntity().clear(propertyKeys);
        return this;
    }

    public Object get(String propertyKey) {
        return getDecoratedEntity().get(propertyKey);
    }

    public Object get(String propertyKey, Object defaultValue) {
        return getDecoratedEntity().get(propertyKey,defaultValue);
    }

    public String getString(String propertyKey) {
        return getDecoratedEntity().getString(propertyKey);
    }

    public String getString(String propertyKey, String defaultValue) {
        return getDecoratedEntity().getString(propertyKey, defaultValue);
    }

    public Boolean getBoolean(String propertyKey) {
        return getDecoratedEntity().getBoolean(propertyKey);
    }

    public Boolean getBoolean(String propertyKey, Boolean defaultValue) {
        return getDecoratedEntity().getBoolean(propertyKey, defaultValue);
    }

    public Integer getInteger(String propertyKey) {
        return getDecoratedEntity().getInteger(propertyKey);
    }

    public Integer getInteger(String propertyKey, Integer defaultValue) {
        return getDecoratedEntity().getInteger(propertyKey, defaultValue);
    }

    public Long getLong(String propertyKey) {
        return getDecoratedEntity().getLong(propertyKey);
    }

    public Long getLong(String propertyKey, Long defaultValue) {
        return getDecoratedEntity().getLong(propertyKey, defaultValue);
    }

    public Float getFloat(String propertyKey) {
        return getDecoratedEntity().getFloat(propertyKey);
    }

    public Float getFloat(String propertyKey, Float defaultValue) {
        return getDecoratedEntity().getFloat(propertyKey, defaultValue);
    }

    public Double getDouble(String propertyKey) {
        return getDecoratedEntity().getDouble(propertyKey);
    }

    public Double getDouble(String propertyKey, Double defaultValue) {
        return getDecoratedEntity().getDouble(propertyKey, defaultValue);
    }

    /**
     * Copies into the wrapped entity, then returns this decoration typed as XTEntity.
     */
    public XTEntity copyProperties(XTEntity copiedEntity, boolean overwriteProperties)
            throws XTEntityException {
        getDecoratedEntity().copyProperties(copiedEntity, overwriteProperties);
        return this;
    }

    public int compareTo(XTEntity comparedEntity) {
        return getDecoratedEntity().compareTo(comparedEntity);
    }

    /**
     * The result is whatever the wrapped entity's clone returns; this decoration wrapper is not
     * part of it.
     */
    public XTEntity clone() {
        return getDecoratedEntity().clone();
    }

    public boolean isSameId(XTEntity comparingEntity) {
        return getDecoratedEntity().isSameId(comparingEntity);
    }

    /**
     * Equality, hash, comparison and the string form all come from the wrapped entity, so a
     * decoration and its entity compare the same way.
     */
    public boolean equals(Object comparingObject) {
        return getDecoratedEntity().equals(comparingObject);
    }

    public int hashCode() {
        return getDecoratedEntity().hashCode();
    }

    public boolean equalStrings(XTEntity comparingObject) {
        return getDecoratedEntity().equalStrings(comparingObject);
    }

    public String toString() {
        return getDecoratedEntity().toString();
    }
}
