/*
 * A growable list of doubles with population statistics used by the clustering code; every
 * statistic returns 0 for an empty cluster.
 */
package org.renbevan.utility.numeric.clustering;

import java.util.ArrayList;
import java.util.List;

import org.renbevan.utility.numeric.MathUtility;

public class Cluster 
{
	private List<Double> clusterValues = new ArrayList<>();
	
	public List<Double> getValues() { return clusterValues;	}

	public Double[] getValuesAsArray()
	{
		return getValues().toArray(new Double[size()]);
	}
	
	public void addValue(double value)
	{
		clusterValues.add(value);
	}
	
	public void removeValue(double value)
	{
		// The double is boxed, so this calls remove(Object) and drops the first equal element
		// rather than removing by index.
		clusterValues.remove(value);
	}
	
	public int size()
	{
		return getValues().size();
	}
	
	public double sum()
	{
		if (size() == 0) return 0;
		double sum = 0;
		for(double value : getValues())
			sum += value;
		return sum;
	}
	
	public double mean()
	{
		if (size() == 0) return 0;
		return sum() / size();
	}
	
	/**
	 * Divides by n, not n - 1: values 1 and 3 give mean 2 and variance (1 + 1) / 2 = 1.
	 */
	public double variance()
	{
		if (size() == 0) return 0;
		double vSum = 0;
		double mean = mean();
		for(double value : getValues())
			vSum += Math.pow(mean - value, 2.0);
		return vSum / size();
	}
	
	public double standardDeviation()
	{
		return Math.sqrt(variance());
	}
	
	/**
	 * The sum of squared deviations, i.e. variance times size: 1 and 3 give 2. Empty clusters give
	 * 0.
	 */
	public double overallDistance()
	{
		double overallDistance = 0;
		double mean = mean();
		for(double value : getValues())
			overallDistance += Math.pow(value - mean, 2.0);
		return overallDistance;
	}
	
	public double minValue()
	{
		return (Double)MathUtility.minValue(getValuesAsArray());
	}
	
	public double maxValue()
	{
		return (Double)MathUtility.maxValue(getValuesAsArray());
	}
	
	/**
	 * Checks only the min to max range: a cluster holding 1 and 5 contains 3. An empty cluster has
	 * min Double.MAX_VALUE and max -Double.MAX_VALUE, so it contains nothing.
	 */
	public boolean contains(double value)
	{
		return (value >= minValue() && value <= maxValue());
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Cluster [").append(size()).append(" (").append(mean()).append(", ").append(variance()).append(")").append("]");
		return sb.toString();
	}
}
