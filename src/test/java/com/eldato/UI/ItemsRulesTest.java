package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The rules the bag's jobs rest on, for a role whose bag and warehouse the test sets before it
 * signs in.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class ItemsRulesTest {

    @Rule
    public final GameHarness game;

    public ItemsRulesTest() throws Exception {
        game = new GameHarness();
    }

    private static JSONObject piece(GameHarness game, int type, int num, int where) throws Exception {
        return new JSONObject().put("id", game.server.nextId()).put("type", type).put("num", num).put("amount", 1).put("where", where);
    }

    private int moves() {
        return Collections.frequency(game.server.received(), 514);
    }

    /** A full grid takes nothing more: the bag refuses before it asks the server, counting the moves made. */
    @Test
    public void aFullGridRefusesTheMoveWithoutAskingTheServer() throws Exception {
        Role role = LoginSteps.prepareRole(game, "青云");
        List<JSONObject> goods = new ArrayList<JSONObject>();
        goods.add(piece(game, 3, 1, 1));
        goods.add(piece(game, 2, 2, 1));
        goods.add(piece(game, 2, 1, 2));
        role.put("items.goods", goods);
        role.put("items.bagzone", 2);
        role.put("items.storzone", 2);
        assertTrue(LoginSteps.signInToRole(game));
        BagUI bag = ItemsJobTest.openBag(game);

        // the bag's two cells are full: the warehouse's piece stays
        game.tapField(bag, "switchButton");
        ItemsJobTest.tapStoreCell(game, bag, 0);
        game.tapField(bag, "takeOutButton");
        game.frames(3);
        assertTrue("背包空间不足!", UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        game.pressOk();
        assertEquals(0, moves());

        game.tapField(bag, "switchButton");
        ItemsJobTest.tapCell(game, bag, 0);
        game.tapField(bag, "storeButton");
        assertTrue(game.framesUntil(() -> moves() == 1 && !bag.awaitingResponse, 100));
        game.pressOk();

        // the warehouse's two cells are now full
        ItemsJobTest.tapCell(game, bag, 0);
        game.tapField(bag, "storeButton");
        game.frames(3);
        assertTrue("仓库空间不足!", UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertEquals(1, moves());
        assertEquals(1, bag.bagItems.length);
    }

    /** The warehouse's grid opens its locked cells as the bag's does, for gold the role has. */
    @Test
    public void aWarehouseCellOpensForGold() throws Exception {
        Role role = LoginSteps.prepareRole(game, "青云");
        role.put("economy.gold", 10);
        assertTrue(LoginSteps.signInToRole(game));
        BagUI bag = ItemsJobTest.openBag(game);
        game.tapField(bag, "switchButton");

        // the first locked cell (the 21st) lies below the four rows the grid shows
        ItemsJobTest.drag(game, bag.warehouseList, 200);
        ItemsJobTest.tapStoreCell(game, bag, 20);
        assertEquals(1, bag.unlockCount);
        assertEquals(4, bag.unlockCost);
        game.pressOk();
        assertTrue("the cell opens", game.framesUntil(() -> GameItem.GAP == 21, 100));
        assertEquals("its price is paid in gold", 6, GameData.getInstance().getCoin());
        assertEquals("the server keeps the warehouse's size", 21, role.getInt("items.storzone", 0));
        assertEquals("and the gold left", 6, role.getInt("economy.gold", 0));
    }
}
