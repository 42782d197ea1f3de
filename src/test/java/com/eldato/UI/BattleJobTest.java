package com.eldato.UI;

import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The battle jobs from the start: enter a copy, touch its first monster, and the fight is played. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class BattleJobTest {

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

    @Test
    public void aCopyFightIsPlayedFromTheServersLineUpAndRolls() throws Exception {
        CityScene scene = CityScene.getInstance();
        scene.sendGoCopyMap(new CopyMap(101));
        assertTrue(game.framesUntil(() -> game.server.received().contains(802), 100));
        assertTrue("the copy starts loading", game.framesUntil(() -> !GameHarness.sceneIdle(), 100));
        assertTrue("the copy is loaded", game.framesUntil(GameHarness::sceneIdle, 300));
        // the wave's monster stands at 400,300, the view's left edge at the map's
        game.tap(400, 300);
        assertTrue("touching the monster asks for its wave", game.framesUntil(() -> game.server.received().contains(803), 300));
        assertTrue("the fight is played round by round",
                game.framesUntil(() -> scene.battle != null && scene.battle.round >= 2, 300));
    }
}
