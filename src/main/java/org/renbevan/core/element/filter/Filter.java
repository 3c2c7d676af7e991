/*
 * Generic predicate: accepts reports whether a value passes.
 */
package org.renbevan.core.element.filter;

public interface Filter<T> {

    public boolean accepts(T obj);
}
