package org.renbevan.core.context.entity;

import java.io.Serializable;
import java.util.Set;

import org.renbevan.core.context.entity.decorations.XTEntityDecoration;
import org.renbevan.core.context.entity.decorations.XTdeGeometry;
import org.renbevan.core.exception.XTEntityException;

/**
 * Interface of an X'Talk context entity.
 * 
 * The entity interface of the entity structure contains all methods to access its
 * properties and special properties by decorator classes.
 *
 */
public interface XTEntity extends Cloneable, Comparable<XTEntity>, Serializable {

	
	/*
	 ******** XTEntity basic methods **********
	 */

	/**
	 * Returns the unique id of this entity. The id is implemented as property "ctx:id".
	 * @return unique id
	 */
	public String getId();
	
	/**
	 * Checks whether this unique id equals the given id.
	 * @param id		id to compare to
	 * @return			true if id is this entity id
	 */
	public boolean isId(String id);
	
	/**
	 * Sets the unique id of this entity.
	 * The id is implemented as property "ctx:id". An unique id is defined and strongly recommended.
	 * @param id	unique id to set
	 * @return		this context entity object
	 */
	public XTEntity setId(String id);
	
	
	/**
	 * Returns the type of this entity. "entity" is the default type.
	 * */
	public String getType();
	
	/**
	 * Checks whether the given type equals this entity type.
	 * Note: no class cast is used for the faster execution!
	 * 
	 * @param type	type class to check equality for
	 * @return 		true if this entity is of given type
	 */
	public boolean isType(String type);
	
	/**
	 * Checks whether any of the given types equals this entity type.
	 * Note: no class cast is used for the faster execution!
	 * 
	 * @param types	types string array to check equality for
	 * @return 		true if this entity is of any of the given types
	 */
	public boolean isType(String... types);
		
	/**
	 * Sets the type of this entity independent of the previous type!
	 * 
	 * @param type	concept instance type to set
	 * @return			this context entity object
	 */
	public XTEntity setType(String type);
	
	
	/**
	 * Returns the subtype of this entity.
	 * 
	 */
	public String getSubtype();
	
	/**
	 * Returns true if this entity has a subtype different to empty subtype.
	 * @return	true if subtype is existing
	 */
	public boolean hasSubtype();
	
	/**
	 * Checks whether the given subtype equals this entity subtype.
	 * Note: the type is not evaluated and the equality check is fast.
	 * @see {@link #isFullType(String, String)} for type-subtype check 
	 * 
	 * @param subtype	subtype class to check equality for
	 * @return 			true if this entity has the given subtype 
	 */
	public boolean isSubtype(String subtype);
	
	/**
	 * Checks whether the given subtype equals this entity subtype.
	 * Note: the type is not evaluated and the equality check is fast.
	 * @see {@link #isFullType(String, String)} for type-subtype check 
	 * 
	 * @param subtypes	subtypes string array to check equality for
	 * @return 			true if this entity is of any of the given subtypes
	 */
	public boolean isSubtype(String... subtypes);
	
	/**
	 * Sets the subtype of this entity. 
	 * @param subtype	direct string subtype to set
	 * @return			this context entity object
	 */
	public XTEntity  setSubtype(String subtype);
	
	/**
	 * Checks whether the given types equals this entity type and subtype.
	 * Note: no class cast is used for the faster execution!
	 *
	 * @param type		entity type to check equality for
	 * @param subtype	entity subtype to check equality for
	 * @return 			true if this entity is of the given types
	 */
	public boolean isFullType(String type, String subtype);

	
	/**
	 * Returns the default name of this entity.
	 * @return name text
	 */
	public String getName();
	
	
	
	/**
	 * Sets the default name of this entity.
	 * 
	 * @param name	attribute name to set
	 * @return		this context entity object
	 */
	public XTEntity  setName(String name);
	
	
	/**
	 * Returns the shortname of this entity. The Shortname does not need to be unique.
	 * @return name text
	 */
	public String getShortName();
	
	
	/**
	 * Set the shortname property default entity attribute.
	 * 
	 * @param shortName 	attribute shortname to set
	 * @return				this context entity object
	 */
	public XTEntity setShortName(String shortName);
	
	/**
	 * Returns the default description text of this entity.
	 * @return description text
	 */
	public String getDescription();
	
	
	
	/**
	 * Sets the default description of this entity.
	 * 
	 * @param description		description to set
	 * @return					this context entity object
	 */
	public XTEntity setDescription(String description);
	
	
	
	/**
	 * Casts this entity to a given XTEntityDecoration entity object.
	 * Returns the newly decorated entity object.
	 * 
	 * @param <T>				the decoration class type
	 * @param decorationClass	class of the decoration entity
	 * @return					new decoration entity object decorating this entity object
	 */
	public <T extends XTEntityDecoration> T as(Class<T> decorationClass);
	
	/**
	 * Casts this entity to a XTdeGeometry entity object.
	 * Returns the newly decorated XTdeGeometry entity object.
	 *  
	 * @return					new decoration entity object decorating this entity object as XTdeGeometry
	 */
	public XTdeGeometry asGeometry();
	

	/**
	 * Returns the number of properties of this entity.
	 * Including the id, type and subtype properties.
	 * @return	number of properties
	 */
	public int size();
	
	
	/**
	 * Returns a set of all property keys.
	 * 
	 * @return	set of property keys
	 */
	public Set<String> getPropertyKeys();
	
	
	/**
	 * Changes the key of a specific property from the given old key to the given new key.
	 * If the key is not existing or the keys are equal, then the entity is not modified.
	 * @param oldKey	old key of a property to edit
	 * @param newKey	new key to set as changed key
	 * @return			this context entity object
	 */
	public XTEntity changeKey(String oldKey, String newKey);
	
	
	/**
	 * Checks whether a given property key exists for this entity type.
	 * 
	 * @param propertyKey	key of the property to check
	 * @return 	True if a property with the given key is existing
	 */
	public boolean has(String propertyKey);
		

	/**
	 * Checks whether all given property keys exist for this entity type.
	 * 
	 * @param propertyKeys	keys of the property to check
	 * @return 	True if all properties with the given keys is existing
	 */
	public boolean hasAll(String... propertyKeys);
	
	
	/**
	 * Checks whether any of the given property keys exist for this entity type.
	 * 
	 * @param propertyKeys	keys of the property to check
	 * @return 	True if any of the properties with the given keys is existing
	 */
	public boolean hasAny(String... propertyKeys);
	
	
	/**
	 * Checks whether the property value of a given property key equals a given test value for this entity type.
	 * 
	 * @param propertyKey	key of the property to check
	 * @param testValue		test value of the test relating to the property to check
	 * @return 	True if a property with the given key is existing and the values are equal
	 */
	public boolean is(String propertyKey, Object testValue);
	
	
	/**
	 * Checks whether the property value of a given property key equals any of the given test values for this entity type.
	 * 
	 * @param propertyKey	key of the property to check
	 * @param testValues	test values of the test relating to the property to check
	 * @return 	True if a property with the given key is existing and one of the values are equal
	 */
	public boolean isAny(String propertyKey, Object... testValues);
	
	
	/**
	 * Sets the value of a property on this entity independent of the previous existence and the previous value.
	 * Inserts the value with key and value to the internal map structure.
	 * Setting NULL values deletes the property.
	 * 
	 * @param propertyKey				key of the property to set
	 * @param propertyValue	property value of the property to set
	 * @return								this entity
	 */
	public XTEntity set(String propertyKey, Object propertyValue);
	

	/**
	 * Sets a property if the property key is not already present, otherwise the property is not overwritten.
	 * Inserts the value with key and value to the internal map structure only if the key is not found.
	 * 
	 * @param propertyKey				key of the property to set
	 * @param propertyValue	property value of the property to set
	 * @return								this entity
	 */
	public XTEntity setIfAbsent(String propertyKey, Object propertyValue);
	

	/**
	 * Sets a property value only if the property key is already present, otherwise the property value  NOT set.
	 * Inserts the value with key and value to the internal map structure only if the key is found.
	 * 
	 * @param propertyKey				key of the property to set
	 * @param propertyValue	property value of the property to set
	 * @return								this entity
	 */
	public XTEntity setIfPresent(String propertyKey, Object propertyValue);
	
	
	/**
	 * Removes a given property from this entity.
	 * @param propertyKey	key of the property to remove from this entity
	 * @return				this entity
	 */
	public XTEntity clear(String propertyKey);

	
	/**
	 * Removes the given properties from this entity.
	 * 
	 * @param propertyKeys	keys of the property to remove from this entity
	 * @return				this entity
	 */
	public XTEntity clear(String... propertyKeys);

	
	/**
	 * Gets a property by given property identification key.
	 * @param propertyKey key of the property to get
	 * @return value object or null
	 */
	public Object get(String propertyKey);	
	
	
	/**
	 * Gets a property by given key. If key is not found
	 * then returns the given default value.
	 * @param propertyKey 		key to retrieve the value for
	 * @param defaultValue 	the default value to return, if the property with given key is missing
	 * @return value object or default value
	 */
	public Object get(String propertyKey, Object defaultValue);	
	
	
	/**
	 * Returns the String property identified by the given key.
	 * @param propertyKey	key of the property to get as String
	 * @return 				value as String or null
	 */
	public String getString(String propertyKey);
	
	/**
	 * Returns the String property identified by the given key, returns the default value otherwise.
	 * @param propertyKey	key of the property to get as String
	 * @param defaultValue	default value to return if property is missing
	 * @return				value as String or default value
	 */
	public String getString(String propertyKey, String defaultValue);	

	
	/**
	 * Returns a boolean property identified by the given key.
	 * @param propertyKey	key of the property to get as boolean
	 * @return 				value as boolean or null
	 */
	public Boolean getBoolean(String propertyKey);

	/**
	 * Returns a boolean property identified by the given key. Returns the default value otherwise.
	 * @param propertyKey	key of the property to get as boolean
	 * @param defaultValue	default value to return if property is missing
	 * @return				value as boolean or default value
	 */
	public Boolean getBoolean(String propertyKey, Boolean defaultValue);


	/**
	 * Returns a integer property identified by the given key.
	 * @param propertyKey	key of the property to get as Integer
	 * @return 				value as Integer or null
	 */
	public Integer getInteger(String propertyKey);
	
	
	/**
	 * Returns a integer property identified by the given key. Returns the default value otherwise.
	 * @param propertyKey	key of the property to get as Integer
	 * @param defaultValue	default value to return if property is missing
	 * @return				value as Integer or default value
	 */
	public Integer getInteger(String propertyKey, Integer defaultValue);	
		
	
	/**
	 * Returns a Long property identified by the given key.
	 * @param propertyKey	key of the property to get as Long
	 * @return 				value as Long or null
	 */
	public Long getLong(String propertyKey);
	
	
	/**
	 * Returns a Long property identified by the given key. Returns the default value otherwise.
	 * @param propertyKey	key of the property to get as Long
	 * @param defaultValue	default value to return if property is missing
	 * @return				value as Long or default value
	 */
	public Long getLong(String propertyKey, Long defaultValue);	

		
	/**
	 * Returns a Float property identified by the given key.
	 * @param propertyKey	key of the property to get as Float
	 * @return 				value as Float or null
	 */
	public Float getFloat(String propertyKey);

	
	/**
	 * Returns a Float property identified by the given key. Returns the default value otherwise.
	 * @param propertyKey	key of the property to get as Float
	 * @param defaultValue	default value to return if property is missing
	 * @return				value as Float or default value
	 */
	public Float getFloat(String propertyKey, Float defaultValue);	

	
	/**
	 * Returns a double property identified by the given key.
	 * @param propertyKey	key of the property to get as double
	 * @return 				value as double or null
	 */
	public Double getDouble(String propertyKey);

	
	/**
	 * Returns a double property identified by the given key. Returns the default value otherwise.
	 * @param propertyKey	key of the property to get as double
	 * @param defaultValue	default value to return if property is missing
	 * @return				value as double or default value
	 */
	public Double getDouble(String propertyKey, Double defaultValue);

	
	/**
	 * Copies all properties of the given XTEntity to this entity.
	 * If overwriteProperties is false only properties not existing on this entity are copied.
	 * 
	 * @param copiedEntity	entity to copy properties from
	 * @param overwriteProperties boolean flag if the entity attributes should be overwritten or not
	 * @return					this entity
	 */
	public XTEntity copyProperties(XTEntity copiedEntity, boolean overwriteProperties) throws XTEntityException;


	/*
	 ******** XTEntity common methods **********
	 */
	
	/**
	 * Creates and returns a deep copy of the XTEntity object instance.
	 * This is a deep copy of all properties of this XTEntity.
	 * @return					the cloned entity object
	 */
	public XTEntity clone();
	
	/**
	 * Checks whether the given entity has the same ids as this entity.
	 * @param comparingEntity	the compared entity
	 * @return					true if both have the same ids
	 */
	public boolean isSameId(XTEntity comparingEntity);

	
	/**
	 * Checks whether the given object matches with this entity object or not.
	 * Note: The strings of the XTEntity properties are compared here.
	 * 
	 * @param comparingObject	the compared object
	 * @return					true if both have the same properties
	 */
	public boolean equalStrings(XTEntity comparingObject);
	
}
