package com.eldato.UI;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The forge page opened from the bag, closed back to the bag and the bag to the city, and its
 * stuff's copy route entering the copy, whose monster is then fought.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class CopyJobTest {

    @Rule
    public final GameHarness game = GameHarness.inCity();

    @Test
    public void theForgePageGoesBackToTheCityAndItsCopyRouteReachesAFight() throws Exception {
        BagUI bag = openForge();
        game.tap(715, 50); // 关闭
        assertTrue("back to the bag", game.framesUntil(() -> bag.isVisible() && PowerPanel.currentMenu == 2, 10));
        game.tap(GameHarness.<Widget>field(bag, "closeButton"));
        assertTrue("and to the city", game.framesUntil(() -> BagUI.getInstance() == null && PowerPanel.currentMenu == 0, 10));

        openForge();
        game.tap(200, 139); // the iron's line: its copy's route
        game.pressOk();
        assertTrue("the copy is entered", game.framesUntil(() -> game.server.received().contains(802)
                && CityScene.getInstance().bgShown && GameHarness.sceneIdle(), 400));
        assertNull(EquipmentListView.instance);
        assertNull(BagUI.getInstance());
        game.tap(400, 300); // the copy's monster
        assertTrue("is fought", game.framesUntil(() -> game.server.received().contains(803), 300));
    }

    /** Opens the bag from the city (its menu reopened each time) and the forge page of its sword by 铸造. */
    private BagUI openForge() throws Exception {
        BagUI bag = ItemsJobTest.openBag(game);
        ItemsJobTest.tapCell(game, bag, ItemsJobTest.indexOf(bag.bagItems, 6));
        game.tapField(bag, "forgeButton");
        assertTrue("the forge page", game.framesUntil(() -> EquipmentListView.instance != null && PowerPanel.currentMenu == 14 && !bag.isVisible(), 10));
        return bag;
    }
}
