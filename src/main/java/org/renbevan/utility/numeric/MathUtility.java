/*
 * Finds the smallest or largest of an array of numbers, comparing them as doubles and returning a
 * Double.
 */
package org.renbevan.utility.numeric;

public class MathUtility
{
	public static Number minValue(Number[] values)
	{
		Number minValue = Double.MAX_VALUE;
		for (Number value : values)
			minValue = Math.min(minValue.doubleValue(), value.doubleValue());
		return minValue;
	}

	public static Number maxValue(Number[] values)
	{
		// For an empty array the start values come back unchanged: Double.MAX_VALUE from minValue
		// and -Double.MAX_VALUE from maxValue.
		Number maxValue = -Double.MAX_VALUE;
		for (Number value : values)
			maxValue = Math.max(maxValue.doubleValue(), value.doubleValue());
		return maxValue;
	}

}
