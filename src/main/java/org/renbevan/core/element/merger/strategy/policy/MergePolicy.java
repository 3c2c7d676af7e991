/*
 * Holds one matching choice and one non-matching choice in a mutable pair. The constructor sets
 * both through the setters, so any later logic added to the setters also applies at construction.
 */
package org.renbevan.core.element.merger.strategy.policy;

public class MergePolicy {

	private MatchingMergePolicy matchingPolicy;
	private NonMatchingMergePolicy nonMatchingPolicy;
	
	public MergePolicy(MatchingMergePolicy matchingPolicy, NonMatchingMergePolicy nonMatchingPolicy){
		setMatchingMergePolicy(matchingPolicy);
		setNonMatchingMergePolicy(nonMatchingPolicy);
	}
	
	/**
	 * The default pairs MERGE with ALLOW_PROGRESSION_ONLY, whose flags allow progression but not
	 * regression.
	 */
	public static MergePolicy createDefaultPolicy(){
		return new MergePolicy(MatchingMergePolicy.MERGE, NonMatchingMergePolicy.ALLOW_PROGRESSION_ONLY);
	}
	
	public MatchingMergePolicy getMatchingMergePolicy() {
		return matchingPolicy;
	}
	
	public void setMatchingMergePolicy(MatchingMergePolicy matchingPolicy) {
		this.matchingPolicy = matchingPolicy;
	}
	
	public NonMatchingMergePolicy getNonMatchingMergePolicy() {
		return nonMatchingPolicy;
	}
	
	public void setNonMatchingMergePolicy(NonMatchingMergePolicy nonMatchingPolicy) {
		this.nonMatchingPolicy = nonMatchingPolicy;
	}
	
	@Override
	public boolean equals(Object obj){
		if(this == obj){
			return true;
		}
		else if(obj == null || !getClass().equals(obj.getClass())){
			return false;
		}
		else{
			MergePolicy other = (MergePolicy) obj;
			// equals is called on this instance's fields, so both must be non-null here. Null
			// fields on the other instance simply compare unequal.
			return getMatchingMergePolicy().equals(other.getMatchingMergePolicy()) && getNonMatchingMergePolicy().equals(other.getNonMatchingMergePolicy());
		}
	}
}
