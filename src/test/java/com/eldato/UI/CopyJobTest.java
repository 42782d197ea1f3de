package com.eldato.UI;

import static org.junit.Assert.assertEquals;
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
 * The ways out of a copy and the forge page: a copy cleared and left by its 离开副本 button (804)
 * back to the city; the forge page opened from the bag, closed back to the bag and the bag to the
 * city, and its stuff's copy route entering the copy, whose monster is then fought.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class CopyJobTest {

    @Rule
    public final GameHarness game = GameHarness.inCity();

    @Test
    public void aClearedCopyIsLeftBackToTheCity() throws Exception {
        CityScene scene = CityScene.getInstance();
        // the copy NPC's list (at 650,320 of the map), its first row (copy 101) entered
        game.tap(650 - scene.scrollX, 290 - scene.scrollY);
        assertTrue(game.framesUntil(() -> CopyMapPanel.getInstance() != null && CopyMapPanel.getInstance().isVisible(), 300));
        game.frames(2);
        CopyMapPanel list = CopyMapPanel.getInstance();
        game.tap(list.getX() + 60, list.getY() + 30);
        game.frames(2);
        game.tapField(list, "enterButton");
        assertTrue("the copy is loaded", game.framesUntil(() -> scene.bgShown && GameHarness.sceneIdle(), 400));
        // its two waves, at 400,300 and 600,300
        for (int x = 400; x <= 600; x += 200) {
            game.tap(x, 300);
            assertTrue("the wave is fought", game.framesUntil(() -> scene.battle != null && !GameHarness.sceneIdle(), 300));
            assertTrue(game.framesUntil(GameHarness::sceneIdle, 900));
        }
        assertTrue("the copy's result window", game.framesUntil(() -> BattleResultView.getInstance() != null
                && BattleResultView.getInstance().isVisible() && !(UiRoot.getInstance().getTopDialog() instanceof MessageBox), 300));
        BattleResultView result = BattleResultView.getInstance();
        game.tap(result.getX() + result.getWidth() / 2, result.getY() + result.getHeight() - 50);
        assertTrue(game.framesUntil(() -> !result.isVisible() && PowerPanel.currentMenu == 0, 30));

        game.tap(GameHarness.<Widget>field(scene, "leaveButton2"));
        assertTrue("离开副本 leaves it", game.framesUntil(() -> game.server.received().contains(804), 30));
        assertTrue("back in the city", game.framesUntil(() -> !scene.bgShown && GameHarness.sceneIdle(), 400));
        assertEquals(3, ((java.util.Map<?, ?>) game.serverRole().data.get("boss.stars")).get(101));
    }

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
