package org.renbevan.utility.numeric.clustering.kmeans;

import java.util.Arrays;
import java.util.logging.Logger;

import org.renbevan.utility.numeric.MathUtility;

public class SortedInitializationKMeansStrategy extends AbstractKMeansClusteringStrategy
{
	private static final Logger	logger	= Logger.getLogger(SortedInitializationKMeansStrategy.class.getName());

	public SortedInitializationKMeansStrategy(int clusterCount)
	{
		super(clusterCount);
	}

	@Override
	protected void assignInitialValuesToClusters()
	{
		logger.fine("Initializing clusters.");

		// Calculate the spacing of the cluster cut points
		double minValue = (Double)MathUtility.minValue(getValues());
		double maxValue = (Double)MathUtility.maxValue(getValues());

		double range = maxValue - minValue;
		double clusterSplit = range / getClusters().length;

		/* cut points are the last (exclusive) point of the cluster
		   use minValue for the first cutpoint value
		*/
		double currCutValue = Double.NaN,
			   prevCutValue = minValue;

		// Sort the list before adding values to clusters
		Double[] sortedValues = getValues().clone();
		// Sorting a copy leaves the order of the stored values unchanged.
		Arrays.sort(sortedValues);

		// Assign the sorted values lying between consecutive cut points to each cluster
		for (int i = 0; i < getClusters().length; i++)
		{
			// Cuts are measured from minValue; the last cluster takes every value that is left.
			currCutValue = (i == getClusters().length - 1) ? Double.POSITIVE_INFINITY : minValue + clusterSplit * (i+1);

			double currentValue;
			for (int j = 0; j < sortedValues.length; j++)
			{
				currentValue = sortedValues[j];
				// Values below the previous cut are skipped. Because the list is sorted, the first
				// value at or above the current cut ends this cluster.
				if (currentValue >= prevCutValue && currentValue < currCutValue)
					getClusters()[i].addValue(currentValue);
				else if (currentValue >= currCutValue)
				{
					//no more values in this cluster
					break;
				}
			}
			// The current cut becomes the next cluster's lower bound, whether or not a value
			// reached it.
			prevCutValue = currCutValue;
		}

	}
}
