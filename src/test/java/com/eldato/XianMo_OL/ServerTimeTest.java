package com.eldato.XianMo_OL;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The server's time from the start: the role's login (206) gives it, and the daily reset's
 * reply (327) takes it again, so a phone clock that drifted is set right.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class ServerTimeTest {

	private GameHarness game;

	@Before
	public void setUp() throws Exception {
		game = new GameHarness().launch();
	}

	@After
	public void tearDown() {
		game.close();
	}

	private static boolean onServerTime() {
		return Math.abs(GameData.getServerTime() - System.currentTimeMillis()) < 5000;
	}

	@Test
	public void theDailyResetTakesTheServersTime() throws Exception {
		assertTrue(game.enterCity());
		assertTrue(game.server.received().contains(206));
		assertTrue("the role's login data gives the server's time", onServerTime());

		GameData.serverTimeOffset = -3600000L; // the phone's clock drifts an hour off the server's
		CityScene.getInstance().sendResetData();
		assertTrue("the reset's reply gives it again",
				game.framesUntil(() -> game.server.received().contains(327) && onServerTime(), 100));
	}
}
