package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.Item;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The equipment seal (印魂, function 4) from the city: its page opened from its icon, a soul stone
 * gathered, a seal raised with it (data/equip.txt's seal: row) and kept by the server, the other
 * seal refused without stones, the stone shop (shop 10 of data/shop.txt) opened, and the raised
 * seal shown again at the role's next sign-in.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class SealJobTest {

    @Rule
    public final GameHarness game = GameHarness.inCity();

    @Test
    public void theSealRaisedWithAGatheredStoneIsKeptAndItsStoneShopOpens() throws Exception {
        game.tapFunction(4);
        assertEquals("the seal's page", 4, PowerPanel.currentMenu);
        GatherPanel panel = GatherPanel.instance;
        game.frames(2);
        game.tapField(panel, "gatherButton"); // 采集: a free gather runs at once
        assertTrue("a stone is gathered", game.framesUntil(() -> GameData.getInstance().getEquipSoulStuffCount(1) == 1, 200));
        assertEquals("the server keeps it", 1, game.serverRole().getInt("tower.seal.stones", 0));
        game.pressOk(); // 获得魂石1个

        Equipment sword = panel.getSelectedEquipment();
        assertEquals("the sword's two seals at level 1", 1, sword.getSealAttrs()[0][1]);
        assertEquals(1, sword.getSealAttrs()[1][1]);
        game.tapField(panel, "sealButton1"); // 印魂一
        assertEquals("印魂需要1个魂石|是否确定？", shownText());
        game.pressOk();
        assertTrue("the stone pays the raise", game.framesUntil(() -> sword.getSealAttrs()[0][1] == 2, 200));
        assertEquals(20, sword.getSealAttrs()[0][2]);
        assertEquals(0, GameData.getInstance().getEquipSoulStuffCount(1));
        assertEquals("the server keeps the level", 2, game.serverRole().getInt("tower.seal." + sword.getId() + ".1", 0));
        assertEquals(0, game.serverRole().getInt("tower.seal.stones", -1));
        game.pressOk(); // 印魂成功！
        game.tapField(panel, "sealButton2"); // 印魂二: the stone is spent
        assertEquals("印魂需要1个魂石|是否确定？", shownText());
        game.pressOk();
        assertEquals("refused", "魂石不足，无法印魂！", shownText());
        game.pressOk();
        assertEquals(1, sword.getSealAttrs()[1][1]);
        assertEquals(1, game.serverRole().getInt("tower.seal." + sword.getId() + ".2", 1));

        game.tapField(panel, "shopButton");
        assertTrue("the stone shop opens", game.framesUntil(() -> GoodsPage.getInstance() != null, 20));
        assertEquals("shop 10's row of data/shop.txt", 2, GoodsPage.getInstance().shopNum);
        GameItem[] sold = GameHarness.field(GoodsPage.getInstance(), "allGoods");
        assertEquals("it sells the soul stone", "魂石", sold[0].getName());
        game.tap(GoodsPage.getInstance().closeButton);
        game.frames(2);
        assertEquals(null, GoodsPage.getInstance());
        game.tap(panel.closeButton);
        game.frames(2);
        assertEquals("back to the city", 0, PowerPanel.currentMenu);
        assertEquals(null, GatherPanel.instance);

        // signed in again (settings → 更换服务器 → 进入游戏) with the copper of a stone, the seal shows its kept level
        game.serverRole().put("login.money", 100L);
        ItemsJobTest.signInAgain(game);
        game.tapFunction(4);
        game.frames(2);
        assertEquals(2, GatherPanel.instance.getSelectedEquipment().getSealAttrs()[0][1]);

        // a stone bought in its shop and used from the bag is counted for the seal, and kept
        game.tapField(GatherPanel.instance, "shopButton");
        assertTrue(game.framesUntil(() -> GoodsPage.getInstance() != null, 20));
        game.frames(2);
        game.tap(((GoodsListWidget) GoodsPage.getInstance().container.getItem(0)).buyButtons[0]);
        assertTrue("bought", game.framesUntil(() -> Item.sumCounts(9, 2) == 1 && !GoodsPage.getInstance().busy, 200));
        game.tap(GoodsPage.getInstance().closeButton);
        game.tap(GatherPanel.instance.closeButton);
        game.frames(2);
        BagUI bag = ItemsJobTest.openBag(game);
        int cell = 0;
        while (bag.bagItems[cell].getType() != 9 || bag.bagItems[cell].getNum() != 2)
            cell++;
        ItemsJobTest.tapCell(game, bag, cell);
        game.tapField(bag, "forgeButton"); // 使用
        game.pressOk();
        assertTrue("魂石增加1", game.framesUntil(() -> !bag.awaitingResponse && GameData.getInstance().getEquipSoulStuffCount(1) == 1, 100));
        assertEquals(1, game.serverRole().getInt("tower.seal.stones", 0));
    }

    private String shownText() throws InterruptedException {
        assertTrue(game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 50));
        return GameHarness.field(((MessageBox) UiRoot.getInstance().getTopDialog()).body, "text");
    }
}
