/*
 * Launches the game through GameHarness and checks how it starts, frame by frame. The login view
 * is current at once, in state 0. Drawing happens within two frames, and the state reaches the
 * cover within 200 frames. Request 104 then reaches the test server within 100 more frames.
 */
package com.eldato.XianMo_OL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.UI.LoginView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The start: MainActivity shows the logo, then the login screen, whose first request reaches the server. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class StartTest {

	/**
	 * Created in setUp and closed in tearDown, so each test starts from a newly launched game and
	 * its own server record.
	 */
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
	public void logoThenLoginScreen() throws Exception {
		assertTrue(MainView.getInstance().currentView instanceof LoginView);
		assertEquals(0, LoginView.screenState);
		game.frames(2);
		assertTrue("the logo draws", game.gl.drawCalls > 0);
		assertTrue("the logo gives way to the login cover",
				game.framesUntil(() -> LoginView.screenState == LoginView.stateCover, 200));
		assertTrue("the cover's user-open request reaches the server",
				game.framesUntil(() -> game.server.received().contains(104), 100));
	}
}
