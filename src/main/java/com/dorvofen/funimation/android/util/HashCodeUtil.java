/*
 * Combines float fields into a hash code, one call per field.
 */
package com.dorvofen.funimation.android.util;

/**
 * Builds hash codes field by field: start from a seed and hash each field into the result.
 */
public final class HashCodeUtil {
	private static final int ODD_PRIME = 37;

	public static int hash(int seed, float value) {
		// floatToIntBits makes equal floats hash alike, e.g. hash(1, 0f) is 37.
		return ODD_PRIME * seed + Float.floatToIntBits(value);
	}
}
