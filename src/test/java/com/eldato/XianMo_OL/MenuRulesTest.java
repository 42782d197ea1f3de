/*
 * Drives the city's menu, HUD and entry popups through the GameHarness rule, which launches the
 * game, signs in and steps frames, then reads the live UI objects. Each test runs in a fresh
 * sandbox from GameTestRunner, so statics such as the current PowerPanel, GiftMenu or CityScene
 * begin unset. One test writes an alert table before signing in and checks the welcome message and
 * gift popup. The other opens a second function while one icon still animates, and follows the
 * sliding icons frame by frame.
 */
package com.eldato.XianMo_OL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.UI.FunctionItem;
import com.eldato.UI.GiftMenu;
import com.eldato.UI.PowerPanel;
import com.eldato.UI.UiRoot;
import com.eldato.UI.Widget;
import com.eldato.engine.GameUtil;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The city's menu and HUD: a function opened while another still waits to come in, the right
 * column's icons while a new one slides in, and the gift popup and the alert table's notices on
 * entering the city.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class MenuRulesTest {

	@Rule
	public final GameHarness game;

	public MenuRulesTest() throws Exception {
		game = new GameHarness();
	}

	@Test
	public void theGiftPopupShowsOnEnteringTheCityUntilItIsClosed() throws Exception {
		game.launch();
		// a resource pack left an alert table whose first row names no function for its notice's button
		String alerts = "alert:\n7\t初入江湖\t欢迎来到主城。\t1,1\n8\t九级\t九级了。\t1,9\t5\nend\n";
		// The table is written under the game's root path before signing in, so the alerts read on
		// entering the city come from it.
		assertTrue(GameUtil.writeFile(alerts.getBytes(StandardCharsets.UTF_8), GameUtil.getRootPath() + "/data/alert.txt"));
		com.eldato.UI.LoginSteps.signInAndCreateRole(game, "青云");
		// framesUntil steps at most 600 frames and returns false if the scene never goes idle,
		// which fails the test.
		assertTrue(game.framesUntil(GameHarness::sceneIdle, 600));
		Message2 welcome = null;
		// Each entry in list 1 is cast to Message2, and if several carry the title the last one is
		// kept.
		for (Object m : MessageManager2.getInstance().getList(1))
			if ("初入江湖".equals(((Message2) m).title))
				welcome = (Message2) m;
		assertNotNull("the level-1 alert reached the private messages", welcome);
		assertEquals("its button opens no function, not the next row's", 0, welcome.numModule);
		GiftMenu gifts = GiftMenu.getCurrentInstance();
		// The null check comes first, so a missing popup fails the assertion instead of throwing.
		assertTrue("the popup is on the screen", gifts != null && gifts.isVisible() && UiRoot.getInstance().getWindows().contains(gifts));
		game.closeGiftPopup();
		assertFalse(UiRoot.getInstance().getWindows().contains(gifts));
	}

	@Test
	public void aFunctionOpenedWhileTheHerbGardenWaitsSlidesInOnTheRightColumnBelowTheOthers() throws Exception {
		assertTrue(game.launch().enterCity());
		PowerPanel menu = PowerPanel.getCurrent();
		// Ids 32 and 19 are the herb garden and the arena, as the assertion messages name them.
		FunctionItem garden = menu.findFunction(32);
		FunctionItem arena = menu.findFunction(19);
		assertTrue("the herb garden waits to come in", garden.animating);
		// the role reaches the arena's level: the city's open check opens it
		GameData.getInstance().teamRoles[GameData.selfIndex].setLevel(10);
		CityScene.getInstance().checkOpenFunctions();
		// field reads the private foldedMenu widget by reflection, so the tap lands on the real
		// folded button.
		game.tap(GameHarness.<Widget>field(menu, "foldedMenu"));
		// menuMode 2 with zero scroll velocity and step is taken as fully unfolded and still, and
		// this must happen within 60 frames.
		assertTrue("the menu unfolds", game.framesUntil(() -> menu.menuMode == 2 && menu.scrollVelocity == 0 && menu.scrollStep == 0, 60));
		String offScreen = null;
		// The loop runs at most 200 frames and stops once the arena is no longer animating or
		// fading in and no background animation remains. On each frame, every item in anims5 that
		// has stopped animating is checked, and one whose icon top is above 0 or whose bottom is
		// past HEIGHT is recorded; only the last such item is kept.
		for (int i = 0; i < 200 && (arena.animating || arena.fadingIn || CityScene.getInstance().bgAnim != null); i++) {
			game.frames(1);
			for (FunctionItem f : CityScene.getInstance().anims5) {
				Widget w = GameHarness.field(f, "mainWidget");
				if (!f.animating && (w.getY() < 0 || w.getY() + w.getHeight() > GameHarness.HEIGHT))
					offScreen = f.id + " at " + w.getY();
			}
		}
		assertTrue("the arena has come in and its opening ended", !arena.animating && CityScene.getInstance().bgAnim == null);
		assertTrue("the sliding icons stayed on the screen (" + offScreen + ")", offScreen == null);
		Widget arenaIcon = GameHarness.field(arena, "mainWidget");
		Widget gardenIcon = GameHarness.field(garden, "mainWidget");
		game.frames(1);
		// Equal x means one column, and the larger y puts the arena lower on the screen.
		assertTrue("both stand in the right column, the arena below (" + arenaIcon.getX() + "," + arenaIcon.getY() + " " + gardenIcon.getX() + "," + gardenIcon.getY() + ")", arenaIcon.getX() == gardenIcon.getX() && arenaIcon.getY() > gardenIcon.getY());
	}
}
