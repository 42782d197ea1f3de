package com.eldato.XianMo_OL;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The city jobs from the start: enter the city after login and role creation. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class CityJobTest {

	private GameHarness game;

	@Before
	public void setUp() throws Exception {
		game = new GameHarness().launch();
	}

	@After
	public void tearDown() {
		game.close();
	}

	@Test
	public void theNewRoleEntersTheCity() throws Exception {
		boolean in = game.enterCity();
		CityScene c = CityScene.getInstance();
		System.out.println("DIAG nav=" + (c == null ? "null" : c.Navigator + " step=" + c.loadStep + " stage=" + c.loadStage + " modal=" + c.isModal + " state=" + c.state + " ev=" + java.util.Arrays.toString(c.eventIds) + java.util.Arrays.toString(c.eventValues)) + " gl=" + GLGameView.currentState + " recv=" + game.server.received());
		assertTrue("the city loads and runs", in);
	}
}
