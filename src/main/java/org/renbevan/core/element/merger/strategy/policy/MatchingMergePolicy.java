/*
 * Four plain constants with no fields or behaviour of their own.
 */
package org.renbevan.core.element.merger.strategy.policy;

public enum MatchingMergePolicy {
	KEEP,
	OVERWRITE,
	MERGE,
	CLEAR
}
