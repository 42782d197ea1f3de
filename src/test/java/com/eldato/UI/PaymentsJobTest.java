/*
 * Plays paid and earned actions from the city by taps and checks that every amount the client
 * shows matches what the server records in the role: copper in login.money, gold in economy.gold,
 * and goods and stones in the bag. Most tests start from a new role through enter, or from a
 * seeded role through LoginSteps. credit is the way to fund a role mid-test: it changes the server
 * field first and then pushes 507 so that the client catches up. Counts of server requests from
 * asked prove when the client refused something itself without asking.
 */
package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Farm;
import com.eldato.XianMo_OL.FarmPlot;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.server.Role;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * What the client shows paid or earned, played from the city by taps, is what the game-server
 * stand-in keeps: copper in the role's login.money, gold in economy.gold, goods in its bag.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class PaymentsJobTest {

    @Rule
    public final GameHarness game;

    public PaymentsJobTest() throws Exception {
        game = new GameHarness();
    }

    /** From the start into the city with a new role. */
    private void enter() throws InterruptedException {
        assertTrue("the city loads and runs", game.launch().enterCity());
    }

    /** The server credits the role's gold (1) or copper (2) and tells the client so (push 507). */
    private void credit(int kind, int amount) throws InterruptedException {
        Role role = game.serverRole();
        if (kind == 1)
            role.put("economy.gold", role.getInt("economy.gold", 0) + amount);
        else
            role.put("login.money", role.getLong("login.money", 0) + amount);
        long shown = kind == 1 ? GameData.getInstance().getCoin() : GameData.getInstance().getMoney();
        game.server.push(game.serverSession(), 507, "[" + kind + "," + amount + "]");
        assertTrue(game.framesUntil(() -> (kind == 1 ? GameData.getInstance().getCoin() : GameData.getInstance().getMoney()) == shown + amount, 100));
    }

    private long serverMoney() {
        return game.serverRole().getLong("login.money", 0);
    }

    private int asked(int protocol) {
        return Collections.frequency(game.server.received(), protocol);
    }

    /** Walks to the city's trader and opens his shop from his dialog; the shop's only page. */
    private GoodsListWidget openTheTradersShop() throws Exception {
        CityScene city = CityScene.getInstance();
        // the trader (npc 2 of data/npc.txt) stands at 260,320 of the map
        game.tap(260 - city.scrollX, 320 - city.scrollY);
        assertTrue("the trader's dialog opens", game.framesUntil(() -> NpcDialog.getInstance() != null
                && NpcDialog.getInstance().talkSource.getNpcId() == 2, 200));
        game.frames(2);
        game.tap(NpcDialog.getInstance().options[0]); // 买药品
        game.frames(2);
        assertTrue("the shop opens", game.framesUntil(() -> GoodsPage.getInstance() != null, 20));
        game.frames(2);
        return (GoodsListWidget) GoodsPage.getInstance().container.getItem(0);
    }

    @Test
    public void aSwordSoldInTheBagPaysForAMedicineAtTheTraderAndTheServerKeepsTheSameCopper() throws Exception {
        enter();
        BagUI bag = ItemsJobTest.openBag(game);
        ItemsJobTest.tapCell(game, bag, ItemsJobTest.indexOf(bag.bagItems, 6));
        game.tapField(bag, "sellButton");
        game.pressOk(); // 卖出…是否确定？
        assertTrue("the sword is sold", game.framesUntil(() -> !bag.awaitingResponse && ItemsJobTest.indexOf(bag.bagItems, 6) < 0, 100));
        // The new role had no copper, so the 100 from the sale is exactly what it now holds.
        assertEquals("its price in data/equip.txt", 100, GameData.getInstance().getMoney());
        assertEquals("the server credits the same", 100, serverMoney());
        game.pressOk(); // 卖出…获得了100铜钱
        game.tapField(bag, "closeButton");
        assertFalse("the bag closes", BagUI.getInstance() != null && BagUI.getInstance().isVisible());

        GoodsListWidget goods = openTheTradersShop();
        // Stack count before buying, so the server check below can compare held + 1.
        int held = Item.sumCounts(3, 1);
        // The goods array is private and read by reflection.
        assertEquals("the list's price, data/item.txt's", 50, GameHarness.<com.eldato.XianMo_OL.GameItem[]>field(goods, "goods")[0].getPrice());
        game.tap(goods.buyButtons[0]); // 小还丹
        game.frames(2);
        assertTrue("it is bought", game.framesUntil(() -> Item.sumCounts(3, 1) == held + 1, 200));
        // 100 − 50 = 50.
        assertEquals(50, GameData.getInstance().getMoney());
        assertEquals("the server takes the same price", 50, serverMoney());
        assertEquals("and keeps the medicine", held + 1, game.serverCount(3, 1));
    }

    @Test
    public void aGoodsPictureTappedShowsItsDetailAndBuysNothing() throws Exception {
        enter();
        GoodsListWidget goods = openTheTradersShop();
        Widget picture = GameHarness.<Widget[]>field(goods, "detailButtons")[0];
        // The picture is tapped only once layout has given it a position.
        assertTrue(game.framesUntil(() -> picture.getY() > 0, 20));
        game.tap(picture);
        assertTrue("its detail opens", game.framesUntil(() -> GoodsPage.getInstance().detailPanel != null, 20));
        // No request 601 is sent, so tapping a picture does not buy.
        assertFalse("nothing is bought", game.server.received().contains(601));
    }

    @Test
    public void closingAnOpenedTreasureBoxTakesOneBoxOfItsStackAndLeavesTheOthers() throws Exception {
        enter();
        GoodsListWidget goods = openTheTradersShop();
        // The fourth goods entry, bought twice so that both boxes stack.
        game.tap(goods.buyButtons[3]); // a box costs nothing
        assertTrue(game.framesUntil(() -> Item.sumCounts(10, 1) == 1 && !GoodsPage.getInstance().busy, 200));
        game.tap(goods.buyButtons[3]);
        assertTrue("two boxes in one stack", game.framesUntil(() -> Item.sumCounts(10, 1) == 2 && !GoodsPage.getInstance().busy, 200));
        game.tap(GoodsPage.getInstance().closeButton);
        game.frames(2);

        BagUI bag = ItemsJobTest.openBag(game);
        ItemsJobTest.tapCell(game, bag, ItemsJobTest.indexOf(bag.bagItems, 10));
        game.tapField(bag, "openButton"); // 打开
        assertTrue("the box's slots come", game.framesUntil(() -> bag.detailPanel != null, 200));
        TreasureBoxView panel = bag.detailPanel;
        game.frames(2);
        // Opening a slot first, so that closing comes after a use.
        game.tapField(panel, "openButton"); // 砸宝: the first opening is free
        game.pressOk();
        assertTrue("a slot is opened", game.framesUntil(() -> asked(2558) == 1 && !panel.requesting && !panel.rolling && !panel.finishing, 400));

        game.tapField(panel, "closeButton");
        game.pressOk(); // 关闭宝箱会消失
        // Closing sends 2557 and removes one box, leaving a stack of one.
        assertTrue("one box leaves", game.framesUntil(() -> asked(2557) == 1 && Item.sumCounts(10, 1) == 1, 200));
        assertEquals("the other stays in the bag", 1, ItemsJobTest.indexOf(bag.bagItems, 10) >= 0 ? bag.bagItems[ItemsJobTest.indexOf(bag.bagItems, 10)].getCount() : 0);
        assertEquals("and on the server", 1, game.serverCount(10, 1));
        // Any copper the slot gave has to be equal on both sides.
        assertEquals("the copper it gave is kept alike", serverMoney(), GameData.getInstance().getMoney());
    }

    @Test
    public void aHerbIsRipenedForTheGoldShownOnceTheRoleHasItAndItsHarvestIsKept() throws Exception {
        enter();
        game.tapFunction(32); // 药园
        assertTrue("the garden is loaded", game.framesUntil(() -> HerbGardenView.getInstance() != null && HerbGardenView.getInstance().initialized
                && HerbGardenView.getInstance().farm != null && !HerbGardenView.getInstance().sending, 200));
        HerbGardenView garden = HerbGardenView.getInstance();
        // The farm the view works on is read from the player's own team entry.
        Farm farm = GameData.getInstance().teamRoles[GameData.selfIndex].farm;
        game.frames(2);
        Button2[] plots = GameHarness.field(garden, "slotButtons");

        // the empty first plot opens the seed panel; the second seed (人参) pays copper
        game.tap(plots[0]);
        // Mode 12 is the seed panel and mode 10 the plain garden, as the waits below rely on.
        assertTrue(game.framesUntil(() -> HerbGardenView.mode == 12 && garden.cropList != null, 50));
        game.frames(2);
        game.tap(garden.cropList.getItem(1));
        assertTrue(game.framesUntil(() -> garden.selectedCrop != null && garden.selectedCrop.getRewardType() == 2, 20));
        game.tap(garden.plantButton);
        assertTrue("the seed is planted", game.framesUntil(() -> farm.plots[0].crop != null && HerbGardenView.mode == 10 && !garden.sending, 200));
        FarmPlot plot = farm.plots[0];

        // the growth panel's gold button, without the gold it shows
        game.tap(plots[0]);
        // A planted plot opens mode 13, whose selected crop gives the gold cost.
        assertTrue(game.framesUntil(() -> HerbGardenView.mode == 13, 20));
        game.frames(2);
        int cost = garden.selectedCrop.getGoldCost();
        assertTrue(cost > 0);
        game.tap(garden.harvestButton);
        game.frames(2);
        assertTrue("refused", UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        // With no gold the client refuses, and request 1805 is never sent.
        assertEquals("nothing asked", 0, asked(1805));
        game.pressOk();

        // Exactly the cost, so paying it leaves 0 gold.
        credit(1, cost);
        game.tap(garden.harvestButton);
        assertTrue("it ripens", game.framesUntil(() -> plot.crop != null && plot.crop.getStage() == 1 && !garden.sending, 200));
        assertEquals("the gold shown is paid", 0, GameData.getInstance().getCoin());
        // The default of −1 keeps a missing field from passing as 0.
        assertEquals("and kept", 0, game.serverRole().getInt("economy.gold", -1));

        game.frames(2);
        long money = GameData.getInstance().getMoney();
        game.tap(garden.plotButtons[0]);
        assertTrue("it is harvested", game.framesUntil(() -> plot.crop != null && plot.crop.getStage() == 2 && !garden.sending, 200));
        // Harvesting moves the crop to stage 2 and pays its reward amount in copper.
        assertEquals("the crop's price times its quality", money + plot.crop.getRewardAmount(), GameData.getInstance().getMoney());
        assertEquals("the server keeps the same copper", GameData.getInstance().getMoney(), serverMoney());
    }

    @Test
    public void theHalfHoursStaminaComesOnceItsHalfHourIsOverAndIsKept() throws Exception {
        enter();
        Role role = game.serverRole();
        int energy = GameData.getInstance().getEnergy();
        // Thirty frames before the clock moves show that no request 326 is sent early.
        game.frames(30);
        assertEquals("not before its half hour", 0, asked(326));
        // 31 minutes passes the half hour with a minute to spare.
        assertTrue(game.clockAt(game.server.now() + 31 * 60 * 1000L));
        assertTrue("the half hour's stamina comes", game.framesUntil(() -> GameData.getInstance().getEnergy() == energy + 5, 200));
        // Sixty more frames show that the stamina is asked for only once.
        game.frames(60);
        assertEquals("asked once", 1, asked(326));
        assertEquals("the server keeps it", energy + 5, role.getInt("boss.energy", -1));
    }

    @Test
    public void refinesPastTheFreeOnesTakeTheCopperOrGoldTheSceneAsksAndTheServerTheSame() throws Exception {
        enter();
        game.tapFunction(13); // 精炼
        assertTrue("the refine scene loads", game.framesUntil(() -> RefinePanel.getInstance() != null
                && RefinePanel.getInstance().state == 1 && !RefinePanel.getInstance().busy, 300));
        RefinePanel panel = RefinePanel.getInstance();
        // n is copied because the lambda needs an effectively final value. Each wait checks that
        // the spirit count grows by one per refine.
        for (int i = 1; i <= GameData.getInstance().freeRefineLimit; i++) {
            int n = i;
            game.tap(panel.refineButton);
            assertTrue("free refine " + n, game.framesUntil(() -> !panel.busy && !panel.animating && RefinePanel.spirits != null
                    && RefinePanel.spirits.length == n, 100));
        }
        // Every refine request so far, which the refused paid one must leave unchanged.
        int free = asked(1201);
        assertEquals("the free ones cost nothing", 0, serverMoney());

        // the next costs data/spirit.txt's copper, which the new role lacks
        game.tap(panel.refineButton);
        game.frames(2);
        assertTrue("refused", UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        game.pressOk();
        assertEquals(free, asked(1201));
        // Both sides reach 0 afterwards, so the refine took exactly the 1000 credited.
        credit(2, 1000);
        game.tap(panel.refineButton);
        assertTrue("paid in copper", game.framesUntil(() -> !panel.busy && !panel.animating && RefinePanel.spirits.length == free + 1, 100));
        assertEquals(0, GameData.getInstance().getMoney());
        assertEquals("the server takes the same", 0, serverMoney());

        // an advanced refine costs the gold its prompt shows
        credit(1, Spirit.getAdvancedRefineCost());
        game.tap(panel.advancedButton);
        game.pressOk(); // 需花费…，是否确定？
        assertTrue("paid in gold", game.framesUntil(() -> !panel.busy && !panel.animating && RefinePanel.spirits.length == free + 2, 100));
        assertEquals(0, GameData.getInstance().getCoin());
        assertEquals("the server takes the same", 0, game.serverRole().getInt("economy.gold", -1));
    }

    @Test
    public void aGodGeneralsStonesReturnForCopperAndTheServerKeepsThemAndItsStage() throws Exception {
        // as an earlier session left the role: its first god general at the third stage, 500 copper
        Role role = LoginSteps.prepareRole(game, "青云");
        // God general 1 at stage 3, with 500 copper to pay for returning its stones.
        role.put("roles.godphase.1", 3);
        role.put("login.money", 500L);
        assertTrue(LoginSteps.signInToRole(game));
        game.tapFunction(30); // 商城
        assertTrue("the god-general panel opens", game.framesUntil(() -> ShopPanel.getInstance() != null && ShopPanel.getInstance().isVisible(), 30));
        ShopPanel panel = ShopPanel.getInstance();
        game.frames(2);
        game.tap(panel.tabTwoButton);
        game.frames(2);
        // Panel-relative coordinates for the row; selectedIndex then names the general read below.
        game.tap(panel.getX() + 40, panel.getY() + 125); // the list's second row, the first god general
        game.frames(2);
        AttributeNames general = panel.partners[panel.selectedIndex];
        assertEquals(3, general.godPhase);

        // its stages' stones (2 and 3 of stone 1, data/partners.txt) return at 100 copper each (data/partnerup.txt)
        game.tap(panel.returnStoneButton);
        game.frames(2);
        game.pressOk(); // 返还5颗…是否确定？
        // Five stones at 100 copper each take all 500, and the stage drops to 1.
        assertTrue("back to the first stage", game.framesUntil(() -> asked(1505) == 1 && general.godPhase == 1 && !panel.waitingForServer, 100));
        assertEquals(5, GameData.getInstance().getItemCount(1));
        assertEquals("the server takes the stones' price in copper", 0, serverMoney());
        assertEquals("and keeps the stones", 5, ((JSONObject) role.data.get("economy.stones")).optInt("1"));
        assertEquals(1, role.getInt("roles.godphase.1", 0));

        // the server credits 2 more of stone 1 and tells the client so (push 507, kind 8)
        ((JSONObject) role.data.get("economy.stones")).put("1", 7);
        game.server.push(game.serverSession(), 507, "[8,2]");
        assertTrue("counted where the god-general pages read them", game.framesUntil(() -> GameData.getInstance().getItemCount(1) == 7, 100));
    }

    @Test
    public void tenSummonsTickedBeforeSummoningAskForTheirGold() throws Exception {
        Role role = LoginSteps.prepareRole(game, "青云");
        // With 300 gold the first ten costs 135, leaving 165.
        role.put("economy.gold", 300);
        assertTrue(LoginSteps.signInToRole(game));
        game.tapFunction(30); // 商城
        assertTrue(game.framesUntil(() -> ShopPanel.getInstance() != null && ShopPanel.getInstance().isVisible(), 30));
        ShopPanel panel = ShopPanel.getInstance();
        game.frames(2);
        game.tap(panel.tenTimesCheckBox); // 十连
        game.frames(2);
        // the day's free summon unused: the first of the ten is free, on both sides
        game.tap(panel.summonButton); // 请神
        assertTrue(game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 50));
        // 135 is nine priced summons at 15 each, since the day's free summon covers the first.
        assertEquals("使用135金锭进行10次请神|是否确定？", GameHarness.<String>field(((MessageBox) UiRoot.getInstance().getTopDialog()).body, "text"));
        game.pressOk();
        assertTrue("请神成功", game.framesUntil(() -> GameData.getInstance().currentCount == 10, 100));
        assertEquals("the client took the confirm's price", 165, GameData.getInstance().getCoin());
        assertEquals("the server took the same", 165, role.getInt("economy.gold", 0));
        game.pressOk();
        // the day's free summon used: the next ten, still ticked, are all priced
        game.tap(panel.summonButton); // 请神
        assertTrue(game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 50));
        // With the free summon used, all ten are priced: 10 × 15 = 150.
        assertEquals("the ten summons' gold, 1506's", "使用150金锭进行10次请神|是否确定？", GameHarness.<String>field(((MessageBox) UiRoot.getInstance().getTopDialog()).body, "text"));
    }

    @Test
    public void theLoginRewardTakenTodayShowsTakenAtSignIn() throws Exception {
        // the role took its first day's login reward earlier today (the server's clock at noon, GMT+8, so the day holds)
        game.server.clockOffset = com.eldato.XianMo_OL.CommonUtil.startOfDay(System.currentTimeMillis()) + 12 * 3600000L - System.currentTimeMillis();
        Role role = LoginSteps.prepareRole(game, "青云");
        // The day number is now() divided by 86,400,000, so it matches the day the server computes
        // at sign-in.
        role.put("economy.loginDay", game.server.now() / 86400000L);
        role.put("economy.loginDays", 1);
        role.put("economy.loginClaimed", new org.json.JSONArray().put(1));
        assertTrue(LoginSteps.signInToRole(game));
        game.tapFunction(26);
        ActivityRewardWindow window = ActivityRewardWindow.getInstance();
        // Stage 2 is the activity page and stage 1 the login-reward page.
        assertTrue("nothing pending there, it opens at the activity page", game.framesUntil(() -> window.stage == 2, 50));
        game.frames(2);
        game.tap(window.loginRewardButton);
        assertTrue(game.framesUntil(() -> window.stage == 1, 50));
        game.frames(2);
        // Day 1 is already claimed, so its claim button is hidden.
        assertFalse("day 1 shows taken, nothing to claim", GameHarness.<Button2[]>field(window, "claimButtons")[0].isVisible());
    }
}
