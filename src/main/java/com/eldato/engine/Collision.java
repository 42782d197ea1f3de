package com.eldato.engine;

/**
 * Rectangle tests. A rectangle is (x, y, width, height); a box array is {x, y, width, height}.
 * Touching edges do not overlap.
 */
public final class Collision {

	private Collision() {
	}

	/**
	 * Whether the rectangles (x1, y1, w1, h1) and (x2, y2, w2, h2) share at least one pixel. A
	 * side of 0 is one pixel (a point); a negative side is no rectangle.
	 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (w1 < 0 || h1 < 0 || w2 < 0 || h2 < 0) {
			return false;
		}
		w1 = Math.max(1, w1);
		h1 = Math.max(1, h1);
		w2 = Math.max(1, w2);
		h2 = Math.max(1, h2);
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static boolean hitTest(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return intersects(x1, y1, w1, h1, x2, y2, w2, h2);
	}

	/** Whether the boxes {x, y, w, h} overlap (false when either is missing or short). */
	public static boolean intersects(short[] a, short[] b) {
		if (a == null || b == null || a.length < 4 || b.length < 4) {
			return false;
		}
		return intersects(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
	}

}
