package org.renbevan.utility.common;

import java.util.UUID;

public class IdentifierUtility {

	/**
	 * Each call yields a new, unique identifier, used as the id of a new processing element.
	 */
	public static String generateRandomIdentifier() {
		return UUID.randomUUID().toString();
	}
}
