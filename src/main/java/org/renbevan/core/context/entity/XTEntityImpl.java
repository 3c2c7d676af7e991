package org.renbevan.core.context.entity;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.renbevan.core.context.entity.decorations.XTEntityDecoration;
import org.renbevan.core.context.entity.decorations.XTdeGeometry;
import org.renbevan.core.exception.XTEntityException;
import org.renbevan.utility.common.CloningUtility;

/**
 * This class implements a base entity of an X'Talk context, having an entity id attribute, a type, an optional subtype
 * and a map of additional attributes containing all special and custom attributes/-properties of the entity.
 * 
 * Basic attributes:
 * <ul>
 * <li>id 		- String</li>
 * <li>type 		- String</li>
 * <li>subtype 	- String</li>
 * </ul>
 * 
 * All special attributes are stored as structured properties in this entity's map of attributes.
 * 
 * The optional <i>name</i> and <i>description</i> attributes are stored as ordinary attributes in this entity. 
 * 
 */
public class XTEntityImpl implements XTEntity {

	private static final long serialVersionUID = 1L;

	/** The Type of the ConTeXt entity types: "entity". */
	public static final String TYPE = "entity";


	// Map of properties
	/** The properties of this entity: key-value pairs, including all optional (custom) attributes. */
	private final Map<String,Object> properties = new ConcurrentHashMap<String, Object>();

	
	/**
	 * Instantiates a new property entity class and initializes the map of properties.
	 *
	 * @param	id		entity id to set
	 */
	public XTEntityImpl(String id) {
		// Entities made without a type get "entity".
		this(id, TYPE);
	}
	
	/**
	 * Instantiates a new property entity class with the given entity class type
	 * and initializes the map of properties.
	 *
	 * @param	id		entity id to set
	 * @param 	type	entity type to set
	 */
	public XTEntityImpl(String id, String type) {
		// Both go through set(), so a null or blank id or type is not stored. getId() then returns
		// null, and compareTo, isSameId and toString throw on such an entity.
		setId(id);
		setType(type);
	}

	/*
	 ******** XTEntity basic methods **********
	 */

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.entity.XTEntity#as(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends XTEntityDecoration> T as(Class<T> decorationClass) {
		// The decoration class needs a public constructor taking XTEntity. Any failure, including
		// an Error thrown by that constructor, is rethrown as IllegalArgumentException.
		try {
			return (T) decorationClass.getConstructor(XTEntity.class)
					.newInstance(this);
		} catch (Throwable t) {
			throw new IllegalArgumentException("Decorating entity failed [" + getId() + "::" + decorationClass + "].", t);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.entity.XTEntity#asGeometry()
	 */
	@Override
	public XTdeGeometry asGeometry() {
		return as(XTdeGeometry.class);
	}

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.entity.XTEntity#getId()
	 */
	@Override
	public String getId() {
		// The id is an ordinary property, so it counts in size(), is listed by getPropertyKeys()
		// and is copied or renamed like any other key.
		return getString("ctx:id");
	}

	@Override
	public boolean isId(String id) {
		return Objects.equals(getId(), id);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.entity.XTEntity#setId(java.lang.String)
	 */
	@Override
	public XTEntity setId(String id) {
		return set("ctx:id", id);
	}
	
	@Override
	public String getType() {
		return getString("ctx:type");
	}

	@Override
	public boolean isType(String type) {
		return Objects.equals(type, getType());
	}

	@Override
	public boolean isType(String... types) {
		String thisType = getType();
		for (String type : types) {
			if (Objects.equals(type, thisType))
				return true;
		}
		return false;
	}
	
	
	@Override
	public XTEntity setType(String type) {
		return set("ctx:type", type);
	}

	
	@Override
	public boolean hasSubtype() {
		// This checks only that the key is present. setSubtype with a null or blank value removes
		// the key, so a subtype set that way is never blank.
		return has("ctx:subType");
	}

	@Override
	public boolean isSubtype(String subtype) {
		return Objects.equals(subtype, getSubtype());
	}

	@Override
	public boolean isSubtype(String... subtypes) {
		String thisSubtype = getSubtype();
		for (String subtype : subtypes) {
			if (Objects.equals(subtype, thisSubtype))
				return true;
		}
		return false;
	}
	

	@Override
	public XTEntity setSubtype(String subtype) {
		return set("ctx:subType", subtype);
	}

	
	@Override
	public String getSubtype() {
		return getString("ctx:subType");
	}

	@Override
	public boolean isFullType(String type, String subtype) {
		// Passing a null subtype matches entities that have no subtype.
		return isType(type) && isSubtype(subtype);
	}

	@Override
	public String getName() {
		return getString("ctx:name");
	}

	@Override
	public XTEntity setName(String name) {
		// This writes the map directly and bypasses set(), so a blank name is kept. ConcurrentHashMap
		// holds no nulls, so a null name clears the property instead.
		if (name == null) {
			return clear("ctx:name");
		}
		this.properties.put("ctx:name", name);
		return this;
	}

	@Override
	public String getShortName() {
		return getString("ctx:shortName");
	}

	@Override
	public XTEntity setShortName(String shortName) {
		if (shortName == null) {
			return clear("ctx:shortName");
		}
		this.properties.put("ctx:shortName", shortName);
		return this;
	}

	@Override
	public XTEntity setDescription(String description) {
		set("ctx:description", description);
		return this;
	}

	@Override
	public String getDescription() {
		return getString("ctx:description");
	}

	@Override
	public int size() {
		return this.properties.size();
	}
	
	
	@Override
	public Set<String> getPropertyKeys() {
		// A copy is returned because the map's live key view would let callers remove properties.
		return new HashSet<String>(this.properties.keySet());
	}
	
	@Override
	public XTEntity changeKey(String oldKey, String newKey) {
		// The value is written under the new key before the old key is cleared. In the opposite
		// order the value would be lost.
		if ( has(oldKey) && !Objects.equals(oldKey, newKey)) {
			set(newKey, get(oldKey)).clear(oldKey);
		}	
		return this;
	}
	
	@Override
	public boolean has(String propertyKey) {
		return this.properties.containsKey(propertyKey);
	}

	@Override
	public boolean hasAll(String... propertyKeys) {
		for (String propertyKey : propertyKeys){
			if  ( !has(propertyKey) ){
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean hasAny(String... propertyKeys) {
		for (String propertyKey : propertyKeys){
			if  ( has(propertyKey) ){
				return true;
			}
		}
		return false;
	}	

	@Override
	public boolean is(String propertyKey, Object testValue) {
		return Objects.equals(get(propertyKey), testValue);
	}

	
	@Override
	public boolean isAny(String propertyKey, Object... testValues) {
		Object value = get(propertyKey);
		for (Object testValue : testValues) {
			if (Objects.equals(value, testValue))
				return true;
		}
		return false;
	}
	

	@Override
	public XTEntity set(String propertyKey, Object propertyValue) {
		// ConcurrentHashMap cannot hold null values, so null and blank strings remove the property
		// instead. Stored values are therefore never null.
		if (propertyValue == null) {
			// delete property in case of null value
			return clear(propertyKey);
		}
		else if (propertyValue instanceof String) {
			String text = (String) propertyValue;
			if (text.trim().isEmpty()) {
				// delete property in case of empty string
				return clear(propertyKey);
			}
		}
		properties.put(propertyKey, propertyValue);
		return this;
	}

	
	@Override
	public XTEntity setIfAbsent(String propertyKey, Object propertyValue) {
		// These write the map directly, so a blank string is stored and a null value throws
		// NullPointerException.
		properties.putIfAbsent(propertyKey, propertyValue);
		return this;
	}
	

	@Override
	public XTEntity setIfPresent(String propertyKey, Object propertyValue) {
		if (has(propertyKey))
			properties.put(propertyKey, propertyValue);
		return this;
	}


	@Override
	public XTEntity clear(String propertyKey) {
		this.properties.remove(propertyKey);
		return this;
	}
	
	@Override
	public XTEntity clear(String... propertyKeys) {
		for (String propertyKey : propertyKeys){
			this.properties.remove(propertyKey);
		}
		return this;
	}

	@Override
	public Object get(String propertyKey) {
		// ConcurrentHashMap.get(null) throws, so a null key gives null here instead.
		return propertyKey != null ? this.properties.get(propertyKey) : null;
	}	
	
	@Override
	public Object get(String propertyKey, Object defaultValue) {
		Object value = get(propertyKey);
		return value != null ? value : defaultValue;
	}	
	
	@Override
	public String getString(String propertyKey) {
		Object value = get(propertyKey);
		// Values that are not strings are rendered as text, for example the Integer 42 becomes
		// "42".
		if ( value != null && !(value instanceof String) ) {
			return String.valueOf(value);	
		} 
		return (String)value;
	}	

	@Override
	public String getString(String propertyKey, String defaultValue) {
		return has(propertyKey) ? getString(propertyKey) : defaultValue;
	}	
	
	@Override
	public Boolean getBoolean(String propertyKey) {
		Object value = get(propertyKey);
		if ( value != null && !(value instanceof Boolean) ) {
			// Values that are not Boolean are parsed from their text. Only "true", in any case,
			// gives TRUE, so "1" or "yes" give FALSE.
			return Boolean.valueOf(getString(propertyKey));	
		} 
		return (Boolean)value;
	}	
	
	@Override
	public Boolean getBoolean(String propertyKey, Boolean defaultValue) {
		return has(propertyKey) ? getBoolean(propertyKey) : defaultValue;
	}	
	
	@Override
	public Integer getInteger(String propertyKey) {
		Object value = get(propertyKey);
		if ( value instanceof String ) {
			// Strings are parsed as double and then truncated, so "3.9" gives 3 and "-2.5" gives
			// -2. A non-numeric string throws NumberFormatException, and any other type fails the
			// cast below.
			return Double.valueOf((String)value).intValue();
		} 
		else if ( value instanceof Number ) {
			return ((Number)value).intValue();
		} 
		return (Integer)value;
	}

	@Override
	public Integer getInteger(String propertyKey, Integer defaultValue) {
		return has(propertyKey) ? getInteger(propertyKey) : defaultValue;
	}

	@Override
	public Long getLong(String propertyKey) {
		Object value = get(propertyKey);
		if ( value instanceof String ) {
			// Whole numbers are parsed exactly, so "9007199254740993" keeps its value; other
			// strings go through double and are truncated, so "3.9" gives 3.
			try {
				return Long.valueOf(((String)value).trim());
			} catch (NumberFormatException e) {
				return Double.valueOf((String)value).longValue();
			}
		} 
		else if ( value instanceof Number ) {
			return ((Number)value).longValue();
		} 
		return (Long)value;
	}

	@Override
	public Long getLong(String propertyKey, Long defaultValue) {
		return has(propertyKey) ? getLong(propertyKey) : defaultValue;
	}
	
	@Override
	public Float getFloat(String propertyKey) {
		Object value = get(propertyKey);
		if ( value instanceof String ) {
			return Double.valueOf((String)value).floatValue();
		} 
		else if ( value instanceof Number ) {
			return ((Number)value).floatValue();
		} 
		return (Float)value;
	}
	
	@Override
	public Float getFloat(String propertyKey, Float defaultValue) {
		return has(propertyKey) ? getFloat(propertyKey) : defaultValue;
	}

	@Override
	public Double getDouble(String propertyKey) {
		Object value = get(propertyKey);
		if ( value instanceof String ) {
			return Double.valueOf((String)value);
		} 
		else if ( value instanceof Number ) {
			return ((Number)value).doubleValue();
		} 
		return (Double)value;
	}

	@Override
	public Double getDouble(String propertyKey, Double defaultValue) {
		return has(propertyKey) ? getDouble(propertyKey) : defaultValue;
	}	
	
	@Override
	public XTEntity copyProperties(XTEntity copiedEntity, boolean overwriteProperties) throws XTEntityException {
		for (String propertyName : copiedEntity.getPropertyKeys()) {
			// Values pass through set(), so ctx:id and ctx:type are overwritten too when
			// overwriting is on. A null or blank source value removes the target property.
			if (has(propertyName) && !overwriteProperties) {
				continue;
			}
			set(propertyName, copiedEntity.get(propertyName));
		}	
		return this;
	}
	
	
	/*
	 ******** Common Object methods **********
	 */
	
	/**
	 * Creates and returns a deep copy of the XTEntity object instance.
	 * This is a deep copy of all properties of this XTEntity.
	 * @return					the cloned entity object
	 */
	@Override()
	public XTEntityImpl clone() {
		return CloningUtility.deepClone(this);
	}	
	
	@Override
	public boolean isSameId(XTEntity comparingEntity) {
		return comparingEntity != null && getId().equals(comparingEntity.getId());
	}	
	
	
	@Override 
	public boolean equals(Object comparingObject) {
		boolean equal = false;
		if (comparingObject instanceof XTEntity) {
			XTEntity comparedEntity = (XTEntity)comparingObject;
			// The key counts must be equal and each of this entity's keys must be present with an
			// equal value; together these make the key sets identical.
			equal = isSameId(comparedEntity) && getPropertyKeys().size() == comparedEntity.getPropertyKeys().size();
			if (equal) {
				for (Map.Entry<String, Object> property :  this.properties.entrySet() ) {
					if ( comparedEntity.has(property.getKey()) && comparedEntity.get(property.getKey()).equals(property.getValue()) ) {
						continue;
					} 
					else {
						return false;
					}
				}
			}
		}	
		return equal;
	}	
	
	/**
	 * Equal entities share their id, so the hash is the id's, which also lets a decoration hash
	 * like its entity.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(getId());
	}
	
	@Override 
	public boolean equalStrings(XTEntity comparingObject) {
		boolean equal = false;
		if (comparingObject instanceof XTEntity) {
			XTEntity comparedEntity = (XTEntity)comparingObject;
			equal = isSameId(comparedEntity) && getPropertyKeys().size() == comparedEntity.getPropertyKeys().size();
			if (equal) {
				for (Map.Entry<String, Object> property :  this.properties.entrySet() ) {
					// Values are compared by their text form, so the Integer 5 matches the string
					// "5".
					if ( comparedEntity.has(property.getKey()) && comparedEntity.getString(property.getKey()).equals(getString(property.getKey())) ) {
						continue;
					} 
					else {
						return false;
					}
				}
			}
		}	
		return equal;
	}
	

	@Override
	public String toString() {
		// A TreeMap gives the properties in key order, so the output is stable. A null id makes
		// the StringBuffer constructor throw.
		StringBuffer sb = new StringBuffer(getId()).append(':').append(getType());
		sb.append(" {");
		// sort map entries by key for output
		Map<String,Object> sortedMap =
		         new TreeMap<String,Object>(properties);
		for (Map.Entry<String, Object> property : sortedMap.entrySet()) {			
			sb.append(' ').append(property.getKey()).append('=').append(property.getValue()).append(';');
		}	 
		sb.append(" }");
		return sb.toString();
	}

	/*
	 ******** Comparable (Interface) **********
	 */

	@Override
	public int compareTo(XTEntity comparedEntity) {
		// Ordering uses the id only, so entities with the same id and different properties compare
		// as 0 although equals() is false.
		return getId().compareTo(comparedEntity.getId());
	}

}
