package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The equipment seal (印魂, function 4) from the city: its page opened from its icon, a soul stone gathered. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class SealJobTest {

    @Rule
    public final GameHarness game = GameHarness.inCity();

    @Test
    public void theSealOpensFromItsIconAndAGatherKeepsAStoneOnTheServer() throws Exception {
        game.tapFunction(4);
        assertEquals("the seal's page", 4, PowerPanel.currentMenu);
        GatherPanel panel = GatherPanel.instance;
        game.frames(2);
        game.tapField(panel, "gatherButton"); // 采集: a free gather runs at once
        assertTrue("a stone is gathered", game.framesUntil(() -> GameData.getInstance().getItemCount(1) == 1, 200));
        assertEquals("the server keeps it", 1, game.serverRole().getInt("tower.seal.stones", 0));
        game.pressOk(); // 获得魂石1个
        game.tap(panel.closeButton);
        game.frames(2);
        assertEquals("back to the city", 0, PowerPanel.currentMenu);
        assertEquals(null, GatherPanel.instance);
    }
}
