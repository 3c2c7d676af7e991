package org.renbevan.core.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.renbevan.core.context.decorations.AbstractXTContextDecoration;
import org.renbevan.core.context.decorations.XTdcQuery;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.decorations.XTEntityDecoration;
import org.renbevan.core.element.filter.FilterCriteria;
import org.renbevan.core.exception.XTContextException;
import org.renbevan.core.exception.XTRuntimeException;
import org.renbevan.utility.common.SHAUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Index of entities keyed by id, held in a ConcurrentHashMap. That map rejects null keys and null
 * values, so every method taking an id checks for null before using it. Iteration over the map
 * never throws ConcurrentModificationException, and it may or may not show changes made while it
 * runs.
 */
public class XTContextImpl implements XTContext {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(XTContextImpl.class);

    /**
     * Hashmap used to store local elements that are part of the context.  These
     * elements are identifyable by a string value which should be unique (per
     * context).
     */
    private final Map<String, XTEntity> entityMap = new ConcurrentHashMap<>();
    
    /**
     * Query context, used for fast retrieval and query of entities in the master context
     * To stay in sync, this context is only instantiates as a decoration as necessary.
     */
    private XTdcQuery queryContext;

    
    /*******************************
     * CONTEXT DECORATION INTERFACE
     *******************************/
    
    @Override
    public <T extends AbstractXTContextDecoration> T as(Class<T> decorationClass) {
        
        // Attempt to construct the decoration class
        try {

            // Only a public constructor taking exactly one XTContext is found. A missing
            // constructor, an abstract class or an exception thrown by the constructor all end up
            // in the catch below, with the cause kept.
            return decorationClass.getConstructor(XTContext.class).newInstance(this);
            
        // Otherwise, log a warning and throw a runtime exception reporting that
        // we can't create the decoration for this context.
        } catch (Exception e) {
            String message = "Unable to decorate context [" + this + "] with [" + decorationClass + "].";
            logger.warn(message);
            throw new XTRuntimeException(message, e);
        }
    }

    @Override
    public XTdcQuery asQueryContext() {
       
        // Ensure that an initial context exists to hold the query data
        if (queryContext == null) {
            // Built on the first call and returned from then on, so all callers share one query
            // decoration. reset does not discard it.
            queryContext = this.as(XTdcQuery.class);
        }
        
        return queryContext;
    }    

    @Override
    public XTContext reset() {
        
        // Clear the map representing the context (the removal of all elements)
        entityMap.clear();
        
        return this;
    }    
    

    /*********************************************
     *  CONTEXT RETRIEVAL INTERFACE 
     *********************************************/

    /**
     * Retrieves a set ids in the context.
     * 
     * @return Set of strings representing the entity ids in the context.
     */
    @Override
    public Set<String> getIds() {
        // A copy, so callers may change the returned set without altering the context.
        return new HashSet<>(entityMap.keySet());
    }

    /**
     * Retrieves the size of the context (the number of elements it contains).
     * 
     * @return Number of entities in the context.
     */
    @Override
    public int size() {
        return entityMap.size();
    }

    /**
     * Checks whether the context contains and entity for the given entityId.
     * 
     * @param entityId Entity identifier for the potential entity.
     * @return Boolean indication as to whether the entity exists in this 
     *         context.
     */    
    @Override
    public boolean has(String entityId) {
        // A null id is answered here because ConcurrentHashMap.containsKey throws on a null key;
        // get below uses the same guard.
        return entityId != null ? entityMap.containsKey(entityId) : false;
    }
    
    /**
     * Retrieves an entity according to a given id.
     * 
     * @param entityId Entity identifier for the desired entity.
     * @return XTEntity matching the given id.
     */
    @Override
    public XTEntity get(String entityId) {
        return entityId != null ? entityMap.get(entityId) : null;
    }
    
    /**
     * Retrieves a node optional as defined by the Java8 specification.
     * 
     * @param entityId Node id of the node to be returned.
     * @return Optionally filled XTEntity (empty if the entity doesn't exist). 
     */
    public Optional<XTEntity> find(String entityId) {
        return Optional.ofNullable(get(entityId));  
    }

    /**
     * Retrieves a node as a decorated object matching the entity type (the 
     * entity can be decorated to another type as appropriate).  NULL if the 
     * node doesn't exist.
     * 
     * @param entityId Node id of a node to be returned.
     * @return Node retrived.
     */
    @Override
    public <T extends XTEntityDecoration> T getAs(String entityId, Class<T> decorationClass) {
        XTEntity entity = get(entityId);
        return entity != null ? entity.as(decorationClass) : null;
    }
    
    /**
     * Retrieves an optional decorated node as defined by the Java8 
     * specification.
     * 
     * @param entityId Node id of the node to be returned.
     * @return Optionally filled XTEntity (empty if the entity doesn't exist). 
     */
    public <T extends XTEntityDecoration> Optional<T> findAs(String entityId, Class<T> decorationClass) {
        return Optional.ofNullable(getAs(entityId, decorationClass));  
    }
    
    /**
     * Retrieves a list of all entities in the context.
     * 
     * @return List of entities.
     */
    @Override
    public List<XTEntity> getAll() {
        // A fresh list on each call, which sort relies on to reorder without touching the map.
        // Order follows map iteration and is unspecified.
        return new ArrayList<>(entityMap.values());
    }
    
    /**
     * Retrieves the entire set of nodes as a stream object (Java 8).
     * 
     * @return Set of nodes as a stream object.
     */    
    @Override
    public Stream<XTEntity> streamAll() {
        // Streams the live values, not a copy; entries added or removed while the stream runs may
        // or may not appear.
        return entityMap.values().stream();
    }
    
    /**
     * Retrieves all entities in the context as an array.
     * 
     * @return Array of entities.
     */
    @Override
    public XTEntity[] getAllAsArray() {
        // The sized array is only a hint; toArray allocates a larger one if entries were added in
        // the meantime.
        return entityMap.values().toArray(new XTEntity[entityMap.size()]);
    }

    /**
     * Retrieves a list of entities in the context as a decorated object.
     *  
     * @return Decorated entity list.
     */
    @Override
    public <T extends XTEntityDecoration> List<T> getAllAs(Class<T> decorationClass) {
        
        List<T> decoratedEntityList = new ArrayList<>();
        for (XTEntity entity : getAll()) {
            decoratedEntityList.add(entity.as(decorationClass));
        }
        
        return decoratedEntityList;
    } 
    
    /**
     * Retrieves a list of referenced entities based on a comma-separated list
     * of entity ids.  Doesn't decorate entities.
     * 
     * @param entityReferences Comma-separated list of entity ids.
     * @return List of referenced entities.
     */
    @Override
    public List<XTEntity> findReferenced(String entityReferences) {
        
        logger.debug("Retrieving Referenced Entities [{}].", entityReferences);
        
        List<XTEntity> referencedEntities = new ArrayList<>();
        // The argument must not be null. Each id is trimmed, and an id with no entity adds a null
        // element, so the list keeps one slot per token. Example: "a, b,c" with only a and b
        // present gives [a, b, null]. String.split drops trailing empty tokens, so "a,b," gives
        // two slots.
        for (String entityId : entityReferences.split(",")) {
            referencedEntities.add(get(entityId.trim()));
        }
        
        return referencedEntities;
    }
    
    /**
     * Filters the entities in the context with a provided filter criteria.
     * 
     * @param filterCriteria Filter criteria configured for the filter.
     * @return List of filtered entities.
     */
    @Override
    public List<XTEntity> filter(FilterCriteria filterCriteria) {
        logger.debug("Filtering entities [{}]...", filterCriteria);

        List<XTEntity> filteredEntityList = new ArrayList<>();
        // Walks an array snapshot, so changes made while filtering do not affect which entities
        // are visited.
        for (XTEntity entity : getAllAsArray()) {
            if (filterCriteria.accepts(entity)) {
                filteredEntityList.add(entity);
            }
        }

        return filteredEntityList;                
    }
    
    /**
     * Filters the entities in the context with a provided Java Predicate
     * (i.e. functional filter pattern).
     * 
     * @param predicate Predicate to be tested.
     * @return List of filtered entities.
     */
    @Override
    public List<XTEntity> filter(Predicate<XTEntity> predicate) {
        // Unlike the FilterCriteria overload, this reads the live values; the result follows the
        // map's iteration order.
        return streamAll().filter(predicate).collect(Collectors.toList());
    }
    
    /**
     * Filters the entities in the context with a provided filter criteria.
     * 
     * @param filterCriteria Filter criteria configured for the filter.
     * @return List of filtered entities (as a decorated class).
     */
    @Override
    public <T extends XTEntityDecoration> List<T> filterAs(Class<T> decorationClass, FilterCriteria filterCriteria) {
        
        List<T> decoratedEntities = new ArrayList<>();
        for (XTEntity entity : filter(filterCriteria)) {
            decoratedEntities.add(entity.as(decorationClass));
        }
        
        return decoratedEntities;
    }
    
    /**
     * Filters the entities in the context with a provided Java Predicate
     * (i.e. functional filter pattern).
     * 
     * @param predicate Predicate to be tested.
     * @return List of filtered entities (as a decorated class).
     */
    @Override
    public <T extends XTEntityDecoration> List<T> filterAs(Class<T> decorationClass, Predicate<XTEntity> predicate) {
        return streamAll()
                .filter(predicate)
                .map(entity -> entity.as(decorationClass))
                .collect(Collectors.toList());
    }
    
    /**
     * Sorts the entities in the context with a given comparator.
     * 
     * @param comparator Entity comparator.
     * @return Sorted list of entities.
     */
    @Override
    public List<XTEntity> sort(Comparator<XTEntity> comparator) {
        
        List<XTEntity> entityList = this.getAll();
        // Sorts the copy from getAll; the context itself keeps no order.
        Collections.sort(entityList, comparator);
        
        return entityList;
    }
    
    
    /*********************************************
     *  CONTEXT MANIPULATION INTERFACE 
     *********************************************/

    /**
     * Adds an entity to the context with a given id.
     * 
     * @param entityId Entity identifier for the desired entity.
     * @param entity XTEntity to be indexed in the context.
     * @return This context.
     */
    @Override
    public XTContext add(String entityId, XTEntity entity) {
        
        // If the intended entity to add is null, remove any existing entity
        // which has the same id.
        if (entity == null) {
            // If the id is null as well, nothing happens.
            remove(entityId);
            
        // Otherwise, if there is a valid entity id, then add the id-entity pair to 
        // the underlying storage structure (the entity map).
        } else if (entityId != null) {
            // Replaces any entity already stored under this id. The id need not equal
            // entity.getId().
            entityMap.put(entityId, entity);
            
        // finally, if there isn't a valid entity id, then do nothing
        }
        
        return this;
    }

    /**
     * Adds an entity, indexed by its own id.
     * 
     * @param entity XTEntity to be indexed in the context.
     * @return This context.
     */
    @Override
    public XTContext add(XTEntity entity) {
        // The entity must not be null. An entity whose getId() is null is not stored, and no error
        // is raised.
        return add(entity.getId(), entity);
    }

    /**
     * Adds an array of XTEntities to the context stored according to
     * their ids (if they have in them).
     * 
     * @param entities XTEntities to be added to the array (indexed by ids).
     * @return XTContext.
     */
    @Override
    public XTContext addAll(XTEntity... entities) {
        
        // For each of the entities, attempt to add the entity into the context
        // (entities added without ids won't be indexed).
        for (XTEntity entity : entities) {
            // A null element throws from add(entity); entities before it stay added. The list form
            // below behaves the same.
            add(entity);
        }
        
        return this;
    }

    /**
     * Adds a list of XTEntities to the context stored according to
     * their ids (if they have in them).
     * 
     * @param entities XTEntities to be added to the list (indexed by ids).
     * @return XTContext.
     */    
    @Override
    public XTContext addAll(List<XTEntity> entities) {

        // For each of the entities, attempt to add the entity into the context
        // (entities added without ids won't be indexed).
        for (XTEntity entity : entities) {
            add(entity);
        }
        
        return this;
    }

    /**
     * Removes an entity from the context storage structure with a given id.
     * 
     * @param entityId Entity identifier for the entity to be removed.
     * @return This context.
     */
    @Override
    public XTContext remove(String entityId) {
        
        // If the entity id is not missing, then eliminate the id-entity pair from
        // the entity map (by id).
        if (entityId != null) {
            // Guard needed because ConcurrentHashMap.remove throws on a null key. An unknown id is
            // a no-op.
            entityMap.remove(entityId);
        }
        
        return this;
    }
    
    /**
     * Removes an entity from the context underlying model using it's id 
     * pulled directly from the entity.
     * 
     * @param entity Entity to be removed from tbe context.
     */    
    @Override
    public XTContext remove(XTEntity entity) {
        // The entity must not be null; its current getId() decides what is removed.
        return remove(entity.getId());
    }
    
    /**
     * Remaps the entity ids based on a property value provided by the
     * entities themselves.
     * 
     * @param newIdentifierProperty Name of the identifier property to be
     *                              mapped from each node.
     * @param isStrict Whether null or duplicate identifiers cause an
     *                 exception instead of the entity being skipped.
     * @return Remapped Index.
     */    
    @Override
    public XTContext remap(String newIdentifierProperty, boolean isStrict) {
        
        // All new ids are collected in a separate map before the context is touched, so a strict
        // failure leaves the context unchanged. In non-strict mode, skipped entities are dropped
        // from the context because they are absent from the rebuilt map.
        logger.info("Remapping context with [{}] strict [{}].", newIdentifierProperty, isStrict);
        
        // Create a map to hold the new node remapping as XTNodes are processed
        Map<String,XTEntity> newEntityMap = new HashMap<>();

        // Retrieve the original node ids from the map (using a Tree to sort and
        // avoid issues due to any changes (e.g. removals) to the original
        // depending on the operational map.
        Set<String> entityIds = new TreeSet<> (getIds());
        
        // Step Thorugh Each Node in the Context
        for (String entityId : entityIds) {

            // Step #1: Retrieve the node from the context
            XTEntity entity = get(entityId);
            logger.debug("Remapping [{}].", entity.getId());
            
            // Step #2: Retrieve the new identifier from the entity
            String newIdentifier = entity.getString(newIdentifierProperty);
            
            
            // Both rejections log a warning in either mode; isStrict only decides between throwing
            // and skipping.
            if (newIdentifier == null) {    // Step #2: Check for a NULL identifier
                String message = "Unable to remap entity [" + entity.getId()+ "] due to null valued property.";
                logger.warn(message);
                if (isStrict) {
                    throw new IllegalArgumentException(message);
                }
                
            } else if (newEntityMap.containsKey(newIdentifier)) { // Step #3: Check for same identifiers (duplicates)
                // Ids are visited in ascending order, so the entity with the smaller old id has
                // already claimed this new id. Example: old ids "b" and "a" both yielding "X"
                // leave only the entity from "a", stored under "X".
                String message = "Unable to remap entity [" + entity.getId()+ "] due to duplicate identifier.";
                logger.warn(message);
                if (isStrict) {
                    throw new IllegalArgumentException(message);
                }
                
            } else {    // Step #4: Map the entity to a new index
                logger.debug("Remapping entity [{}] to [{}].", entity.getId(), newIdentifier);
                // The entity itself is not modified; only its key changes, so its getId() may
                // differ from its key afterwards.
                newEntityMap.put(newIdentifier, entity);
            }
        }
        
        // Synchronize Here to Avoid Any Issues with Thread Collision
        synchronized (entityMap) {
            // Clear and putAll run only after every entity has been checked. The lock excludes
            // only code that also synchronizes on entityMap.
            entityMap.clear();
            entityMap.putAll(newEntityMap);            
        }
        
        return this;
    }
    
    
    /*************************************************
     *  CONTEXT CALCULATION INTERFACE 
     *************************************************/ 

    /**
     * Performs a traditional match for two contexts, iterating through each
     * (string) key and comparing the entities of each key by id.
     * 
     * @param comparedObject Object to be compared with this map.
     * @return Boolean indication as to whether the compared context and this
     *         context are the same.
     */
    @Override
    public boolean matches(Object comparedObject) {
        
        // Step #1: Check the inputs (i.e. null values or not the correct object type)
        if ((comparedObject == null) || !(comparedObject instanceof XTContext)) {
            return false;
        
        // Otherwise, impress the damn thing into an XTContext restricted object
        // now knowing it is the right type.
        } else {
            XTContext comparedContext = (XTContext) comparedObject;
            
            // Size check for the validity of the object
            if (this.size() != comparedContext.size()) {
                return false;
            }

            // Otherwise, check each key set to be nuclear sure that everything matches
            for (String entityKey : entityMap.keySet()) {
                // Compares ids only, not properties; equals below compares whole entities. Equal
                // sizes, plus every local key resolving to an entity with the same id in the other
                // context, count as a match.
                if (!this.get(entityKey).isSameId(comparedContext.get(entityKey))) {
                    return false;
                }
            }
            
            // Finally, return true if nothing doesn't match
            return true;
        }
    }
    
    /**
     * Calculates a secure hash (SHA) for the context to generate a unique
     * signature.
     * 
     * @return Context hash.
     */
    @Override
    public String calculateHash() throws XTContextException {
        return calculateHash(this);
    }
    
    /**
     * Calculates a secure hash (SHA) for the context to generate a unique
     * signature (static method).
     * 
     * @param xtContext xtContext to calculate a hash on.
     * @return Context hash value.
     */
    public static String calculateHash(XTContext xtContext) throws XTContextException {

        // String buffer used to build the string for SHA calculation.
        StringBuilder sb = new StringBuilder();

        // Retrieve nodes from the model and sort then by id for consistency in
        // the checksum.
        List<XTEntity> entities = xtContext.getAll();
        // Sorts by XTEntity's natural ordering so the digest does not depend on map iteration
        // order.
        Collections.sort(entities);
        
        // Iterate through the sorted nodes, appending them with properties,
        // also sorted.
        for (XTEntity entity : entities) {
            // The digested text is the id, then "::", then key=value; pairs in key order. Example:
            // n1 with {b=2, a=1} followed by n2 with {c=3} gives "n1::a=1;b=2;n2::c=3;". A null
            // value is written as "null".
            sb.append(entity.getId()).append("::");

            // For each key/value pair, perform an append to the string builder.
            for (String key : new TreeSet<>(entity.getPropertyKeys())) {
                sb.append(key).append('=').append(entity.get(key)).append(';');
            }
        }

        // Attempt to execute the hash method, with a context exception if this
        // fails.
        try {
            // Any Throwable from the digest, including an Error, surfaces as XTContextException.
            return SHAUtility.calculateHashString(sb.toString());
        } catch (Throwable t) {
            throw new XTContextException("Failed to calculate context hash.", t);
        }
    }
    
    
    /*************************************************
     *  UTILITY FUNCTIONS
     *************************************************/

    /**
     * Hash code calculated using a simple hashing operation based off of the
     * entity map.
     */
    @Override
    public int hashCode() {
        // Follows the map's hash, so it depends on each entity's own hashCode as well as on the
        // ids.
        return Objects.hashCode(entityMap);
    }
    
    /**
     * Performs a deep equals check between the context and the entity.
     * 
     * @param comparedObject Object to be evaluated.
     * @return Boolean indication as to whether the comparedObject is equal to
     *         this entity.
     */
    @Override
    public boolean equals(Object comparedObject) {
            
        // Check the inputs for the comparison
        if ((comparedObject == null) || !(comparedObject instanceof XTContext)) {
            return false;
        
        // Otherwise, impress the damn thing into an XTContext correct object type
        // for the comparison        
        } else {
            XTContext comparedContext = (XTContext) comparedObject;
            
            // Size check for the validity of the object
            if (this.size() != comparedContext.size()) {
                return false;
            }

            // Otherwise, check each key set to be nuclear sure that everything matches
            for (String entityKey : entityMap.keySet()) {
                // Unlike matches, this uses entity equals. Any XTContext implementation, not only
                // this class, can compare equal.
                if (!this.get(entityKey).equals(comparedContext.get(entityKey))) {
                    return false;
                }
            }
            
            // Finally, return true if nothing doesn't match
            return true;
        }    
    }
    
    /**
     * Converts the context into a string.
     */
    @Override
    public String toString() {

        // Build a string buffer, start with the table name
        StringBuffer sb = new StringBuffer("Context"); // $NON-NLS-1$

        sb.append(" {");

        // Append entity id list (if there are entities in the context)
        if (!entityMap.isEmpty()) {
            // A TreeMap copy lists the ids in sorted order, and only ids are printed. Example: ids
            // b and a print as "Context { a; b; }", and an empty context prints "Context { }".
            Map<String, Object> sortedMap = new TreeMap<>(entityMap);
            for (Map.Entry<String, Object> property : sortedMap.entrySet()) {
                sb.append(' ').append(property.getKey()).append(';');
            }
        }
        
        sb.append(" }");
        
        return sb.toString();
    }
}
