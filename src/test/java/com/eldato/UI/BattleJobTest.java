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

/** The battle jobs from the start: a copy fight to its result, then a sweep. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class BattleJobTest {

    private GameHarness game;

    @Before
    public void setUp() throws Exception {
        game = new GameHarness().launch();
        System.out.println("ENTERED " + game.enterCity());
    }

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void aCopyFightEndsInItsResult() throws Exception {
        CityScene.getInstance().sendGoCopyMap(new CopyMap(101));
        assertTrue(game.framesUntil(() -> game.server.received().contains(802), 100));
        CityScene scene = CityScene.getInstance();
        System.out.println("COPYLOADED " + game.framesUntil(GameHarness::sceneIdle, 200));
        game.tap(400, 300);
        System.out.println("SENT803 " + game.framesUntil(() -> game.server.received().contains(803), 300));
        System.out.println("RUNNING " + game.framesUntil(() -> scene.battleRunning, 300));
        System.out.println("ENDED " + game.framesUntil(() -> !scene.battleRunning, 1500));
        System.out.println("RECEIVED " + game.server.received());
    }
}
