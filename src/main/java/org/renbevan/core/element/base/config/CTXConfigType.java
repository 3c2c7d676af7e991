package org.renbevan.core.element.base.config;

/**
 * Type of a <code>CTXConfig</code> annotation.
 * 
 */
public enum CTXConfigType {

	/**
	 * Basic.
	 * 
	 * <p>
	 * Basic properties are at all times accessible to the user (e.g.
	 * configuration dialog can be immediately accessed and displayed).
	 */
	BASIC,

	/**
	 * Extended.
	 * 
	 * <p>
	 * Extended properties are generally accessible to the user (e.g. minimum
	 * user actions required to access them).
	 */
	EXTENDED,

	/**
	 * Miscellaneous.
	 * 
	 * <p>
	 * Miscellaneous properties are more difficult to access by the user (e.g.
	 * always hidden and requires advanced configuration dialog sequence to
	 * access).
	 */
	MISCELLANEOUS;

}
