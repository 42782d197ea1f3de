package com.eldato.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's non-drawing rules: rectangles, path finding, the data files, sorting. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

	@Before
	public void setUp() {
		GameUtil.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void rectanglesOverlapOnlyWhenTheyShareAPixel() {
		assertTrue(Collision.intersects(0, 0, 10, 10, 9, 9, 5, 5));
		// touching edges share no pixel
		assertFalse(Collision.intersects(0, 0, 10, 10, 10, 0, 5, 5));
		assertFalse(Collision.intersects(0, 0, 10, 10, 0, 10, 5, 5));
		// a touch point is a 0 or 1 sized box: inside at the top left pixel, outside past the last one
		assertTrue(GameUtil.isPointInRect(0, 0, 0, 0, 0, 0, 10, 10));
		assertTrue(Collision.hitTest(0, 0, 10, 10, 9, 9, 1, 1));
		assertFalse(Collision.hitTest(0, 0, 10, 10, 10, 5, 1, 1));
		// a negative size is no rectangle
		assertFalse(Collision.intersects(0, 0, -5, 10, 0, 0, 10, 10));
		// boxes as arrays; a missing one hits nothing
		assertTrue(GameUtil.intersects(new short[] { 10, 10, 20, 20 }, new short[] { 15, 15, 0, 0 }));
		assertFalse(GameUtil.intersects(new short[] { 10, 10, 20, 20 }, null));
	}

	@Test
	public void pathGoesAroundABlockAndEndsOnTheTarget() {
		short[][] open = PathFinder.search(0, 0, 40, 0, 10, null, null, new short[] { 0, 0, 100, 100 }, false, 500, true);
		assertNotNull(open);
		assertEquals(4, open.length);
		assertArrayEquals(new short[] { 40, 0 }, open[3]);

		// a wall at x 20..29 from y 0 to 49 makes the way go below it
		short[][] wall = { { 20, 0, 10, 50 } };
		short[][] around = PathFinder.search(0, 0, 40, 0, 10, null, wall, new short[] { 0, 0, 100, 100 }, false, 500, true);
		assertNotNull(around);
		for (short[] p : around) {
			assertFalse("step into the wall at " + p[0] + "," + p[1], Collision.intersects(wall[0], new short[] { p[0], p[1], 1, 1 }));
		}
		for (int i = 1; i < around.length; i++) {
			assertEquals("one step at a time", 10, Math.abs(around[i][0] - around[i - 1][0]) + Math.abs(around[i][1] - around[i - 1][1]));
		}
		assertEquals(4 + 2 * 5, around.length);
		assertArrayEquals(new short[] { 40, 0 }, around[around.length - 1]);
	}

	@Test
	public void pathIsNullWhenTheTargetCantBeReached() {
		// the target is shut in
		short[][] box = { { 30, 0, 10, 100 } };
		assertNull(PathFinder.search(0, 0, 60, 50, 10, null, box, new short[] { 0, 0, 100, 100 }, true, 1000, true));
		// outside the bounds
		assertNull(PathFinder.search(0, 0, 150, 0, 10, null, null, new short[] { 0, 0, 100, 100 }, false, 1000, true));
		// too far for the nodes allowed
		assertNull(PathFinder.search(0, 0, 90, 90, 10, null, null, new short[] { 0, 0, 100, 100 }, false, 5, true));
	}

	@Test
	public void directionCostsSteerTheWay() {
		// going down costs more, so the way first goes right, then down
		short[][] p = PathFinder.search(0, 0, 20, 20, 10, new short[] { 0, 5, 0, 0 }, null, new short[] { 0, 0, 100, 100 }, false, 500, true);
		assertNotNull(p);
		assertEquals(4, p.length);
		assertArrayEquals(new short[] { 20, 20 }, p[3]);
	}

	@Test
	public void dataFilesGiveSectionsAndKeyLines() {
		String text = "logo:a.png,b.av\nlogoTime:300,500\nconf:\nbg=song.mp3\nconfEnd\nsubitem:\n9\tx\nend\n"
				+ "item:\n1\tsword\t10\n\n2\tlegend\t5\nend\n";
		assertArrayEquals(new String[] { "a.png", "b.av" }, GameUtil.getStringArray(text, "logo"));
		// a key is matched whole: "logo" is not "logoTime"
		assertArrayEquals(new short[] { 300, 500 }, GameUtil.getShortArray(text, "logoTime"));
		assertEquals("song.mp3", GameUtil.getString(GameUtil.getBlock(text, "conf:", "confEnd"), "bg"));
		// a section starts at its marker line (not inside "subitem:") and ends at a line that is "end"
		String[][] items = GameUtil.parseSection(text, "item:", "end", null, "\t");
		assertEquals(2, items.length);
		assertArrayEquals(new String[] { "2", "legend", "5" }, items[1]);
		assertNull(GameUtil.parseSection(text, "missing:", "end", null, "\t"));
		assertNull(GameUtil.getString(text, "none"));
		// an empty key names no line
		assertNull(GameUtil.getString(text, ""));
		assertEquals(0, GameUtil.parseInt(null));
		// a file that isn't there reads as null
		assertNull(GameUtil.readText("/data/no_such_file.txt"));
		GameUtil.writeFile("x:7".getBytes(), "/data/engine_test.txt");
		assertEquals(7, GameUtil.getInt(GameUtil.readText("/data/engine_test.txt"), "x"));
	}

	static final class Entry implements Rankable {
		final int level;

		Entry(int level) {
			this.level = level;
		}

		@Override
		public int currentLevel() {
			return level;
		}
	}

	@Test
	public void sortOrdersByTheKeyAnImplementerNames() {
		Entry a = new Entry(5);
		Entry b = new Entry(1);
		Entry c = new Entry(3);
		Object[] list = { a, null, b, c };
		GameUtil.sortArray(list, 0);
		assertArrayEquals(new Object[] { b, c, a, null }, list);
		GameUtil.sort(list, 1);
		assertArrayEquals(new Object[] { a, c, b, null }, list);
	}
}
