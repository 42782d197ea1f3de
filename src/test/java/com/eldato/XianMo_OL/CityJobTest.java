package com.eldato.XianMo_OL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.UI.SettingsPanel;
import com.eldato.UI.Widget;
import com.eldato.engine.GameUtil;

import org.junit.Rule;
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

	@Rule
	public final GameHarness game = GameHarness.inCity();

	/** Taps the middle of a widget that the screen drew at its place. */
	private void tapWidget(Object owner, String field) throws Exception {
		game.tap(GameHarness.<Widget>field(owner, field));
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

	/** Whether the NPC dialog shows and its first option names text. */
	private static boolean dialogOffers(String text) {
		com.eldato.UI.NpcDialog dialog = com.eldato.UI.NpcDialog.getInstance();
		return dialog != null && dialog.isVisible() && dialog.options != null && dialog.options[0].text.contains(text);
	}

	/** Taps option i of the open NPC dialog and lets the dialog take it. */
	private void tapOption(int i) throws Exception {
		game.tap(com.eldato.UI.NpcDialog.getInstance().options[i]);
		game.frames(2);
	}

	/** Walks up to the village head (npc 1 of data/npc.txt, at 520,320 of the map) until his dialog offers task 1001. */
	private void talkToTheVillageHead() throws Exception {
		CityScene city = CityScene.getInstance();
		AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];
		int startX = self.x;
		game.tap(520 - city.scrollX, 320 - city.scrollY);
		assertTrue("the NPC's dialog opens", game.framesUntil(() -> dialogOffers("初入仙魔"), 200));
		assertTrue("the player walked up to the NPC", self.x > startX);
		game.frames(2);
	}

	@SuppressWarnings("unchecked")
	private java.util.Map<Integer, int[]> serverTasks() {
		return (java.util.Map<Integer, int[]>) game.serverRole().data.get("city.tasks");
	}

	@Test
	public void theNpcGivesATaskAndTakesItBack() throws Exception {
		// the herb garden opened for the new role on entering: it waits, and keeps the city from
		// walking to a task's goal, until the player unfolds the menu where its icon slides in
		com.eldato.UI.PowerPanel menu = com.eldato.UI.PowerPanel.getCurrent();
		tapWidget(menu, "foldedMenu");
		assertTrue("the menu unfolds", game.framesUntil(() -> menu.menuMode == 2, 60));
		assertTrue("the new function has shown", game.framesUntil(() -> CityScene.getInstance().bgAnim == null
				|| !CityScene.getInstance().bgAnim.animating, 100));
		talkToTheVillageHead();
		assertTrue("task 1002 waits for 1001", Task.taskManager.findById(1002) == null);
		// task 1001 (data/task.txt): two lines of talk, its details, then accept
		for (int step = 0; step < 4; step++)
			tapOption(0);
		assertTrue("the server takes the task", game.framesUntil(() -> serverTasks().containsKey(1001), 50));
		// it asks for a medicine that a new role holds, so it is done at once and handed in to the same NPC
		assertTrue("the dialog offers to hand it in", game.framesUntil(() -> dialogOffers("已完成"), 100));
		tapOption(0);
		tapOption(0);
		assertTrue("the server has it finished", game.framesUntil(() -> game.serverRole().data.get("city.finished") != null
				&& ((java.util.List<?>) game.serverRole().data.get("city.finished")).contains(1001), 50));
		assertTrue("the next task opens", game.framesUntil(() -> GameUtil.contains(Task.taskManager.getFinishedIds(), 1001)
				&& Task.taskManager.findById(1002) != null, 50));
		// the task's exp lifts the role to level 2, whose notice (data/alert.txt) reaches the private messages
		assertEquals(2, GameData.getInstance().teamRoles[GameData.selfIndex].getLevel());
		assertTrue("the level notice is among the private messages", game.framesUntil(() -> privateMessage("等级提升") != null, 50));
		assertEquals("恭喜你达到2级，更多玩法将陆续开启。", privateMessage("等级提升").note);
	}

	/** The notice of that title among the private messages, once it has come. */
	private static Message2 privateMessage(String title) {
		java.util.Vector<?> notices = MessageManager2.getInstance().getList(1);
		for (int i = 0; notices != null && i < notices.size(); i++) {
			Message2 m = (Message2) notices.elementAt(i);
			if (title.equals(m.title) && m.priority == MessageManager2.TYPE_PRIVATE)
				return m;
		}
		return null;
	}

	@Test
	public void aTaskTheServerAlreadyHoldsIsRefusedAndStaysOnOffer() throws Exception {
		talkToTheVillageHead();
		// taken meanwhile on another device
		serverTasks().put(1001, new int[0]);
		for (int step = 0; step < 4; step++)
			tapOption(0);
		assertTrue("the refusal shows", game.framesUntil(() -> com.eldato.UI.UiRoot.getInstance().getTopDialog() instanceof com.eldato.UI.MessageBox, 50));
		assertEquals(null, CityScene.getInstance().acceptedTask);
		assertEquals("still to be taken here", 1, Task.taskManager.findById(1001).getState());

		// the refusal closes the dialog; settings → 更换服务器 leads back to the login screen, which asks for the server list
		game.pressOk();
		assertTrue(game.framesUntil(() -> com.eldato.UI.NpcDialog.getInstance() == null, 10));
		int lists = java.util.Collections.frequency(game.server.received(), 203);
		game.tapFunction(44);
		tapWidget(SettingsPanel.getInstance(), "changeServerButton");
		assertTrue("the server list is asked for", game.framesUntil(() -> java.util.Collections.frequency(game.server.received(), 203) > lists, 300));
	}

	@Test
	public void theMenuButtonsOpenTheSettings() throws Exception {
		game.tapFunction(44);
		assertTrue("the settings open", game.framesUntil(() -> SettingsPanel.getInstance() != null && CityScene.getInstance().state == 44, 10));
		assertEquals("the menu folds again", 1, com.eldato.UI.PowerPanel.getCurrent().menuMode);
		// closed by its own button, the city takes taps again: the bag opens
		tapWidget(SettingsPanel.getInstance(), "closeButton");
		game.tapFunction(2);
		assertTrue("the bag opens", game.framesUntil(() -> com.eldato.UI.BagUI.getInstance() != null && com.eldato.UI.BagUI.getInstance().isVisible(), 30));
	}

	@Test
	public void aFunctionAboveTheRolesLevelStaysOffTheMenu() throws Exception {
		com.eldato.UI.PowerPanel menu = com.eldato.UI.PowerPanel.getCurrent();
		// the arena opens at level 10 (data/function.txt); the new role is level 1
		com.eldato.UI.FunctionItem arena = menu.findFunction(19);
		assertFalse(arena.unlocked);
		assertArrayEquals(new int[][] { { 1, 10 } }, menu.getFunctionRects(19));
		assertFalse(java.util.Arrays.asList(CityScene.getInstance().anims5).contains(arena));
		assertTrue(java.util.Arrays.asList(CityScene.getInstance().anims5).contains(menu.findFunction(38)));
	}

	@Test
	public void theBigMapTakesThePlayerToACityOfAnotherRegion() throws Exception {
		CityScene city = CityScene.getInstance();
		game.tapFunction(38);
		// two regions (data/world.txt): the world choice shows, one card each
		assertTrue("the world choice shows", game.framesUntil(() -> city.titleView != null && city.titleView.getItem(1) != null, 10));
		game.frames(1);
		// its close gives the city back: the list goes, the menu unfolds, and 地图 opens it again
		tapWidget(city, "titleAction");
		assertTrue("the list closes", game.framesUntil(() -> !CityScene.hasWipeList && city.titleView == null, 10));
		game.tapFunction(38);
		assertTrue("the world choice shows again", game.framesUntil(() -> city.titleView != null && city.titleView.getItem(1) != null, 10));
		game.frames(1);
		tapWidget(city.titleView.getItem(1), "button");
		assertTrue("the big map of the other region loads", game.framesUntil(() -> city.state == 38 && city.overlay != null, 100));
		// its one city, 青云镇 (2), stands in the middle of the map
		game.tap(400, 240);
		assertTrue("the player arrives", game.framesUntil(() -> GameHarness.sceneIdle() && city.cityData.getId() == 2, 300));
		assertEquals(2, game.serverRole().getInt("city.cityId", 1));
	}

	/** Where the weather's particles are now. */
	private static short[] weather(CityScene city) throws Exception {
		return ((short[]) GameHarness.field(city.battleData, "particles")).clone();
	}

	@Test
	public void theWeatherBoxStopsTheCitysWeather() throws Exception {
		CityScene city = CityScene.getInstance();
		// data/gameset.txt gives each city a weather: wind or rain, drawn each frame
		assertTrue("the city has its weather", city.battleData != null && CityScene.isMusicOn);
		short[] before = weather(city);
		game.frames(2);
		assertFalse("it blows", java.util.Arrays.equals(before, weather(city)));
		game.tapFunction(44);
		tapWidget(SettingsPanel.getInstance(), "weatherCheckBox");
		game.frames(1);
		assertFalse(CityScene.isMusicOn);
		tapWidget(SettingsPanel.getInstance(), "closeButton");
		assertTrue(game.framesUntil(() -> SettingsPanel.getInstance() == null, 10));
		before = weather(city);
		game.frames(2);
		assertArrayEquals("it stands still, undrawn", before, weather(city));
	}

	@Test
	public void turningOffSystemMessagesIsKeptByTheServer() throws Exception {
		assertTrue("system messages are received at first", CityScene.isPaused);
		game.tapFunction(44);
		tapWidget(SettingsPanel.getInstance(), "systemMsgCheckBox");
		assertTrue(game.framesUntil(() -> !CityScene.isPaused, 100));
		assertEquals(0, game.serverRole().getInt("city.systemMessages", -1));
	}
}
