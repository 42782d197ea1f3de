package com.eldato.engine;

/**
 * Fixed-point arithmetic with 16 fraction bits: toFixed(1) is 65536. Angles are fixed-point
 * radians.
 */
public final class MathUtils {

	public static final int SHIFT = 16;
	public static final long ONE = 1L << SHIFT;

	private MathUtils() {
	}

	public static long toFixed(int v) {
		return (long) v << SHIFT;
	}

	/** The nearest whole number of a fixed-point value. */
	public static int fromFixed(long v) {
		return (int) ((v + (v >= 0 ? ONE / 2 : -ONE / 2)) / ONE);
	}

	public static long multiply(long a, long b) {
		return (a * b) >> SHIFT;
	}

	public static long divide(long a, long b) {
		if (b == 0) {
			return a >= 0 ? Long.MAX_VALUE : Long.MIN_VALUE;
		}
		return (a << SHIFT) / b;
	}

	/** The square root of a fixed-point value (0 for negatives). */
	public static long sqrt(long v) {
		if (v <= 0) {
			return 0;
		}
		return Math.round(Math.sqrt((double) v / ONE) * ONE);
	}

	public static long sin(long radians) {
		return Math.round(Math.sin((double) radians / ONE) * ONE);
	}

	public static long cos(long radians) {
		return Math.round(Math.cos((double) radians / ONE) * ONE);
	}

	public static long degreesToRadians(long degrees) {
		return Math.round(Math.toRadians((double) degrees / ONE) * ONE);
	}
}
