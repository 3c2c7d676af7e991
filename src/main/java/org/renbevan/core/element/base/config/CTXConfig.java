package org.renbevan.core.element.base.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Crosstalk Annotation for Configurable fields of a <code>CTXElement</code>.
 * 
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface CTXConfig {

	/**
	 * Type.
	 * 
	 * @return <code>CTXConfigType</code> config type.
	 */
	public abstract CTXConfigType type() default CTXConfigType.EXTENDED;

	/**
	 * Group.
	 * 
	 * @return <code>String</code> group name.
	 */
	public abstract String group() default "unknown";

	/**
	 * Position.
	 * 
	 * @return <code>int</code> position within group.
	 */
	public abstract int position() default 0;

	/**
	 * Enabled status.
	 * 
	 * @return <code>boolean</code> <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public abstract boolean enabled() default true;
	
	/**
	 * Class name.
	 * 
	 * @return <code>String</code> class name.
	 */
	public abstract String className() default "default";

}
