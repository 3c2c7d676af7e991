/*
 * The contract a clustering strategy fulfils: how many clusters, how to partition values, and the
 * last partition made.
 */
package org.renbevan.utility.numeric.clustering;

public interface ClusteringStrategy 
{
	public int getClusterCount(Double[] values);
	
	public Cluster[] clusterValues(Double[] values);
	
	public Cluster[] getClusters();
	
}
