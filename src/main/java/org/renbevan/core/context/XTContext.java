package org.renbevan.core.context;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.renbevan.core.context.decorations.AbstractXTContextDecoration;
import org.renbevan.core.context.decorations.XTdcQuery;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.decorations.XTEntityDecoration;
import org.renbevan.core.element.filter.FilterCriteria;
import org.renbevan.core.exception.XTContextException;

/**
 * An interface used to define the contract for a context implementation which
 * is responsible for providing a fast index of elements within a model
 * instance.
 * 
 * Decorations can be added to contexts to tag functionality to the container 
 * itself.  A common context decoration is the query decoration, which provides 
 * functional query capability to the context (find, filter, etc.).
 */
public interface XTContext extends Serializable {
    
    /***********************************************
     *  CONTEXT DECORATION INTERFACE 
     ***********************************************/
    
    /**
     * Returns a decorated access to this context to provide extended functionality via
     * the decoration passed in the argument.  This allows additional
     * functionality to be added to a context without the need
     * to create multiple inherited objects or polymorphic factories.
     *
     * @param decorationClass Class used to decorate the context.
     * @return Decorated version of this context.
     */
    <T extends AbstractXTContextDecoration> T as(Class<T> decorationClass);
    
    /**
     * Returns a query context based the current context data.  This
     * data will be kept in sync with external changes.
     *
     * @return Query context.
     */
    XTdcQuery asQueryContext();
    
    /**
     * Resets the current context to an empty set of nodes.
     *
     */
    XTContext reset();
    
    
    /***********************************************
     *  CONTEXT RETRIEVAL INTERFACE 
     ***********************************************/

    /**
     * Retrieves the size of the context (i.e. the number of node ids).
     * 
     * @return Number of node ids in the context.
     */
    public int size();
    
    /**
     * Returns a copy of the node ids (by default string names used
     * as identifiers).
     * 
     * @return Set of node ids.
     */
    public Set<String> getIds();
    
    
    /**
     * Checks for the existence of a node with a given node id.
     * 
     * @param entityId Node id of a node to be returned.
     * @return Boolean indication as to whether a node exists with the given
     *         id.
     */
    public boolean has(String entityId);
    
    /**
     * Retrieves a node with a given node id.  NULL if the node doesn't exist.
     * 
     * @param entityId Node id of a node to be returned.
     * @return Node retrived.
     */
    public XTEntity get(String entityId); 

    /**
     * Retrieves a node optional as defined by the Java8 specification.
     * 
     * @param entityId Node id of the node to be returned.
     * @return Optionally filled XTEntity (empty if the entity doesn't exist). 
     */
    public Optional<XTEntity> find(String entityId);    

    /**
     * Retrieves a node as a decorated object matching the entity type (the 
     * entity can be decorated to another type as appropriate).  NULL if the 
     * node doesn't exist.
     * 
     * @param entityId Node id of a node to be returned.
     * @return Node retrived.
     */
    public <T extends XTEntityDecoration> T getAs(String entityId, Class<T> decorationClass); 

    /**
     * Retrieves an optional decorated node as defined by the Java8 
     * specification.
     * 
     * @param entityId Node id of the node to be returned.
     * @return Optionally filled XTEntity (empty if the entity doesn't exist). 
     */
    public <T extends XTEntityDecoration> Optional<T> findAs(String entityId, Class<T> decorationClass);    

    /**
     * Retrieves the entire set of nodes.
     * 
     * @return Set of nodes.
     */
    public List<XTEntity> getAll();
    
    /**
     * Retrieves the entire set of nodes as a Java Stream.
     * 
     * @return Set of nodes as a Java Stream.
     */
    public Stream<XTEntity> streamAll();
    
    /**
     * Retrieves the entire set of nodes.
     * 
     * @return Set of nodes.
     */
    public XTEntity[] getAllAsArray();

    /**
     * Retrieves a list of entities in the context as a decorated object.
     *  
     * @return Decorated entity list.
     */
    public <T extends XTEntityDecoration> List<T> getAllAs(Class<T> decorationClass); 
    
    
    /***********************************************
     *  CONTEXT MANIPULATION INTERFACE 
     ***********************************************/ 
    
    /**
     * Adds a node to the index with a given node id.  If the node id is null,
     * the node is NOT indexed.  If the node is null, any node with the given
     * id is removed.
     * 
     * @param entityId Node id to be added as an index (optional).
     * @param entity Node to be indexed in the context.
     * @return This context.
     */
    public XTContext add(String entityId, XTEntity entity);
    
    /**
     * Adds a node to the index with the node id defined by the node itself.  
     * If there is not a node id, the node is NOT indexed.
     * 
     * @param entity Node to be indexed in the context.
     */    
    public XTContext add(XTEntity entity);
    
    /**
     * Adds a set of nodes to the index where each node is indexed by it's
     * own id (if it has one).
     * 
     * @param entities Nodes to be added to the index.
     */
    public XTContext addAll(XTEntity... entities);
    
    /**
     * Adds a set of nodes to the index where each node is indexed by it's
     * own id (if it has one).
     * 
     * @param entities Nodes to be added to the index.
     */
    public XTContext addAll(List<XTEntity> entities);

    /**
     * Removes a node from the index according to it's node id.  If there is
     * no such entity, no operation occurs.
     * 
     * @param entityId Entity identifier.
     */
    public XTContext remove(String entityId);
    
    /**
     * Removes a node from the index according to it's defined node id.  
     * If there is no such entity, no operation occurs.
     * 
     * @param entity Entity to be removed.
     */
    public XTContext remove(XTEntity entity);
    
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
    public XTContext remap(String newIdentifierProperty, boolean isStrict);

    
    /***********************************************
     *  CONTEXT CALCULATION INTERFACE 
     ***********************************************/ 

    /**
     * Performs a traditional shallow match for two contexts, iterating 
     * through each node for both objects and matching according to their ids.
     * 
     * @param comparedObject Object to be compared.
     * @return Boolean indication as to whether the context matches the input
     *         object.
     */
    public boolean matches(Object comparedObject);
    
    /**
     * Calculates a signature value for the context (typically an SHA or
     * similar value).
     * 
     * @return Calculated signature.
     * @throws XTContextException Associated exceptions.
     */
    public String calculateHash() throws XTContextException;


    /***********************************************
     *  CONTEXT TRAVERSAL INTERFACE 
     ***********************************************/ 
    
    /**
     * Retrieves a set of referenced entities based on a defined input list of
     * references (as a comma-separated string of ids).  Note that no actual 
     * decoration is done on the entities (base class function only). 
     * 
     * @param referencePropertyList Comma-separated list of entity ids.
     * @return List of nodes found.
     */
    public List<XTEntity> findReferenced(String referencePropertyList);      
    
    /**
     * Performs a functional filter traversal of the context, returning a 
     * filtered list for elements in the context.
     * 
     * @param filterCriteria Filter criteria to be applied.
     * @return Filtered list of entities. 
     */
    public List<XTEntity> filter(FilterCriteria filterCriteria);
    
    /**
     * Performs a simple filter traversal of the context (this is most likely
     * the preferred filter uability as it uses a Java8 Predicate for more
     * elegant programming).  A list is returned matching the predicate
     * provided. 
     * 
     * @param predicate Predicate containing the filter method.
     * @return List of matching nodes.
     */
    public List<XTEntity> filter(Predicate<XTEntity> predicate);    

    /**
     * Performs a functional traversal of the context, returning a 
     * list for elements in the context (as a decorated class).
     * 
     * @param filterCriteria Filter criteria to be applied.
     * @return Filtered list of entities (as a decorated class). 
     */
    public <T extends XTEntityDecoration> List<T> filterAs(Class<T> decorationClass, FilterCriteria filterCriteria);
    
    /**
     * Performs a simple filter traversal of the context.  A list is 
     * returned matching the predicate provided, and is returned as a 
     * decorated class. 
     * 
     * @param predicate Predicate containing the filter method.
     * @return Filtered list of entities (as a decorated class). 
     */
    public <T extends XTEntityDecoration> List<T> filterAs(Class<T> decorationClass, Predicate<XTEntity> predicate);

    /**
     * Sort the map using the comparator passed in.
     * 
     * @param comparator Comparator to be used for the sort.
     * @return List of sorted entities. 
     */
    public List<XTEntity> sort(Comparator<XTEntity> comparator);
        
}
