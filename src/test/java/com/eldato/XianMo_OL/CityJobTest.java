package com.eldato.XianMo_OL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.UI.SettingsPanel;
import com.eldato.UI.Widget;
import com.eldato.server.Role;
import com.eldato.server.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The city jobs from the start: the new role enters its city, walks up to an NPC whose dialog
 * opens, and turns a settings toggle whose choice the program and the server keep.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class CityJobTest {

	private GameHarness game;

	@Before
	public void setUp() throws Exception {
		game = new GameHarness().launch();
		assertTrue("the city loads and runs", game.enterCity());
	}

	@After
	public void tearDown() {
		game.close();
	}

	private Role serverRole() {
		for (Session s : game.server.sessions.values())
			if (s.role != null)
				return s.role;
		return null;
	}

	/** Taps the middle of a widget that the screen drew at its place. */
	private void tapWidget(Object owner, String field) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		Widget w = (Widget) f.get(owner);
		game.tap(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
	}

	@Test
	public void theNewRoleEntersItsCity() throws Exception {
		CityScene city = CityScene.getInstance();
		assertEquals(GLGameView.gameState, GLGameView.currentState);
		assertEquals(GameData.getInstance().teamRoles[GameData.selfIndex].getCityId(), city.cityData.getId());
		assertTrue("the city asks for the players around", game.server.received().contains(324));
		game.frames(2);
		assertTrue("the city draws", game.gl.drawCalls > 0);
	}

	@Test
	public void walkingToTheNpcOpensItsDialog() throws Exception {
		CityScene city = CityScene.getInstance();
		AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];
		int startX = self.x;
		// The city's NPC (data/npc.txt) stands at 520,320 of the map.
		game.tap(520 - city.scrollX, 320 - city.scrollY);
		assertTrue("the NPC's dialog opens", game.framesUntil(() -> com.eldato.UI.NpcDialog.getInstance() != null, 200));
		assertTrue("the player walked up to the NPC", self.x > startX);
	}

	@Test
	public void turningOffSystemMessagesIsKeptByTheServer() throws Exception {
		assertTrue("system messages are received at first", CityScene.isPaused);
		assertTrue(CityScene.getInstance().openUI(44, 0, 0));
		game.frames(2);
		tapWidget(SettingsPanel.getInstance(), "systemMsgCheckBox");
		assertTrue(game.framesUntil(() -> !CityScene.isPaused, 100));
		assertEquals(0, serverRole().getInt("city.systemMessages", -1));
	}
}
