/*
 * Attaches a description to a field; runtime retention lets PropertyDescriptionRegistry read it
 * reflectively.
 */
package org.renbevan.utility.crosstalk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface XTDescription {
	String value();
}
