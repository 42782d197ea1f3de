package com.eldato.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * A* search on a grid of step-sized cells inside a bounding box. Moves go to the four neighbours
 * (and the four diagonals when allowed); a move costs one plus the extra cost of its direction.
 * Cells inside any blocked box are closed.
 */
public final class PathFinder {

	/** Neighbour offsets: up, down, left, right, then the diagonals. */
	private static final int[][] DIRS = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 }, { -1, -1 }, { 1, -1 }, { -1, 1 }, { 1, 1 } };

	private PathFinder() {
	}

	/**
	 * The way from (startX, startY) to (targetX, targetY), as points {x, y} one step apart
	 * (the start left out), or null when the target can't be reached within maxNodes expanded
	 * cells.
	 *
	 * @param step       cell size in pixels (at least 1)
	 * @param dirCosts   extra cost per direction (up, down, left, right), or null
	 * @param blocked    boxes {x, y, w, h} that can't be entered, or null
	 * @param bounds     box {x, y, w, h} that the way stays in, or null for none
	 * @param diagonal   whether diagonal moves are allowed
	 * @param maxNodes   how many cells the search may expand
	 * @param exactEnd   whether the last point is the target itself rather than its cell
	 */
	public static short[][] search(int startX, int startY, int targetX, int targetY, int step, short[] dirCosts,
			short[][] blocked, short[] bounds, boolean diagonal, int maxNodes, boolean exactEnd) {
		if (step < 1) {
			step = 1;
		}
		boolean hasBounds = bounds != null && bounds.length >= 4;
		int bx = hasBounds ? bounds[0] : Math.min(startX, targetX) - 64 * step;
		int by = hasBounds ? bounds[1] : Math.min(startY, targetY) - 64 * step;
		int bw = hasBounds ? bounds[2] : Math.abs(targetX - startX) + 128 * step;
		int bh = hasBounds ? bounds[3] : Math.abs(targetY - startY) + 128 * step;
		if (startX < bx || startY < by || startX >= bx + bw || startY >= by + bh) {
			return null;
		}
		// The grid's nodes are the points that the start reaches in whole steps, inside the box.
		int sc = (startX - bx) / step;
		int sr = (startY - by) / step;
		int ox = startX - sc * step;
		int oy = startY - sr * step;
		int cols = Math.max(1, (bx + bw - 1 - ox) / step + 1);
		int rows = Math.max(1, (by + bh - 1 - oy) / step + 1);
		int tc = Math.round((targetX - ox) / (float) step);
		int tr = Math.round((targetY - oy) / (float) step);
		tc = Math.max(0, Math.min(cols - 1, tc));
		tr = Math.max(0, Math.min(rows - 1, tr));
		if (targetX < bx || targetY < by || targetX >= bx + bw || targetY >= by + bh
				|| isBlocked(ox + tc * step, oy + tr * step, step, blocked)) {
			return null;
		}
		int n = cols * rows;
		int[] g = new int[n];
		Arrays.fill(g, Integer.MAX_VALUE);
		int[] from = new int[n];
		Arrays.fill(from, -1);
		boolean[] closed = new boolean[n];
		int start = sr * cols + sc;
		int goal = tr * cols + tc;
		g[start] = 0;
		PriorityQueue<int[]> open = new PriorityQueue<int[]>(64, (a, b) -> a[0] != b[0] ? Integer.compare(a[0], b[0]) : Integer.compare(a[1], b[1]));
		open.add(new int[] { heuristic(sc, sr, tc, tr, diagonal), 0, start });
		int expanded = 0;
		int dirCount = diagonal ? 8 : 4;
		while (!open.isEmpty()) {
			int[] cur = open.poll();
			int cell = cur[2];
			if (closed[cell]) {
				continue;
			}
			if (cell == goal) {
				return buildPath(from, goal, start, cols, ox, oy, step, targetX, targetY, exactEnd);
			}
			closed[cell] = true;
			if (++expanded > maxNodes) {
				return null;
			}
			int c = cell % cols;
			int r = cell / cols;
			for (int d = 0; d < dirCount; d++) {
				int nc = c + DIRS[d][0];
				int nr = r + DIRS[d][1];
				if (!inside(nc, nr, cols, rows)) {
					continue;
				}
				int next = nr * cols + nc;
				if (closed[next] || isBlocked(ox + nc * step, oy + nr * step, step, blocked)) {
					continue;
				}
				int cost = 1;
				if (dirCosts != null) {
					if (DIRS[d][1] < 0 && dirCosts.length > 0) {
						cost += dirCosts[0];
					} else if (DIRS[d][1] > 0 && dirCosts.length > 1) {
						cost += dirCosts[1];
					}
					if (DIRS[d][0] < 0 && dirCosts.length > 2) {
						cost += dirCosts[2];
					} else if (DIRS[d][0] > 0 && dirCosts.length > 3) {
						cost += dirCosts[3];
					}
				}
				int ng = g[cell] + Math.max(1, cost);
				if (ng < g[next]) {
					g[next] = ng;
					from[next] = cell;
					open.add(new int[] { ng + heuristic(nc, nr, tc, tr, diagonal), -ng, next });
				}
			}
		}
		return null;
	}

	private static boolean inside(int c, int r, int cols, int rows) {
		return c >= 0 && r >= 0 && c < cols && r < rows;
	}

	private static int heuristic(int c, int r, int tc, int tr, boolean diagonal) {
		int dx = Math.abs(c - tc);
		int dy = Math.abs(r - tr);
		return diagonal ? Math.max(dx, dy) : dx + dy;
	}

	private static boolean isBlocked(int x, int y, int step, short[][] blocked) {
		if (blocked == null) {
			return false;
		}
		for (short[] b : blocked) {
			if (b != null && Collision.intersects(b, new short[] { (short) x, (short) y, (short) 1, (short) 1 })) {
				return true;
			}
		}
		return false;
	}

	private static short[][] buildPath(int[] from, int goal, int start, int cols, int ox, int oy, int step,
			int targetX, int targetY, boolean exactEnd) {
		ArrayList<short[]> pts = new ArrayList<short[]>();
		for (int cell = goal; cell != start && cell >= 0; cell = from[cell]) {
			pts.add(0, new short[] { (short) (ox + (cell % cols) * step), (short) (oy + (cell / cols) * step) });
		}
		if (exactEnd) {
			if (pts.isEmpty()) {
				pts.add(new short[] { (short) targetX, (short) targetY });
			} else {
				pts.set(pts.size() - 1, new short[] { (short) targetX, (short) targetY });
			}
		}
		return pts.toArray(new short[0][]);
	}
}
