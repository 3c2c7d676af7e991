package org.renbevan.core.context.decorations;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.decorations.XTEntityDecoration;
import org.renbevan.core.element.filter.FilterCriteria;
import org.renbevan.core.exception.XTContextException;

/**
 * Decorator implementation class to delegate the X'Talk Context API to a decorated X'Talk context object. 
 * The implementation serves as basis for decorator XT-objects  and implements XTContextDecoration.
 * This class delegates all Context API methods to the decorated context.
 * Inheritor classes of this implementation should override only the extended methods of the new context functionalities.
 */
public abstract class AbstractXTContextDecoration implements XTContextDecoration {

	private static final long serialVersionUID = 1L;
		
	/** The decorated X'Talk context. */
	protected XTContext decoratedContext;
		
	/**
	 * Constructor for a decorator object.
	 * @param decoratedContext	an X'Talk context to decorate
	 */
	public AbstractXTContextDecoration(XTContext decoratedContext) {
		// No null check is made here, yet every delegating method dereferences the decorated
		// context, so a decoration built on null throws NullPointerException on its first call.
		setDecoratedContext(decoratedContext);
	}
	
	/* (non-Javadoc)
	 * @see org.renbevan.core.context.decorations.XTContextDecoration#getDecoratedContext()
	 */
	@Override
	public XTContext getDecoratedContext() {
		return decoratedContext;
	}

	/* (non-Javadoc)
	 * @see org.renbevan.core.context.decorations.XTContextDecoration#setDecoratedContext(org.renbevan.core.context.XTContext)
	 */
	@Override
	public XTContextDecoration setDecoratedContext(XTContext decoratedContext) {
		this.decoratedContext = decoratedContext;
		// Returns this decoration rather than the new context, so setter calls can be chained on
		// the decoration.
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#as(java.lang.Class)
	 */
	@Override
	public <T extends AbstractXTContextDecoration> T as(Class<T> decorationClass) {
		// Resolution is left to the decorated context; this decoration is not passed along, so its
		// own overrides play no part in building the result.
		return getDecoratedContext().as(decorationClass);
	}

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#asQueryContext()
	 */
	@Override
	public XTdcQuery asQueryContext() {
		return getDecoratedContext().asQueryContext();
	}

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#reset()
	 */
	@Override
	public XTContextDecoration reset() {
		// Mutating calls return this decoration, not the inner context's return value, so a chain
		// of calls stays on the decoration and keeps any subclass overrides.
		getDecoratedContext().reset();
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#size()
	 */
	@Override
	public int size() {
		return getDecoratedContext().size();
	}

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#getIds()
	 */
	@Override
	public Set<String> getIds() {
		// No copy is made here; the set comes as it is from the decorated context.
		return getDecoratedContext().getIds();
	}

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#has(java.lang.String)
	 */
	@Override
	public boolean has(String entityId) {
		return getDecoratedContext().has(entityId);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#get(java.lang.String)
	 */
	@Override
	public XTEntity get(String entityId) {
		return getDecoratedContext().get(entityId);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#find(java.lang.String)
	 */
	@Override
	public Optional<XTEntity> find(String entityId) {
		return getDecoratedContext().find(entityId);
	}	
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#getAs(java.lang.String, java.lang.Class)
	 */
	@Override
	public <T extends XTEntityDecoration> T getAs(String entityId, Class<T> decorationClass) {
		return getDecoratedContext().getAs(entityId, decorationClass);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#findAs(java.lang.String, java.lang.Class)
	 */
	@Override
	public <T extends XTEntityDecoration> Optional<T> findAs(String entityId, Class<T> decorationClass) {
		return getDecoratedContext().findAs(entityId, decorationClass);
	}	

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#getAll()
	 */
	@Override
	public List<XTEntity> getAll() {
		// The list is returned as the decorated context gives it; callers that sort or edit it act
		// on whatever that context handed out.
		return getDecoratedContext().getAll();
	}	
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#streamAll()
	 */
	@Override
	public Stream<XTEntity> streamAll() {
		return getDecoratedContext().streamAll();
	}

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#getAllAsArray()
	 */
	@Override
	public XTEntity[] getAllAsArray() {
		return getDecoratedContext().getAllAsArray();
	}

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#getAllAs(java.lang.Class)
	 */
	@Override
	public <T extends XTEntityDecoration> List<T> getAllAs(Class<T> decorationClass) {
		return getDecoratedContext().getAllAs(decorationClass);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#findReferenced(java.lang.String)
	 */
	@Override
	public List<XTEntity> findReferenced(String referencedIds) {
		return getDecoratedContext().findReferenced(referencedIds);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#filter(org.renbevan.core.element.filter.FilterCriteria)
	 */
	@Override
	public List<XTEntity> filter(FilterCriteria filterCriteria) {
		return getDecoratedContext().filter(filterCriteria);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#filter(java.util.function.Predicate)
	 */
	@Override
	public List<XTEntity> filter(Predicate<XTEntity> predicate) {
		return getDecoratedContext().filter(predicate);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#filterAs(java.lang.Class, org.renbevan.core.element.filter.FilterCriteria)
	 */
	@Override
	public <T extends XTEntityDecoration> List<T> filterAs(Class<T> decorationClass, FilterCriteria filterCriteria) {
		return getDecoratedContext().filterAs(decorationClass, filterCriteria);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#filterAs(java.lang.Class, java.util.function.Predicate)
	 */
	@Override
	public <T extends XTEntityDecoration> List<T> filterAs(Class<T> decorationClass, Predicate<XTEntity> predicate) {
		return getDecoratedContext().filterAs(decorationClass, predicate);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#sort(java.util.Comparator)
	 */
	@Override
	public List<XTEntity> sort(Comparator<XTEntity> comparator) {
		return getDecoratedContext().sort(comparator);
	}

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#add(java.lang.String, org.renbevan.core.context.entity.XTEntity)
	 */
	@Override
	public XTContextDecoration add(String entityId, XTEntity entity) {
		getDecoratedContext().add(entityId, entity);
		return this;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#add(org.renbevan.core.context.entity.XTEntity)
	 */
	@Override
	public XTContextDecoration add(XTEntity entity) {
		getDecoratedContext().add(entity);
		return this;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#addAll(org.renbevan.core.context.entity.XTEntity[])
	 */
	@Override
	public XTContextDecoration addAll(XTEntity... entities) {
		getDecoratedContext().addAll(entities);
		return this;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#addAll(java.util.List)
	 */
	@Override
	public XTContextDecoration addAll(List<XTEntity> entities) {
		getDecoratedContext().addAll(entities);
		return this;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#remove(java.lang.String)
	 */
	@Override
	public XTContextDecoration remove(String entityId) {
		getDecoratedContext().remove(entityId);
		return this;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#remove(org.renbevan.core.context.entity.XTEntity)
	 */
	@Override
	public XTContextDecoration remove(XTEntity entity) {
		// Routed through this class's remove(String) instead of straight to the decorated context,
		// so a subclass that overrides remove(String) also sees removals by entity. The entity
		// must not be null.
		return remove(entity.getId());
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#remap(java.lang.String, boolean)
	 */
	@Override
	public XTContextDecoration remap(String newIdentifierProperty, boolean isStrict) {
		getDecoratedContext().remap(newIdentifierProperty, isStrict);
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#matches(java.lang.Object)
	 */
	@Override
	public boolean matches(Object comparedObject) {
		return getDecoratedContext().matches(comparedObject);
	}

	/*
	 * (non-Javadoc)
	 * @see org.renbevan.core.context.XTContext#calculateHash()
	 */
	@Override
	public String calculateHash() throws XTContextException {
		return getDecoratedContext().calculateHash();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hash and equality follow the decorated context, so a decoration and the context it wraps
		// give the same hash code.
		return getDecoratedContext().hashCode();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// obj is passed on unchanged and is not unwrapped when it is itself a decoration; the
		// decorated context's equals decides the result.
		return getDecoratedContext().equals(obj);
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Output is the decorated context's text, so nothing in it shows that a decoration is
		// present.
		return getDecoratedContext().toString();
	}	
}
