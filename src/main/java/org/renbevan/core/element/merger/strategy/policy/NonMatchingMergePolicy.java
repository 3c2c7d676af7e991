/*
 * Four constants, one for each combination of two flags: progression allowed and regression
 * allowed. Each constant fixes its flags once in the constructor, and the two accessors read them.
 */
package org.renbevan.core.element.merger.strategy.policy;

public enum NonMatchingMergePolicy {
	DISALLOW_PROGRESSION_AND_REGRESSION(false, false),
	ALLOW_PROGRESSION_ONLY(true, false),
	ALLOW_REGRESSION_ONLY(false, true),
	ALLOW_PROGRESSION_AND_REGRESSION(true, true);
	
	private boolean allowsProgression;
	private boolean allowsRegression;
	
	private NonMatchingMergePolicy(boolean allowsProgression, boolean allowsRegression){
		this.allowsProgression = allowsProgression;
		this.allowsRegression = allowsRegression;
	}
	
	public boolean allowsProgression(){
		return allowsProgression;
	}
	
	public boolean allowsRegression(){
		return allowsRegression;
	}
}
