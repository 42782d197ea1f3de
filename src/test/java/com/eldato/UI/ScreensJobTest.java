package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Screens that hung on a missing NPC, picture or table, from the city by taps: the copy NPC's
 * list, the activity ambassador's gifts, the formation page, the sword's buttons in the bag.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class ScreensJobTest {

    @Rule
    public final GameHarness game = GameHarness.inCity();

    /** Taps the NPC standing at x,y of the city's map (data/npc.txt); the player walks up to it. */
    private void tapNpc(int x, int y) {
        CityScene city = CityScene.getInstance();
        game.tap(x - city.scrollX, y - 30 - city.scrollY);
    }

    @Test
    public void theCopyNpcOpensTheCitysCopyList() throws Exception {
        tapNpc(650, 320);
        assertTrue("the copy list opens", game.framesUntil(() -> PowerPanel.currentMenu == 17
                && CopyMapPanel.getInstance() != null && CopyMapPanel.getInstance().isVisible(), 300));
        assertEquals("the city's general copy (data/copy.txt)", 101, CopyMapPanel.getInstance().maps[0].getId());
    }

    @Test
    public void theAmbassadorHandsOutTheGifts() throws Exception {
        assertTrue("the new role has gifts waiting", GameData.getInstance().hasGift);
        tapNpc(130, 320);
        assertTrue("his dialog offers the gifts", game.framesUntil(() -> NpcDialog.getInstance() != null && NpcDialog.getInstance().isVisible()
                && NpcDialog.getInstance().options != null && NpcDialog.getInstance().options[0].text.startsWith("领取礼包"), 300));
        game.tap(NpcDialog.getInstance().options[0]);
        assertTrue("the gifts open", game.framesUntil(() -> PowerPanel.currentMenu == 73 && GiftMenu.getCurrentInstance() != null, 50));
    }

    @Test
    public void theFormationButtonOpensItsPage() throws Exception {
        ItemsJobTest.openFromCity(game, 5);
        assertTrue("the formation page opens", game.framesUntil(() -> FormationView.instance != null && PowerPanel.currentMenu == 5, 30));
        game.frames(3);
        assertTrue(FormationView.instance.isVisible());
    }

    @Test
    public void theSwordShowsItsForgeAndEquipButtons() throws Exception {
        BagUI bag = ItemsJobTest.openBag(game);
        int charm = ItemsJobTest.indexOf(bag.bagItems, 9);
        ItemsJobTest.tapCell(game, bag, charm);
        game.frames(2);
        int sword = ItemsJobTest.indexOf(bag.bagItems, 6);
        ItemsJobTest.tapCell(game, bag, sword);
        game.frames(2);
        Button2 forge = GameHarness.field(bag, "forgeButton");
        Button2 equip = GameHarness.field(bag, "equipButton");
        assertTrue(forge.isShown() && forge.getText().equals("铸造"));
        assertTrue("装备", equip.isShown());
        // back on the charm (its icon under /itemicon/), its own button: 使用, and no 装备
        ItemsJobTest.tapCell(game, bag, charm);
        game.frames(2);
        assertTrue(forge.isShown() && forge.getText().equals("使用"));
        assertFalse(equip.isShown());
    }
}
