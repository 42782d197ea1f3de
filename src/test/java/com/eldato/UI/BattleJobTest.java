package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Role;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The battle jobs from the start: enter a copy, touch its monsters wave by wave, each fight is played
 * to its end with the result the server settled, and the cleared copy shows its result window; a
 * wave lost is not counted.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class BattleJobTest {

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
    public void aCopyIsFoughtWaveByWaveToItsResultWindow() throws Exception {
        assertTrue("the city loads and runs", game.enterCity());
        CityScene scene = CityScene.getInstance();
        // the copy list's first row, copy 101, entered
        CopyMap copy = enterCopy(0);
        assertTrue("the copy starts loading", game.framesUntil(() -> !GameHarness.sceneIdle(), 100));
        assertTrue("the copy is loaded", game.framesUntil(GameHarness::sceneIdle, 300));
        // the wave's monster stands at 400,300, the view's left edge at the map's
        game.tap(400, 300);
        assertTrue("touching the monster asks for its wave", game.framesUntil(() -> game.server.received().contains(803), 300));
        assertTrue("the fight is played round by round",
                game.framesUntil(() -> scene.battle != null && scene.battle.round >= 1, 300));
        // the copy's first bandit falls in a round or two; the scene goes back to the copy
        assertTrue("the fight ends and the copy is back", game.framesUntil(GameHarness::sceneIdle, 600));
        Role role = game.serverRole();
        assertEquals("the server settled the wave as won", 1, role.getInt("battle.wave", 0));
        assertEquals("the client keeps the won wave", 1, copy.getWinCount());
        assertEquals(0, copy.getStatus());
        // the second wave, the bandits' chief at 600,300, is the copy's last
        game.tap(600, 300);
        assertTrue(game.framesUntil(() -> count(game.server.received(), 803) == 2, 300));
        assertTrue("the last fight ends", game.framesUntil(GameHarness::sceneIdle, 900));
        assertEquals("winning the last wave clears the copy", 2, copy.getStatus());
        // a copy with no end event drops its chest; once it has opened, the result window shows
        assertTrue("the copy's result window opens", game.framesUntil(
                () -> BattleResultView.getInstance() != null && BattleResultView.getInstance().isVisible(), 200));
        assertEquals(34, PowerPanel.currentMenu);
        BattleResultView result = BattleResultView.getInstance();
        // the copy's exp lifted the role a level: its notice shows for a while first
        assertTrue(game.framesUntil(() -> !(UiRoot.getInstance().getTopDialog() instanceof MessageBox), 150));
        game.tap(result.getX() + result.getWidth() / 2, result.getY() + result.getHeight() - 50);
        assertTrue("its button closes it", game.framesUntil(() -> !result.isVisible() && PowerPanel.currentMenu == 0, 30));
        assertEquals("the server keeps the copy passed", 3, ((java.util.Map<?, ?>) role.data.get("boss.stars")).get(101));
        game.tap(GameHarness.<Widget>field(scene, "leaveButton2")); // 离开副本
        assertTrue("it is left", game.framesUntil(() -> game.server.received().contains(804), 30));
        assertTrue("back in the city", game.framesUntil(() -> !scene.bgShown && GameHarness.sceneIdle(), 400));
    }

    @Test
    public void aWaveLostIsNotCountedAndTheRoleStandsBackFromItsMonster() throws Exception {
        LoginSteps.signInAndCreateRole(game, "青云");
        assertTrue(game.framesUntil(() -> GameData.account != null && game.server.accounts.get(GameData.account) != null
                && !game.server.accounts.get(GameData.account).roles.isEmpty(), 300));
        // the role passed the first copy before, which opens the second, whose first wave (the
        // bandits' king) is too strong for it
        Role role = game.server.accounts.get(GameData.account).roles.get(0);
        java.util.Map<Integer, Integer> stars = new java.util.LinkedHashMap<Integer, Integer>();
        stars.put(101, 3);
        role.put("boss.stars", stars);
        assertTrue("the city loads and runs", game.framesUntil(
                () -> CityScene.getInstance() != null && GameHarness.sceneIdle() && game.server.received().contains(801), 600));
        game.closeGiftPopup();
        CityScene scene = CityScene.getInstance();
        // the copy list's second row, copy 102, entered
        CopyMap copy = enterCopy(1);
        assertEquals(102, copy.getId());
        assertTrue("the copy starts loading", game.framesUntil(() -> !GameHarness.sceneIdle(), 100));
        assertTrue("the copy is loaded", game.framesUntil(GameHarness::sceneIdle, 300));
        game.tap(400, 300);
        assertTrue(game.framesUntil(() -> game.server.received().contains(803), 300));
        assertTrue("the fight is lost and the copy is back", game.framesUntil(
                () -> scene.battle != null && scene.battle.round >= 1 && GameHarness.sceneIdle(), 1200));
        assertEquals("the server settled the wave as lost", 0, role.getInt("battle.wave", 0));
        assertEquals("the client counts no wave won", 0, copy.getWinCount());
        assertEquals("the role stands back from the king's place", 250, GameData.getInstance().teamRoles[GameData.selfIndex].x);
    }

    /**
     * Taps the copy NPC (data/npc.txt, at 650,320 of the city's map), then row of its copy list and
     * the list's enter button; returns the copy entered once the list has closed on the 802 reply.
     */
    private CopyMap enterCopy(int row) throws Exception {
        CityScene city = CityScene.getInstance();
        game.tap(650 - city.scrollX, 290 - city.scrollY);
        assertTrue("the copy list shows", game.framesUntil(() -> CopyMapPanel.getInstance() != null && CopyMapPanel.getInstance().isVisible(), 300));
        game.frames(2);
        CopyMapPanel list = CopyMapPanel.getInstance();
        // the list's rows stand 40 apart from 30 below its top
        game.tap(list.getX() + 60, list.getY() + 30 + 40 * row);
        game.frames(2);
        game.tapField(list, "enterButton");
        assertTrue("entering is asked for", game.framesUntil(() -> game.server.received().contains(802), 100));
        assertTrue("the list closes", game.framesUntil(() -> !list.isVisible(), 100));
        return list.maps[row];
    }

    static int count(java.util.List<Integer> list, int value) {
        return java.util.Collections.frequency(list, value);
    }
}
