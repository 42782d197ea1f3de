package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.Item;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The economy jobs from the city: the shop of the city's trader NPC, recharge through the VIP page
 * (the pay SDK answers unpaid), gifts and gift codes, the cornucopia, the activity window, the
 * treasure box (bought from the trader, opened in the bag), the exchange activity and the
 * god-general summon (请神).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class EconomyJobTest {

    @Rule
    public final GameHarness game = GameHarness.inCity();

    private void tap(Widget w) throws InterruptedException {
        game.tap(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
        game.frames(2);
    }

    /** Walks to the city's trader and opens his shop from his dialog; the shop's only page. */
    private GoodsListWidget openTheTradersShop() throws Exception {
        CityScene city = CityScene.getInstance();
        // the trader (npc 2 of data/npc.txt) stands at 260,320 of the map
        game.tap(260 - city.scrollX, 320 - city.scrollY);
        assertTrue("the trader's dialog opens", game.framesUntil(() -> NpcDialog.getInstance() != null
                && NpcDialog.getInstance().talkSource.getNpcId() == 2, 200));
        NpcDialog dialog = NpcDialog.getInstance();
        game.frames(2);
        assertEquals("买药品", dialog.options[0].text);
        tap(dialog.options[0]);
        assertTrue("the shop opens", game.framesUntil(() -> GoodsPage.getInstance() != null, 20));
        game.frames(2);
        GoodsListWidget goods = (GoodsListWidget) GoodsPage.getInstance().container.getItem(0);
        assertEquals("the city shop's row of data/shop.txt", 4, goods.buyButtons.length);
        return goods;
    }

    @Test
    public void theTradersShopSellsAPetEggIntoTheBagAndRefusesTheMedicineTheCopperCannotPay() throws Exception {
        GoodsListWidget goods = openTheTradersShop();

        int eggs = Item.sumCounts(11, 1);
        tap(goods.buyButtons[2]); // data/item.txt prices no pet egg
        assertTrue("it is bought", game.framesUntil(() -> Item.sumCounts(11, 1) == eggs + 1, 200));
        assertTrue(game.server.received().contains(601));

        // the medicine costs 50 (data/item.txt) and the new role has no copper
        assertEquals(0, GameData.getInstance().getMoney());
        int asked = java.util.Collections.frequency(game.server.received(), 601);
        int held = Item.sumCounts(3, 1);
        tap(goods.buyButtons[0]);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertEquals("nothing more is asked for", asked, java.util.Collections.frequency(game.server.received(), 601));
        assertEquals(held, Item.sumCounts(3, 1));

        // the medicine's icon opens its detail, priced as the list prices it
        game.pressOk();
        tap(GameHarness.<GoodsDetailButton[]>field(goods, "detailButtons")[0]);
        java.util.Map<String, ?> texts = GameHarness.field(com.eldato.engine.graphics.Graphics.get(game.gl), "textCache");
        assertTrue("the detail shows the medicine's price of 50", GoodsPage.getInstance().detailPanel != null
                && texts.keySet().stream().anyMatch(k -> k.startsWith("价格：50\u0000")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anUnpaidRechargeShowsItsResultAndGrantsNothing() throws Exception {
        long coin = GameData.getInstance().getCoin();
        // the role's head at the top left opens the VIP page
        int[] head = GameHarness.<int[][]>field(PowerPanel.getCurrent(), "hitRects")[0];
        game.tap(head[0] + head[2] / 2, head[1] + head[3] / 2);
        game.frames(2);
        VipPanel vip = VipPanel.getInstance();
        assertTrue("the VIP page opens", vip != null && vip.isVisible());
        tap(vip.rechargeButton);
        RechargePanel recharge = RechargePanel.getInstance(null);
        assertTrue("the recharge screen opens", recharge.shown);
        assertEquals(2, recharge.chargeList.getCount());

        recharge.chargeList.setSelectedIndex(1);
        game.tap(recharge.getWidth() / 2 + 60, recharge.getHeight() - 30); // 充值
        game.frames(2);
        assertEquals("the pay page of the chosen offer", 2, recharge.page);
        game.tap(recharge.getWidth() / 2 - 70, recharge.getHeight() - 30); // 确定
        assertTrue("the order is asked for", game.framesUntil(() -> game.server.received().contains(2702), 200));
        assertTrue(game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));

        assertEquals(1, PayView.payResult);
        assertEquals("支付失败，请重试", PayView.payResultData);
        assertFalse("the payment is over", RechargePanel.payPending);
        assertEquals("nothing is granted", coin, GameData.getInstance().getCoin());
        Map<String, Object[]> orders = (Map<String, Object[]>) game.server.data.get("sdk.orders");
        assertEquals(1, orders.size());
        assertEquals(Boolean.FALSE, orders.values().iterator().next()[3]);
    }

    @Test
    public void aGiftFromTheLoginDataIsClaimedOnceIntoTheMoney() throws Exception {
        assertTrue("the login data lists the new role's gift", GameData.getInstance().hasGift);
        long money = GameData.getInstance().getMoney();
        game.tapFunction(73);
        game.frames(2);
        GiftMenu gifts = GiftMenu.getCurrentInstance();
        assertEquals("新手礼包", gifts.selectedGift.name);
        game.tap(gifts.getX() + gifts.getWidth() * 3 / 4, gifts.getY() + 360); // 领取
        assertTrue("it is claimed", game.framesUntil(() -> game.server.received().contains(2902)
                && UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
        assertEquals(money + 1000, GameData.getInstance().getMoney());
        assertEquals("the gift that needs a code is left", 1, GameData.getInstance().giftItems.length);
        assertEquals(3, GameData.getInstance().giftItems[0].type);
        assertEquals("the server refuses it the second time", 0, game.request(2902, GameData.userId, 1));
        game.pressOk();
        game.tapField(gifts, "closeButton");

        // a privilege (至尊特权 30 days) the test gives the role as its own gift (the stand-in gives none), seen at the next sign-in
        game.serverRole().put("economy.giftList", new org.json.JSONArray().put(new org.json.JSONArray().put("至尊特权").put("21,1,30").put("特权礼包").put("1")));
        ItemsJobTest.signInAgain(game);
        assertEquals("the login data lists it after the code gift", 2, GameData.getInstance().giftItems.length);
        com.eldato.XianMo_OL.AttributeNames lead = GameData.getInstance().teamRoles[GameData.selfIndex];
        int power = lead.getPower();
        game.tapFunction(73);
        game.frames(2);
        GiftMenu list = GiftMenu.getCurrentInstance();
        tap(list.itemList.getItem(1));
        assertEquals("至尊特权", list.selectedGift.name);
        int claims = java.util.Collections.frequency(game.server.received(), 2902);
        game.tap(list.getX() + list.getWidth() * 3 / 4, list.getY() + 360); // 领取
        assertTrue("it is claimed", game.framesUntil(() -> java.util.Collections.frequency(game.server.received(), 2902) == claims + 1
                && UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
        // data/privilege.txt's row 1 adds 生命 400, 绝技攻击 300, 绝技防御 300: power 400 / 4 + 300 / 3 + 300 / 3 * 70%
        assertEquals("the lead's power rises by the table's values", power + 270, lead.getPower());
        assertEquals("and it pays no copper", money + 1000, game.serverRole().getLong("login.money", 0));
    }

    @Test
    public void aGiftCodeOfLettersIsSentInCapitalsAndClaimsTheCodeGiftIntoTheBag() throws Exception {
        game.server.data.put("economy.giftCodes", new org.json.JSONObject().put("ABCD", 2));
        game.tapFunction(73);
        game.frames(2);
        GiftMenu gifts = GiftMenu.getCurrentInstance();
        tap(gifts.itemList.getItem(1));
        assertEquals("推广礼包", gifts.selectedGift.name);
        game.frames(2);
        java.lang.reflect.Field field = GiftMenu.class.getDeclaredField("codeInput");
        field.setAccessible(true);
        TextInput input = (TextInput) field.get(gifts);
        int held = Item.sumCounts(3, 1);

        enterCode(input, "ab1");
        tap(gifts.getX() + gifts.getWidth() * 3 / 4, gifts.getY() + 360); // 领取
        assertTrue("only letters make a code", UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertFalse(game.server.received().contains(513));
        UiRoot.getInstance().dismiss(UiRoot.getInstance().getTopDialog());

        enterCode(input, "abcd");
        tap(gifts.getX() + gifts.getWidth() * 3 / 4, gifts.getY() + 360);
        assertTrue("the code gift is claimed", game.framesUntil(() -> Item.sumCounts(3, 1) == held + 5, 200));
        assertEquals("the code gift leaves the list", 1, GameData.getInstance().giftItems.length);
        assertEquals(1, GameData.getInstance().giftItems[0].id);
        assertEquals("a code serves a role once", 0, game.request(513, GameData.userId, 2, "ABCD"));
    }

    private void tap(int x, int y) throws InterruptedException {
        game.tap(x, y);
        game.frames(2);
    }

    /** Taps the code field and types text into the keyboard box it opens. */
    private void enterCode(TextInput input, String text) throws InterruptedException {
        tap(input);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText(text);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        game.frames(2);
    }

    /** Opens the cornucopia from the city and draws the day's free draw; the panel, the wheel stopped. */
    private CornucopiaPanel drawTheFreeCornucopia() throws Exception {
        game.tapFunction(29);
        CornucopiaPanel panel = CornucopiaPanel.getExisting();
        assertTrue("the cornucopia loads with the day's free draw", game.framesUntil(() -> panel.state == 1
                && panel.taobaoButton != null && panel.taobaoButton.isEnabled(), 100));
        tap(panel.taobaoButton); // 淘宝
        assertTrue("the wheel turns and stops", game.framesUntil(() -> game.server.received().contains(1101)
                && panel.state == 1 && panel.topRecords != null && !panel.topRecords.isEmpty(), 400));
        return panel;
    }

    @Test
    public void theFreeCornucopiaDrawTurnsTheWheelAndGivesItsItemsGold() throws Exception {
        long coin = GameData.getInstance().getCoin();
        CornucopiaPanel panel = drawTheFreeCornucopia();
        assertEquals(0, GameData.getInstance().freeLottery);
        int[] gold = { 5, 10, 20, 30, 50, 100 }; // the first wheel of data/cornucopia.txt
        assertEquals(coin + gold[panel.currentItem], GameData.getInstance().getCoin());
        assertEquals(panel.currentItem + 1, ((PrizeInfo) panel.topRecords.get(0)).num);
        com.eldato.server.Role role = game.serverRole();
        assertEquals("the server keeps the same gold", GameData.getInstance().getCoin(), role.getInt("economy.gold", 0));
    }

    @Test
    public void theDailyGoalOfADrawGivesItsRewardInTheActivityWindowOnce() throws Exception {
        CornucopiaPanel panel = drawTheFreeCornucopia();
        tap(panel.backButton);
        long money = GameData.getInstance().getMoney();
        long gold = GameData.getInstance().getCoin();
        game.tapFunction(26);
        ActivityRewardWindow window = ActivityRewardWindow.getInstance();
        assertTrue("it opens at the day's login reward", game.framesUntil(() -> window.stage == 1, 50));
        tap(window.activityButton);
        assertTrue("the activity page has the goal to be claimed", game.framesUntil(() -> window.stage == 2
                && window.progressList != null, 50));
        game.frames(2);
        game.tap(window.progressList.getX() + 60, window.progressList.getY() + ProgressBarView.ENTRY_HEIGHT / 2); // 领取
        assertTrue("it is claimed", game.framesUntil(() -> game.server.received().contains(330) && !window.requestPending, 200));
        assertEquals("data/weal.txt's daily goal gives 800 copper and 5 gold", money + 800, GameData.getInstance().getMoney());
        com.eldato.server.Role role = game.serverRole();
        assertEquals(money + 800, role.getLong("login.money", 0));
        assertEquals(gold + 5, GameData.getInstance().getCoin());
        assertEquals(gold + 5, role.getInt("economy.gold", 0));
        assertEquals("the server refuses it the second time", 0, game.request(330, GameData.userId, (byte) 1));
    }

    @Test
    public void theLoginRewardOfTheDaySignedInOnIsClaimedOnceInTheActivityWindow() throws Exception {
        assertEquals("the server counts the first day", 1, GameData.getInstance().loginDays);
        long money = GameData.getInstance().getMoney();
        game.tapFunction(26);
        ActivityRewardWindow window = ActivityRewardWindow.getInstance();
        assertTrue("it opens at the login page", game.framesUntil(() -> window.stage == 1, 50));
        game.frames(2);
        Button2 claim = ((Button2[]) field(window, "claimButtons"))[0];
        tap(claim); // 领取: day 1 of data/weal.txt's login table
        assertTrue("it is claimed", game.framesUntil(() -> game.server.received().contains(329) && !window.requestPending, 200));
        assertEquals(money + 1000, GameData.getInstance().getMoney());
        assertEquals(money + 1000, game.serverRole().getLong("login.money", 0));
        game.pressOk();
        assertFalse("the day is taken", claim.isVisible());
        assertEquals("the server refuses it the second time", 0, game.request(329, GameData.userId));

        // the next day, signed in again: day 2 of the round is offered and claimed
        tap(widget(window, "backButton"));
        game.server.clockOffset = 86400000L;
        ItemsJobTest.signInAgain(game);
        assertEquals("the server counts the second day", 2, GameData.getInstance().loginDays);
        game.tapFunction(26);
        ActivityRewardWindow again = ActivityRewardWindow.getInstance();
        assertTrue(game.framesUntil(() -> again.stage == 1, 50));
        game.frames(2);
        Button2 second = ((Button2[]) field(again, "claimButtons"))[1];
        tap(second); // 领取: day 2
        assertTrue("it is claimed", game.framesUntil(() -> java.util.Collections.frequency(game.server.received(), 329) == 3
                && !again.requestPending, 200));
        assertEquals(money + 2000, GameData.getInstance().getMoney());
        assertEquals(money + 2000, game.serverRole().getLong("login.money", 0));
        game.pressOk();
        assertFalse("the day is taken", second.isVisible());
    }

    @Test
    public void theDailySalaryIsTakenOnceAndNotOfferedAgainAfterANewSignIn() throws Exception {
        game.tapFunction(33);
        CityScene city = CityScene.getInstance();
        assertTrue("特权 offers the day's salary", (Boolean) field(city, "salaryOpen"));
        game.frames(2);
        tap(widget(city, "salaryButton")); // 领取
        assertTrue("it is taken and its panel closes", game.framesUntil(() -> game.server.received().contains(332)
                && !GameHarness.<Boolean>field(city, "salaryOpen"), 200));
        ItemsJobTest.signInAgain(game);
        assertTrue("the login data says it is taken", GameData.getInstance().getSalary);
        game.tapFunction(33);
        assertFalse("特权 no longer offers it", (Boolean) field(CityScene.getInstance(), "salaryOpen"));

        // the next server day, signed in again, it is offered; taken meanwhile on another device, the tap is refused
        game.framesUntil(() -> GameHarness.field(CityScene.getInstance(), "closeButton") != null, 20);
        tap(widget(CityScene.getInstance(), "closeButton")); // the online reward that 特权 opened instead
        game.server.clockOffset = 86400000L;
        ItemsJobTest.signInAgain(game);
        game.tapFunction(33);
        CityScene next = CityScene.getInstance();
        assertTrue("特权 offers the new day's salary", (Boolean) field(next, "salaryOpen"));
        assertEquals(1, game.request(332, game.serverSession().key));
        game.frames(2);
        tap(widget(next, "salaryButton"));
        assertTrue("the refusal in the client's words gives the city back", game.framesUntil(() -> java.util.Collections.frequency(game.server.received(), 332) == 3
                && next.state == 0, 200));
    }

    @Test
    public void theOnlineRewardUnderPrivilegeCountsDownAndPaysItsRowOnceItsMinutesAreOnline() throws Exception {
        CityScene city = CityScene.getInstance();
        game.tapFunction(33);
        tap(widget(city, "salaryButton")); // the salary taken first
        game.framesUntil(() -> GameData.getInstance().getSalary && city.state == 0, 200);
        long money = game.serverRole().getLong("login.money", 0);
        game.tapFunction(33);
        java.util.Map<String, ?> texts = GameHarness.field(com.eldato.engine.graphics.Graphics.get(game.gl), "textCache");
        assertTrue("特权's online reward draws data/weal.txt's row, 100 copper, and its 10 minutes' countdown", game.framesUntil(() -> GameHarness.field(city, "claimButton") != null
                && texts.keySet().stream().anyMatch(k -> k.startsWith("100\u0000")) && texts.keySet().stream().anyMatch(k -> k.startsWith("距下次领奖还有09:")), 20));
        tap(widget(city, "closeButton")); // its close button
        assertTrue("it closes without a claim", city.state == 0 && !GameHarness.<Boolean>field(city, "claimOpen") && !game.server.received().contains(328));
        game.tapFunction(33);
        tap(widget(city, "claimButton")); // 领取, before the minutes
        assertTrue("the server answers the time online and the panel closes", game.framesUntil(() -> game.server.received().contains(328)
                && !GameHarness.<Boolean>field(city, "claimOpen"), 200));
        assertEquals("it pays nothing", money, game.serverRole().getLong("login.money", 0));
        assertEquals(money, GameData.getInstance().getMoney());
        game.clockAt(game.server.now() + 11 * 60000L);
        game.tapFunction(33);
        tap(widget(city, "claimButton")); // 领取, 11 minutes on
        assertTrue("it is paid, the panel closes and the city takes taps again", game.framesUntil(() -> GameData.getInstance().getMoney() == money + 100
                && city.state == 0 && !GameHarness.<Boolean>field(city, "claimOpen"), 200));
        assertEquals(money + 100, game.serverRole().getLong("login.money", 0));

        // the day's last row taken, signed in again: 特权 opens nothing and the city takes taps (the bag opens)
        ItemsJobTest.signInAgain(game);
        game.tapFunction(33);
        game.tapFunction(2);
        assertTrue("the bag opens", game.framesUntil(() -> BagUI.getInstance() != null && BagUI.getInstance().isVisible(), 30));
    }

    /** The private widget under name of owner (the controls these screens keep to themselves). */
    private static Widget widget(Object owner, String name) throws Exception {
        return (Widget) field(owner, name);
    }

    @Test
    public void aTreasureBoxFromTheTraderOpensInTheBagForItsFreeFirstSlotAndLeavesItWhenClosed() throws Exception {
        GoodsListWidget goods = openTheTradersShop();
        tap(goods.buyButtons[3]); // the box costs nothing
        assertTrue("the box is bought", game.framesUntil(() -> Item.sumCounts(10, 1) == 1, 200));
        tap(GoodsPage.getInstance().closeButton);
        assertEquals("the shop closes", null, GoodsPage.getInstance());

        BagUI bag = ItemsJobTest.openBag(game);
        ItemsJobTest.tapCell(game, bag, ItemsJobTest.indexOf(bag.bagItems, 10));
        int box = bag.bagItems[bag.selectedIndex].getId();
        tap(widget(bag, "openButton")); // 打开
        assertTrue("the box's slots come", game.framesUntil(() -> bag.detailPanel != null, 200));
        TreasureBoxView panel = bag.detailPanel;
        game.frames(2);

        // opening every slot at once costs the later openings' copper (data/item.txt), which a new role lacks
        tap(widget(panel, "openAllButton"));
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        UiRoot.getInstance().dismiss(UiRoot.getInstance().getTopDialog());
        game.frames(2);
        assertFalse(game.server.received().contains(2558));

        tap(widget(panel, "openButton")); // 砸宝: the first opening is free
        game.pressOk();
        assertTrue("a slot is opened", game.framesUntil(() -> game.server.received().contains(2558) && !panel.requesting
                && !panel.rolling && !panel.finishing, 400));
        assertEquals("one slot is opened", 1, ((org.json.JSONArray) game.serverRole().data.get("economy.box." + box)).length());
        assertEquals("its copper, if copper", game.serverRole().getLong("login.money", 0), GameData.getInstance().getMoney());
        assertEquals("its stuff, if stuff", game.serverCount(2, 1), Item.sumCounts(2, 1));
        assertEquals(game.serverCount(2, 2), Item.sumCounts(2, 2));

        tap(widget(panel, "closeButton"));
        game.pressOk(); // 关闭宝箱会消失
        assertTrue("the opened box leaves the bag", game.framesUntil(() -> ItemsJobTest.indexOf(bag.bagItems, 10) < 0, 200));
        assertEquals("and the server's", 0, game.serverCount(10, 1));
    }

    @Test
    public void theExchangeActivityGivesTheRewardOfADayLoggedInOnceAndNotOneStillAhead() throws Exception {
        long money = GameData.getInstance().getMoney();
        PowerPanel menu = PowerPanel.getCurrent();
        tap(widget(menu, "foldedMenu")); // its icon stands in the right column of the unfolded menu
        assertTrue("the menu unfolds", game.framesUntil(() -> menu.menuMode == 2 && menu.scrollVelocity == 0 && menu.scrollStep == 0, 60));
        assertTrue("its icon is shown", menu.findFunction(59).unlocked);
        ItemsJobTest.openFromCity(game, 59);
        assertEquals("the icon opens it", 59, PowerPanel.currentMenu);
        ExchangeActivityView view = ExchangeActivityView.getCurrent();
        ActivityEntry entry = ExchangeActivityView.activities[ExchangeActivityView.currentIndex];
        assertEquals("it opens at the goal reached (data/exchange.txt)", "登录有礼", entry.name);
        assertEquals("the server's own activity comes first", "充值有礼", ExchangeActivityView.activities[0].name);
        assertEquals("and the file's five", 6, ExchangeActivityView.activities.length);
        RewardListView[] rows = (RewardListView[]) field(view, "rewardCells");

        tap(widget(rows[1], "claimButton")); // three days logged in: not yet
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        UiRoot.getInstance().dismiss(UiRoot.getInstance().getTopDialog());
        game.frames(2);
        assertFalse(game.server.received().contains(2651));

        tap(widget(rows[0], "claimButton")); // the first day
        assertTrue("it is claimed", game.framesUntil(() -> game.server.received().contains(2651) && entry.claimed[0], 200));
        assertEquals(money + 500, GameData.getInstance().getMoney());
        assertEquals(money + 500, game.serverRole().getLong("login.money", 0));
        assertEquals("the server refuses it the second time", 0, game.request(2651, GameData.userId, 1));

        game.pressOk();
        tap(view.activityTabs[0].getX() + 40, view.activityTabs[0].getY() + 20); // its tab
        assertTrue("the server's activity shows the picture it names", game.framesUntil(() -> ExchangeActivityView.currentIndex == 0
                && ExchangeActivityView.activities[0].sprite != null, 100));
        tap(view.activityTabs[5].getX() + 40, view.activityTabs[5].getY() + 20); // 活动咨询 (data/exchange.txt's kind 8)
        assertTrue("its link is drawn", game.framesUntil(() -> ExchangeActivityView.currentIndex == 5 && GameHarness.field(view, "queryButtonBounds") != null, 20));
        int[] link = GameHarness.field(view, "queryButtonBounds");
        tap(link[0] + link[2] / 2, link[1] + link[3] / 2); // 点击跳转到活动咨询
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(game.activity.get()).getNextStartedActivity();
        assertEquals("it opens the activity web page (75)", ActitivitisesWap.class.getName(), opened.getComponent().getClassName());
        game.tap(view.getX() + view.getWidth() - 10, view.getY() + 10); // the window's close button
        game.frames(2);
        assertEquals("it closes", null, ExchangeActivityView.getCurrent());
    }

    @Test
    public void theDaysFreeSummonGivesAGodGeneralAndTheNextAsksForGoldTheRoleLacks() throws Exception {
        game.tapFunction(30);
        game.frames(2);
        ShopPanel panel = ShopPanel.getInstance();
        tap(panel.summonButton); // 请神
        assertTrue("a god general comes", game.framesUntil(() -> game.server.received().contains(1502)
                && UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
        assertEquals("the login data's free summon is used", 1, GameData.getInstance().currentCount);
        assertEquals(1, ((org.json.JSONArray) game.serverRole().data.get("economy.gods")).length());
        UiRoot.getInstance().dismiss(UiRoot.getInstance().getTopDialog());
        game.frames(2);

        tap(panel.summonButton); // the next costs gold, which a new role lacks
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertEquals("nothing more is asked for", 1, java.util.Collections.frequency(game.server.received(), 1502));
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
