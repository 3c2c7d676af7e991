/*
 * Contract for objects exposing an id, a type with a multi-type check, and a settable name.
 */
package org.renbevan.core.context;

public interface Identifiable {

    String getId();
    String getType();
    boolean isType(String... checkedTypes);
    String getName();
    Identifiable setName(String newName);
}
