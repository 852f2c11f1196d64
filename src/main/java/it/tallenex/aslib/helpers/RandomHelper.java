/*
 * Wraps one lazily created Random, shared by every helper here, to give ints below a bound, floats
 * in a range and booleans.
 */
package it.tallenex.aslib.helpers;

import java.util.Random;

public class RandomHelper
{
	private static Random _randomGenerator;



	public static int generateRandomValue(int bound)
	{
		return getRandomGenerator().nextInt(bound);
	}

	public static float generateRandomValue(float min, float max)
	{
		// Scales nextFloat's [0,1) into [min,max): with min 2, max 5 and a draw of 0.5, the result
		// is 3.5.
		return min + (getRandomGenerator().nextFloat() * (max - min));	
	}

	public static boolean getRandomBoolean()
	{
		return getRandomGenerator().nextBoolean();
	}

	public static Random getRandomGenerator()
	{
		if(_randomGenerator == null)
			_randomGenerator = new Random();

		return _randomGenerator;
	}
}
