package org.obrarix.util;

import java.util.Random;

/**
 * Game helpers.
 */
public final class GameUtil {
    private static final Random		random = new Random();

    private GameUtil() {
    }

    /**
     * @param min The lowest value
     * @param max The highest value
     * @return A random int in [min, max], both ends included
     */
    public static int getRandomInt(int min, int max) {
	// An empty or reversed range gives min rather than throwing.
	if(max <= min) {
	    return min;
	}
	// long avoids overflow: MIN_VALUE to MAX_VALUE spans 2^32 values, which no int holds, so that
	// case uses nextDouble.
	long range = (long) max - (long) min + 1;
	if(range <= Integer.MAX_VALUE) {
	    return min + random.nextInt((int) range);
	}
	return (int) (min + (long) (random.nextDouble() * range));
    }
}
