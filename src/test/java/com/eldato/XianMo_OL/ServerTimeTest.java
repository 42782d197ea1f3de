package com.eldato.XianMo_OL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The server's time from the start: the role's login (206) gives it with the time of the daily
 * reset, whose countdown asks for the reset (327); its reply takes the server's time again, so a
 * phone clock that drifted is set right. Back from the background the game asks the time (105).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class ServerTimeTest {

	@Rule
	public final GameHarness game = GameHarness.inCity();

	private static boolean onServerTime() {
		return Math.abs(GameData.getServerTime() - System.currentTimeMillis()) < 5000;
	}

	@Test
	public void theDailyResetTakesTheServersTime() throws Exception {
		assertTrue(game.server.received().contains(206));
		assertTrue("the role's login data gives the server's time", onServerTime());
		long resetDate = GameData.getInstance().resetDate;
		assertTrue("and the time of the daily reset", resetDate > GameData.getServerTime());

		// the phone's clock runs a minute past the reset time: the countdown asks for the reset
		GameData.serverTimeOffset = System.currentTimeMillis() - resetDate - 60000L;
		assertTrue("the reset's reply gives the server's time again",
				game.framesUntil(() -> game.server.received().contains(327) && onServerTime(), 100));
		game.frames(2);
		assertEquals("the server's day has not turned", resetDate, GameData.getInstance().resetDate);
		assertFalse("the countdown waits for the reset time again", GameData.getInstance().resetTimer.isFinished());
		assertEquals(1, game.server.received().stream().filter(p -> p == 327).count());
	}

	@Test
	public void aTurnedDayResetsTheDailyCountsAndTheNextResetIsADayLater() throws Exception {
		long resetDate = GameData.getInstance().resetDate;
		GameData.getInstance().summonFreeLeft = 0;
		game.serverRole().put("core.resetDay", System.currentTimeMillis() / 86400000L - 1); // the server's day turned
		GameData.serverTimeOffset = System.currentTimeMillis() - resetDate - 1000L; // and the reset time came
		assertTrue(game.framesUntil(() -> game.server.received().contains(327), 100));
		assertTrue("the daily counts start again",
				game.framesUntil(() -> GameData.getInstance().summonFreeLeft == 2, 100));
		assertEquals(resetDate + 86400000L, GameData.getInstance().resetDate);
	}

	@Test
	public void backFromTheBackgroundTheGameTakesTheServersTime() throws Exception {
		GameData.serverTimeOffset = -3600000L; // the phone's clock was moved an hour meanwhile
		game.activity.pause().resume();
		assertTrue(game.framesUntil(() -> game.server.received().contains(105) && onServerTime(), 100));
	}
}
