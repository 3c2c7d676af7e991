/*
 * Passes every clustering call to a strategy that can be replaced, and reads back the clusters
 * that strategy kept from its last run.
 */
package org.renbevan.utility.numeric.clustering;

public class ClusteringAlgorithm
{
	private ClusteringStrategy strategy;
	
	public ClusteringAlgorithm(ClusteringStrategy strategy)
	{
		setStrategy(strategy);
	}
	
	public void setStrategy(ClusteringStrategy strategy)
	{
		this.strategy = strategy;
	}
	
	public ClusteringStrategy getStrategy() { return strategy; }
	
	public int getClusterCount(Double[] values)
	{
		return getStrategy().getClusterCount(values);
	}
	
	public Cluster[] clusterValues(Double[] values)
	{
		return getStrategy().clusterValues(values);
	}
	
	public Cluster[] getClusters()
	{
		return getStrategy().getClusters();
	}
}
