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
 * The forge page opened from the bag, closed back to the bag and the bag to the city, and its
 * stuff's copy route entering the copy, whose monsters are then fought to its pass, which opens
 * the next copy, also after settings → 更换服务器, and its ★ in the copy NPC's list is the server's; then its 寻路 entering the elite copy that drops its scroll, whose monster is fought.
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
        // the role's menu there: 背包 opens from it, and its close gives the copy back
        BagUI inCopy = ItemsJobTest.openBag(game);
        game.tap(GameHarness.<Widget>field(inCopy, "closeButton"));
        assertTrue("the copy is back", game.framesUntil(() -> BagUI.getInstance() == null && PowerPanel.currentMenu == 0
                && CityScene.getInstance().bgShown && GameHarness.sceneIdle(), 10));
        game.tap(400, 300); // the copy's monster
        assertTrue("is fought", game.framesUntil(() -> game.server.received().contains(803), 300));

        // its chief (the last wave) fought too: the copy is passed, its result closed and the copy left
        assertTrue(game.framesUntil(GameHarness::sceneIdle, 900));
        game.tap(600, 300);
        assertTrue("passed", game.framesUntil(() -> BattleResultView.getInstance() != null && BattleResultView.getInstance().isVisible(), 1500));
        BattleResultView result = BattleResultView.getInstance();
        assertTrue(game.framesUntil(() -> !(UiRoot.getInstance().getTopDialog() instanceof MessageBox), 150)); // the level-up notice
        game.tap(result.getX() + result.getWidth() / 2, result.getY() + result.getHeight() - 50);
        assertTrue(game.framesUntil(() -> !result.isVisible(), 30));
        game.tap(GameHarness.<Widget>field(CityScene.getInstance(), "leaveButton2")); // 离开副本
        assertTrue("back in the city", game.framesUntil(() -> !CityScene.getInstance().bgShown && GameHarness.sceneIdle(), 400));
        // settings → 更换服务器 and 进入游戏: the city asks for its copies again (801)
        game.tapFunction(44);
        game.tapField(SettingsPanel.getInstance(), "changeServerButton");
        assertTrue(game.framesUntil(() -> LoginView.screenState == LoginView.stateHome && !LoginView.isSending
                && GameHarness.field(LoginView.getInstance(), "enterGameButton") != null, 300));
        int asked = game.server.received().size();
        game.tapField(LoginView.getInstance(), "enterGameButton");
        assertTrue("the city asks for its copies again", game.framesUntil(() -> GameHarness.sceneIdle() && game.server.received().subList(asked, game.server.received().size()).contains(801), 600));
        game.closeGiftPopup();
        // the copy NPC's list shows the copy the pass opened (102), as the server's list says
        game.tap(650 - CityScene.getInstance().scrollX, 290 - CityScene.getInstance().scrollY);
        assertTrue(game.framesUntil(() -> CopyMapPanel.getInstance() != null && CopyMapPanel.getInstance().isVisible(), 300));
        assertTrue("the next copy is open", CopyMapPanel.getInstance().maps[1].isOpen());
        assertEquals("the passed copy's ★, as the server keeps it", game.serverRole().data("boss.stars", new java.util.HashMap<Integer, Integer>()).get(101),
                (Integer) CopyMapPanel.getInstance().maps[0].getStars());
        game.frames(2);
        game.tap(CopyMapPanel.getInstance().getX() + 100, CopyMapPanel.getInstance().getY() + 60); // the first copy's row, its lower half
        assertTrue("selects that copy", game.framesUntil(() -> CopyMapPanel.getInstance().selectedIndex == 0, 5));
        game.tapField(CopyMapPanel.getInstance(), "closeButton");

        // the forge page's 寻路: the elite copy that drops its scroll, entered from its list, the page and the bag closed
        openForge();
        game.tap(460, 420); // 寻路
        assertTrue(game.framesUntil(() -> ElitePanel.getInstance() != null && ElitePanel.getInstance().isVisible()
                && !ElitePanel.getInstance().requesting, 200));
        game.frames(2);
        game.tap(ElitePanel.getInstance().enterButton); // 进入
        assertTrue("the elite copy is entered", game.framesUntil(() -> game.server.received().lastIndexOf(802) > game.server.received().indexOf(804)
                && CityScene.getInstance().bgShown && GameHarness.sceneIdle(), 400));
        assertNull(EquipmentListView.instance);
        assertNull(BagUI.getInstance());
        game.tap(400, 300); // its monster
        assertTrue("is fought", game.framesUntil(() -> game.server.received().lastIndexOf(803) > game.server.received().indexOf(804), 300));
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
