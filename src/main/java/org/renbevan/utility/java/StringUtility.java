/*
 * Returns true when the given string is null or has zero length.
 */
package org.renbevan.utility.java;

public class StringUtility {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
