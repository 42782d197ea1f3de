/*
 * Checks the elite copies' reset and sweep rules and the world boss ranking by calling the static
 * CopyMap, ElitePanel and GameData state directly, without driving the game harness. Before each
 * test, setUp gives GameUtil the Robolectric application, loads CopyMap's config and calls
 * resetDaily. Each test then writes its stars and today's passes by hand.
 */
package com.eldato.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The elite copies' rules: what a city's reset opens again and which copies a sweep takes; the
 * world boss's damage ranking.
 */
@RunWith(RobolectricTestRunner.class)
public class BossRulesTest {

    /**
     * resetDaily runs before every test because CopyMap's passes are static, so a pass added by
     * one test would otherwise still be there in the next.
     */
    @Before
    public void setUp() {
        GameUtil.setContext(RuntimeEnvironment.getApplication());
        CopyMap.loadConfig();
        CopyMap.resetDaily();
    }

    @Test
    public void aResetOpensOnlyItsOwnCitysCopiesPassedToday() {
        CopyMap.addPassedToday(1, 201);
        CopyMap.addPassedToday(2, 301);
        // Among city 1's two copies only 201 was passed today, so countResettable should give 1.
        CopyMap[] city1 = CopyMap.listByCity(1, 2);
        assertEquals(2, city1.length);
        assertEquals("one of the city's two elite copies can be reset", 1, ElitePanel.countResettable(city1));
        CopyMap.resetCity(1);
        assertEquals(0, ElitePanel.countResettable(CopyMap.listByCity(1, 2)));
        // A new CopyMap(301) still reads as passed, so the pass record is kept outside the
        // instance, and resetCity(1) left city 2's entry alone.
        assertTrue("the other city keeps its passed copy", new CopyMap(301).isPassedToday());
    }

    @Test
    public void aSweepTakesTheCopiesPassedBeforeButNotToday() {
        CopyMap.setStars(201, 3);
        CopyMap.setStars(202, 1);
        CopyMap.addPassedToday(1, 202);
        CopyMap.setCityLoaded(1);
        // 201 has stars and no pass today, while 202 has stars but was passed today, so only 201
        // can be swept.
        ElitePanel panel = ElitePanel.open(RuntimeEnvironment.getApplication(), 1, 201);
        panel.copies = CopyMap.listByCity(1, 2);
        CopyMap[] sweep = panel.findSweepCopies();
        assertEquals(1, sweep.length);
        assertEquals(201, sweep[0].getId());
        // a copy left out of the sweep (its box unticked) is not taken
        panel.copies[0].skipSweep = true;
        // With its only candidate skipped, findSweepCopies gives null rather than an empty array.
        assertEquals(null, panel.findSweepCopies());
        assertFalse(CopyMap.isCleared(101));
    }

    @Test
    public void theWorldBossRankingKeepsEachPlayersIdSoTheTopFivePushUpdatesTheirRow() {
        BossMapScreen screen = new BossMapScreen(RuntimeEnvironment.getApplication());
        new BossRequestCallback(screen).onText(2354, 0, "{\"rank\":[[5001,\"青云\",\"1200\"],[5002,\"白露\",\"800\"]],\"mydamage\":1200}");
        // The push carries 白露's id with 1500. The test expects her existing row to be replaced and
        // moved above 青云's 1200, not added as a third row.
        screen.getBattleMenu().onEvent(602, "[5002,\"白露\",\"1500\"]", true, 0L);
        String[][] rank = GameData.getInstance().worldBossRankTable;
        assertEquals("the pushed player keeps one row", 2, rank.length);
        assertArrayEquals(new String[] { "5002", "白露", "1500" }, rank[0]);
        assertArrayEquals(new String[] { "5001", "青云", "1200" }, rank[1]);
        assertEquals(1200L, GameData.getInstance().myDamageRecord);
    }
}
