package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Farm;
import com.eldato.XianMo_OL.FarmPlot;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The minigames from the city: the herb garden. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class MinigamesJobTest {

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
    public void aSeedPlantedInTheHerbGardenIsRipenedForGoldAndHarvested() throws Exception {
        assertTrue(CityScene.getInstance().openUI(32, 0, 0));
        HerbGardenView garden = HerbGardenView.getInstance();
        assertNotNull(garden);
        assertTrue("the garden is loaded", game.framesUntil(() -> garden.initialized && garden.farm != null, 200));
        Farm farm = GameData.getInstance().teamRoles[GameData.selfIndex].farm;
        assertTrue(garden.farm == farm);
        game.frames(2);

        // an empty plot opens the seed panel, which picks the first seed; planting it
        garden.handlePlotTap(false, 0);
        assertEquals(12, HerbGardenView.mode);
        assertTrue(game.framesUntil(() -> garden.selectedCrop != null, 20));
        new PlantListener(garden).onClick(null);
        assertTrue("the seed is planted", game.framesUntil(() -> farm.plots[0].crop != null && HerbGardenView.mode == 10, 200));
        FarmPlot plot = farm.plots[0];
        assertEquals(0, plot.crop.getStage());

        // ripened at once for gold, then harvested from its icon
        garden.sendSpeedUpRequest(plot.getPlotIndex());
        assertTrue("it ripens", game.framesUntil(() -> farm.plots[0].crop != null && farm.plots[0].crop.getStage() == 1, 200));
        assertEquals(1, GameData.getInstance().goldHarvestCount);
        int exp = farm.exp;
        int level = farm.level;
        new PlotTouchListener(garden, 0).onClick(null);
        assertTrue("it is harvested", game.framesUntil(() -> farm.plots[0].crop != null && farm.plots[0].crop.getStage() == 2, 200));
        assertTrue("the garden gains experience", farm.exp > exp || farm.level > level);
        assertTrue(game.server.received().containsAll(java.util.Arrays.asList(1810, 1802, 1805, 1804)));
    }
}
