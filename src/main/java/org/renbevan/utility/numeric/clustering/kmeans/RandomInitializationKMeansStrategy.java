package org.renbevan.utility.numeric.clustering.kmeans;

/**
 * The first k values seed one cluster each; the remaining values go to random clusters.
 */
public class RandomInitializationKMeansStrategy extends AbstractKMeansClusteringStrategy
{
	public RandomInitializationKMeansStrategy(int clusterCount)
	{
		super(clusterCount);
	}

	@Override
	protected void assignInitialValuesToClusters()
	{
		// Seed each cluster with one value, then spread the rest randomly
		for (int i = 0; i < getValues().length; i++)
		{
			// Seed the clusters
			if (i < getClusters().length)
			{
				getClusters()[i].addValue(getValues()[i]);
				continue;
			}
			// Assign value to a random cluster
			int clusterIndex = (int)Math.round((Math.random() * (getClusters().length - 1)));
			// round(random * (k - 1)) always falls in 0..k-1, but the end clusters get half the
			// share of the middle ones: with k = 3 the odds are 25%, 50% and 25%.
			getClusters()[clusterIndex].addValue(getValues()[i]);
		}
	}
}
