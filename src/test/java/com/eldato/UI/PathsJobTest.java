/*
 * Drives the client from sign-in through taps on a GameHarness and checks that each job reached
 * this way leaves the client's GameData and the server's role data in agreement. Each test first
 * seeds the server, using LoginSteps.prepareRole, extra accounts, sessions or direct role fields,
 * and only then signs in, so the client starts from those values. It then waits frame by frame
 * with framesUntil for a screen or a request to appear. The helpers are shared: tap always runs
 * two frames after a tap, asked counts protocol numbers the server has received, and the two
 * equipment counters read the same sword on each side so a purchase can be checked as a
 * difference.
 */
package com.eldato.UI;

import static com.eldato.XianMo_OL.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.Message2;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.server.Account;
import com.eldato.server.Role;
import com.eldato.server.Session;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Jobs whose screens stood without a way in, reached by taps from the start: the trader's
 * equipment, flowers given from a player's photo, the faction's flip game from its notice.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class PathsJobTest {

    /**
     * JUnit applies the rule around every test, so each test gets a fresh harness built in the
     * constructor.
     */
    @Rule
    public final GameHarness game;

    public PathsJobTest() throws Exception {
        game = new GameHarness();
    }

    /**
     * The two frames let the tapped widget react before the next assertion reads UI state.
     */
    private void tap(Widget w) throws InterruptedException {
        game.tap(w);
        game.frames(2);
    }

    /**
     * Counts every occurrence of the number in the server's received list, so repeated requests
     * add up; for example, two flips make asked(1923) return 2.
     */
    private int asked(int protocol) {
        return Collections.frequency(game.server.received(), protocol);
    }

    /**
     * Counts bag entries on the server whose type is equipment and whose num matches. The role's
     * "items.goods" must hold a list, otherwise the cast or loop fails rather than returning 0.
     */
    private int serverEquipment(int num) {
        int count = 0;
        for (Object g : (List<?>) game.serverRole().data.get("items.goods")) {
            JSONObject o = (JSONObject) g;
            count += o.optInt("type") == Equipment.TYPE && o.optInt("num") == num ? 1 : 0;
        }
        return count;
    }

    /**
     * Client-side counterpart of serverEquipment; a null array or null slots simply count as
     * nothing.
     */
    private static int clientEquipment(int num) {
        int count = 0;
        Equipment[] all = Equipment.getAll();
        for (int i = 0; all != null && i < all.length; i++) {
            count += all[i] != null && all[i].getNum() == num ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theTradersSecondOptionSellsASwordForItsPriceInCopper() throws Exception {
        // 105 copper, so buying the 100-copper sword leaves the 5 asserted at the end.
        LoginSteps.prepareRole(game, "青云").put("login.money", 105L);
        assertTrue(LoginSteps.signInToRole(game));
        CityScene city = CityScene.getInstance();
        // the trader (npc 2 of data/npc.txt) stands at 260,320 of the map
        game.tap(260 - city.scrollX, 320 - city.scrollY);
        assertTrue("the trader's dialog opens", game.framesUntil(() -> NpcDialog.getInstance() != null
                && NpcDialog.getInstance().talkSource.getNpcId() == 2, 200));
        game.frames(2);
        NpcDialog dialog = NpcDialog.getInstance();
        // Option 1 is the equipment shop, while PaymentsJobTest uses option 0 for medicines.
        assertEquals("买装备", dialog.options[1].text);
        tap(dialog.options[1]);
        assertTrue("the equipment shop opens", game.framesUntil(() -> GoodsPage.getInstance() != null, 20));
        game.frames(2);
        GoodsListWidget goods = (GoodsListWidget) GoodsPage.getInstance().container.getItem(0);
        assertEquals("shop 1's equipment in data/shop.txt", 1, goods.buyButtons.length);

        // Snapshots taken before buying, so the asserts check one added sword rather than a total.
        int held = clientEquipment(1);
        int kept = serverEquipment(1);
        tap(goods.buyButtons[0]);
        // The client must send request 602 before the bag is checked.
        assertTrue(game.framesUntil(() -> game.server.received().contains(602), 200));
        assertTrue("the sword comes into the bag", game.framesUntil(() -> clientEquipment(1) == held + 1, 200));
        // its price in data/equip.txt, as the list shows it, is 100
        assertEquals(100, Equipment.getPriceById(1));
        // 105 − 100 = 5 on the client, and the next line checks that the server holds the same
        // amount.
        assertEquals(5, GameData.getInstance().getMoney());
        assertEquals(5L, game.serverRole().getLong("login.money", 0));
        assertEquals(kept + 1, serverEquipment(1));
    }

    @Test
    public void theGiftPanelOfAPlayersPhotoSendsTheChosenOfferForGold() throws Exception {
        // A second account whose role 白露 has one photo, stored as [id, name], with its small image
        // at cache/photo/<roleId>/<photoId>s.jpg, the file that the photo panel loads.
        Account other = new Account(game.server.nextId(), "player09", "abc123");
        Role white = new Role(game.server.nextId(), "白露");
        white.put("login.level", 12);
        other.roles.add(white);
        game.server.accounts.put(other.name, other);
        long photoId = game.server.nextId();
        List<Object[]> album = new java.util.ArrayList<Object[]>();
        album.add(new Object[] { photoId, "花海" });
        white.put("social.photos", album);
        game.server.putFile("cache/photo/" + white.id + "/" + photoId + "s.jpg", new byte[] { 1, 2, 3 });
        // 25 gold; the chosen offer costs 10, which leaves the 15 asserted on both sides.
        LoginSteps.prepareRole(game, "青云").put("economy.gold", 25);
        assertTrue(LoginSteps.signInToRole(game));
        assertEquals(25, GameData.getInstance().getCoin());

        game.tapFunction(43);
        game.frames(3);
        FlowerPhotoScreen screen = FlowerPhotoScreen.getInstance();
        ((TextInput) field(screen, "searchBox")).setText("白露");
        tap(field(screen, "searchButton"));
        // The panel is ready only when it is not busy and has its photo names.
        assertTrue("her page with her photos", game.framesUntil(() -> screen.photoPanel != null && !screen.photoPanel.busy
                && screen.photoPanel.getPhotoNames() != null, 200));
        game.frames(2);
        tap(field(screen, "photoButton"));
        assertTrue("her photo", game.framesUntil(() -> screen.otherPhotoList != null && !screen.busy, 200));
        game.frames(3);
        // The open list's sourceId proves that the photos shown are hers.
        assertEquals(white.id, screen.otherPhotoList.sourceId);

        // the offers are drawn beside the photo: the second, 9 flowers for 10 gold
        ButtonListener offers = field(screen, "flowerGiftList");
        // Selecting the second offer sets rewardItem, and the gift button sends that offer.
        tap(offers.getItem(1));
        assertEquals(offers.getItem(1), screen.rewardItem);
        tap(screen.giftButton);
        game.pressOk(); // 花费10金锭送花！是否确定？
        assertTrue(game.framesUntil(() -> game.server.received().contains(2206), 200));
        assertTrue("sent", game.framesUntil(() -> GameData.getInstance().flowerSentToday, 200));
        assertEquals(15, GameData.getInstance().getCoin());
        assertEquals(15, game.serverRole().getInt("economy.gold", 0));
    }

    @Test
    public void theFlipNoticeOpensTheFlipGameOnTheFactionMapAndASecondFlipWaitsForTheRefresh() throws Exception {
        // a member of the first faction (level 3) since three days
        Role role = LoginSteps.prepareRole(game, "青云");
        // A server session bound to the role, so request 1902 for faction 1 can be made before the
        // client signs in; it must return 1.
        Session earlier = game.server.newSession(game.server.accounts.get("1234567"));
        earlier.role = role;
        assertEquals(1, game.request(1902, earlier.key, 1));
        // Three days back is 3 × 24 × 3600 × 1000 = 259,200,000 ms.
        role.put("faction.joined", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        // a second member, 白露, signed in on her own device
        Session hers = game.otherPlayer("player09", "白露");
        assertEquals(1, game.request(1902, hers.key, 1));
        assertTrue(LoginSteps.signInToRole(game));
        assertTrue("the flip game's notice", game.framesUntil(() -> SocialJobTest.notice("翻翻乐") != null, 100));

        // Function 46 moves to the faction map, and the wait allows up to 600 frames for it to
        // load and settle.
        game.tapFunction(46);
        assertTrue("the faction map", game.framesUntil(() -> CityScene.getInstance().battleActive && GameHarness.sceneIdle(), 600));
        // Function 51 opens the mail dialog, whose notice tab lists the flip notice.
        game.tapFunction(51);
        MailDialog dialog = MailDialog.getInstance();
        tap(dialog.noticeTab);
        Message2 notice = SocialJobTest.notice("翻翻乐");
        // Finds the notice's row and drags the list up by 80 px at a time, at most 10 times, until
        // the row's bottom is inside the list. If the row is never found, the enter-button assert
        // below fails.
        for (int i = 0; i < dialog.noticeList.getChildCount(); i++) {
            Widget row = dialog.noticeList.getChild(i);
            if (((EnterButtonView) row).entry == notice) {
                // the list is dragged up until the row stands whole in it (the day's notices come before it)
                int bottom = dialog.noticeList.getY() + dialog.noticeList.getHeight();
                for (int k = 0; k < 10 && row.getY() + row.getHeight() > bottom; k++) {
                    game.drag(row.getX() + row.getWidth() / 2, bottom - 10, bottom - 90);
                    game.frames(2);
                }
                tap(row);
            }
        }
        assertTrue("its enter button shows", game.framesUntil(() -> dialog.selectedNotice != null
                && dialog.selectedNotice.entry == notice && dialog.enterButton.isVisible(), 10));
        tap(dialog.enterButton);
        // The flip game shows as EquipPanel with kind 6.
        assertTrue("the flip game opens", game.framesUntil(() -> EquipPanel.getInstance() != null
                && EquipPanel.getInstance().isVisible() && EquipPanel.getInstance().kind == 6, 50));
        FactionTurnPanel panel = FactionTurnPanel.instance;
        // Cards may be tapped only after request 1925 has loaded today's flips and no request is
        // pending.
        assertTrue("the cards flipped today", game.framesUntil(() -> game.server.received().contains(1925) && !panel.requestPending, 200));
        game.frames(2);
        tap(panel.cardSlots[7]);
        game.pressOk(); // 确定要翻该格子？
        // Exactly one flip request, and the panel holds its reward.
        assertTrue("the card's reward shows", game.framesUntil(() -> asked(1923) == 1 && panel.rewardResult != null, 200));
        assertTrue("the cooldown starts", game.framesUntil(() -> GameData.getInstance().flipCooldown != null
                && !GameData.getInstance().flipCooldown.isFinished(), 200));
        game.pressOk(); // the reward
        assertEquals(1, role.getInt("faction.flips", 0));
        GameData data = GameData.getInstance();
        // The lists hold the same six amounts, client then server, so whichever currency or stone
        // the card gave has to match.
        assertEquals("the card's prize is kept as the client credits it", List.of(data.getMoney(), (long) data.getCoin(), (long) data.getReputation(),
                (long) data.getSee(), (long) data.getItemCount(1), data.getDoubleLottery()), List.of(role.getLong("login.money", 0), role.getLong("economy.gold", 0),
                role.getLong("login.reputation", 0), role.getLong("login.see", 0), (long) role.data("economy.stones", new JSONObject()).optInt("1"),
                role.getLong("economy.doubleLottery", 0)));

        // until the next refresh the next card is refused
        tap(panel.cardSlots[8]);
        // The client refuses on its own, as the unchanged count of 1923 shows.
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        game.pressOk(); // 冷却时间未到！
        assertEquals(1, asked(1923));

        // The clock jumps a minute past the role's own next flip time, which ends the cooldown.
        long refresh = GameData.getInstance().teamRoles[GameData.selfIndex].nextFlipTime;
        assertTrue(game.clockAt(refresh + 60000L));
        assertTrue(game.framesUntil(() -> GameData.getInstance().flipCooldown.isFinished() && !panel.requestPending, 200));
        game.frames(2);
        tap(panel.cardSlots[8]);
        game.pressOk(); // 确定要翻该格子？
        assertTrue("the second card is flipped", game.framesUntil(() -> asked(1923) == 2 && !panel.requestPending, 200));
        game.pressOk(); // the reward
        assertTrue(game.clockAt(GameData.getInstance().teamRoles[GameData.selfIndex].nextFlipTime + 60000L));
        // needReset must also clear, so that the panel has rebuilt its card list before the
        // lengths are compared.
        assertTrue(game.framesUntil(() -> GameData.getInstance().flipCooldown.isFinished() && !panel.needReset && !panel.requestPending, 200));
        assertEquals("each turned card is listed once", panel.slotRewards.length, panel.colLabels.length);

        // her card turned shows on the role's open panel, in her name; it is refused as turned, its neighbour is sent
        assertEquals(1, game.request(1923, hers.key, (byte) 2));
        assertTrue("her card shows", game.framesUntil(() -> panel.colLabels != null && "白露翻到".equals(panel.colLabels[0]), 200));
        // The newest reward row carries the slot she turned in position 1.
        assertEquals(2, panel.slotRewards[panel.slotRewards.length - 1][1]);
        game.pressOk(); // 白露翻到…
        tap(panel.cardSlots[2]);
        assertEquals("her card is refused as turned", "提示", ((MessageBox) UiRoot.getInstance().getTopDialog()).title);
        game.pressOk(); // 此格子已经被翻过了！
        tap(panel.cardSlots[3]);
        game.pressOk(); // 确定要翻该格子？
        // The total is 4: the client's two flips, her one, and this one.
        assertTrue("its neighbour is sent", game.framesUntil(() -> asked(1923) == 4 && !panel.requestPending, 200));
    }
    @Test
    public void theTeamBattlesRallyCallsTheFactionOnceInFifteenSeconds() throws Exception {
        // a member of the first faction
        Role role = LoginSteps.prepareRole(game, "青云");
        Session earlier = game.server.newSession(game.server.accounts.get("1234567"));
        earlier.role = role;
        assertEquals(1, game.request(1902, earlier.key, 1));
        assertTrue(LoginSteps.signInToRole(game));

        // Function 53 opens the faction activity panel, which loads through request 2307.
        game.tapFunction(53);
        assertTrue("the faction activity panel", game.framesUntil(() -> EquipPanel.getInstance() != null
                && EquipPanel.getInstance().isVisible() && game.server.received().contains(2307)
                && !EquipPanel.getInstance().requestPending, 200));
        EquipPanel panel = EquipPanel.getInstance();
        game.frames(2);
        // no team is formed: too few to fight
        tap(panel.startButton);
        game.pressOk(); // 队伍人数不足，无法开始战斗
        // The start is refused locally, so request 2303 is never sent.
        assertEquals(0, asked(2303));

        tap(panel.rallyButton);
        assertTrue(game.framesUntil(() -> asked(2308) == 1 && !panel.requestPending, 200));
        game.pressOk(); // 召集令已发出，请耐心等待
        // The first rally sets lastCallTime, which the second tap is measured against.
        assertTrue(EquipPanel.lastCallTime > 0);
        tap(panel.rallyButton);
        game.pressOk(); // 召集令已经发出，请休息一下，稍候再发
        // The second tap is refused without a request, so the count stays at 1.
        assertEquals(1, asked(2308));
        // 关闭 gives the city back: its menu opens the panel again
        tap(panel.closeButton);
        // Closing sets the city's state back to 0, and reopening sets it to 53.
        assertEquals(0, CityScene.getInstance().state);
        game.tapFunction(53);
        assertTrue(game.framesUntil(() -> EquipPanel.getInstance() != null && CityScene.getInstance().state == 53, 20));
    }
    @Test
    public void anExpeditionRunsItsRoundAndItsFindIsCollectedIntoTheCopper() throws Exception {
        // A fresh role straight into the city.
        assertTrue(game.launch().enterCity());
        game.tapFunction(67);
        assertTrue("the expedition opens", game.framesUntil(() -> GuildPanel.getInstance() != null
                && CityScene.getInstance().state == 67, 20));
        GuildPanel panel = GuildPanel.getInstance();
        game.frames(2);
        // the only copy of data/expedition.txt, a run of one 600-second round
        tap(GameHarness.<Widget[]>field(panel, "copyButtons")[0]);
        assertTrue(game.framesUntil(() -> asked(2552) == 1, 200));
        game.pressOk(); // 探险成功！
        // a second run while this one is under way is refused
        tap(GameHarness.<Widget[]>field(panel, "copyButtons")[0]);
        // Unlike the rally, the second run is sent as request 2552 and refused by the server, so
        // the count reaches 2.
        assertTrue(game.framesUntil(() -> asked(2552) == 2 && !GuildPanel.requestPending, 200));
        game.pressOk(); // 探险尚未结束 ！
        // Only the first run is recorded on the server session.
        assertEquals(1, game.serverSession().getInt("faction.expeditions", 0));
        RewardSource source = (RewardSource) GuildPanel.currentInfo;
        assertEquals(0, source.slots.length);

        // 601,000 ms covers the 600-second round plus one second.
        assertTrue(game.clockAt(GameData.getServerTime() + 601000L));
        assertTrue("the round's find comes", game.framesUntil(() -> asked(2553) == 1 && source.slots.length == 1, 200));
        game.frames(2);
        long copper = GameData.getInstance().getMoney();
        RewardSlot find = source.slots[0];
        // copy 1, round 1: 110 copper
        assertEquals(110, find.count);
        tap(GameHarness.<Widget>field(find, "button"));
        assertTrue(game.framesUntil(() -> asked(2554) == 1 && !GuildPanel.requestPending, 200));
        game.pressOk(); // 收获成功！
        // Collecting through request 2554 adds the 110 on both sides.
        assertEquals(copper + 110, GameData.getInstance().getMoney());
        assertEquals(copper + 110, game.serverRole().getLong("login.money", 0));
        // 返回 gives the city back: its menu opens the expedition again
        tap(GameHarness.<Widget>field(panel, "closeButton"));
        assertEquals(0, CityScene.getInstance().state);
        game.tapFunction(67);
        assertTrue(game.framesUntil(() -> GuildPanel.getInstance() != null && CityScene.getInstance().state == 67, 20));
    }
}
