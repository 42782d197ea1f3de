package com.eldato.UI;

import static com.eldato.XianMo_OL.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Role;
import com.eldato.server.Session;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The boss jobs from the city: the elite copies (enter, reset, sweep) and the faction's field boss (fight, damage ranking). */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class BossJobTest {

    @Rule
    public final GameHarness game = GameHarness.inCity();

    /** Opens the city's elite copies as its elite NPC and the task route do, and waits for their list. */
    private ElitePanel openElite() throws Exception {
        int city = CityScene.getInstance().cityData.getId();
        CityScene.getInstance().enterDungeon(city, 0);
        assertTrue("the list is asked for and shown", game.framesUntil(() -> ElitePanel.getInstance() != null
                && ElitePanel.getInstance().copies != null && !ElitePanel.getInstance().requesting, 200));
        game.frames(2);
        return ElitePanel.getInstance();
    }

    @Test
    public void theFirstEliteCopyIsEnteredFromItsPanel() throws Exception {
        ElitePanel panel = openElite();
        assertEquals(201, panel.selectedCopy.getId());
        game.tap(panel.enterButton);
        assertTrue("entering is asked for", game.framesUntil(() -> game.server.received().contains(802), 100));
        assertTrue("the copy loads", game.framesUntil(() -> !GameHarness.sceneIdle(), 100));
        assertTrue(game.framesUntil(GameHarness::sceneIdle, 300));
        Role role = game.serverRole();
        assertEquals(201, role.getInt("boss.copy", 0));
        assertEquals("the copy took its stamina", 95, role.getInt("boss.energy", 0));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void resettingACityOpensItsCopiesPassedTodayAgainForGold() throws Exception {
        // the second city's elite copy was passed today, with three stars
        Session session = game.serverSession();
        Map<Integer, Integer> stars = new LinkedHashMap<Integer, Integer>();
        stars.put(301, 3);
        session.role.put("boss.stars", stars);
        List<Integer> today = new ArrayList<Integer>();
        today.add(301);
        session.role.put("boss.today", today);
        session.role.put("economy.gold", 30);
        game.server.push(session, 507, "[1,30]"); // the server credits the role's gold
        assertTrue(game.framesUntil(() -> GameData.getInstance().getCoin() == 30, 100));

        ElitePanel panel = openElite();
        // the other city's name switches the panel to it
        int[] rect = panel.cityRects[0];
        game.tap(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
        assertTrue("the second city's list comes", game.framesUntil(() -> panel.currentCity == 2 && !panel.requesting
                && panel.selectedCopy != null && panel.selectedCopy.getId() == 301, 200));
        assertTrue("its copy was passed today", panel.selectedCopy.isPassedToday());
        game.tap(field(panel, "resetButton"));
        game.frames(2);
        MessageBox box = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(box.okButton);
        assertTrue("the reset is asked for", game.framesUntil(() -> game.server.received().contains(806), 100));
        assertTrue(game.framesUntil(() -> GameData.getInstance().getCoin() == 10, 100));
        assertTrue(((List<Integer>) session.role.data.get("boss.today")).isEmpty());
        assertEquals(10, session.role.getInt("economy.gold", 0));
        assertEquals(1, panel.resetTimesLeft);
        assertFalse("the copy may be entered again", panel.selectedCopy.isPassedToday());
    }

    @Test
    public void aSweepOfTheSecondCitysPassedCopyOpensTheSweepView() throws Exception {
        // the second city's elite copy was passed before (three stars), not today
        Map<Integer, Integer> stars = new LinkedHashMap<Integer, Integer>();
        stars.put(301, 3);
        game.serverRole().put("boss.stars", stars);
        ElitePanel panel = openElite();
        int[] rect = panel.cityRects[0];
        game.tap(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
        assertTrue(game.framesUntil(() -> panel.currentCity == 2 && !panel.requesting
                && panel.selectedCopy != null && panel.selectedCopy.getId() == 301, 200));
        assertFalse(panel.selectedCopy.isPassedToday());
        game.tap(field(panel, "sweepButton"));
        assertTrue("the sweep view opens on the copy", game.framesUntil(() -> WipeView.getInstance() != null
                && PowerPanel.currentMenu == 27, 100));
        assertEquals(1, panel.sweepCopies.length);
        assertEquals(301, panel.sweepCopies[0].getId());
        assertFalse(panel.isVisible());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theFactionsFieldBossIsFoughtAndItsDamageRanked() throws Exception {
        // a member of a level 1 faction (the faction jobs make one) may enter its boss
        com.eldato.XianMo_OL.Faction faction = new com.eldato.XianMo_OL.Faction();
        faction.level = 1;
        GameData.getInstance().teamRoles[GameData.selfIndex].faction = faction;
        game.tapFunction(72);
        game.frames(2);
        ActivityPanel card = ((ActivityPanel[]) field(LotteryScreen.getInstance(), "panels"))[0];
        game.tap(field(card, "enterButton"));
        assertTrue("the boss map joins and asks for the boss", game.framesUntil(() -> FieldBossView.getInstance() != null
                && game.server.received().contains(2801) && FieldBossView.excessHp == 500000L, 300));
        FieldBossView boss = FieldBossView.getInstance();
        game.frames(10);

        // the role taps the boss: the fight the boss outlives shows the damage and leaves the boss its hp
        fightTheBoss(game, boss);
        long damage = boss.initData.getLong("damage");
        assertTrue(damage > 0);
        Map<Integer, Long> hp = (Map<Integer, Long>) game.server.data.get("boss.field.hp");
        assertEquals(500000L - damage, (long) hp.get(1));
        java.util.Map<String, ?> texts = field(com.eldato.engine.graphics.Graphics.get(game.gl), "textCache");
        assertTrue("the panel tells the fight's damage", game.framesUntil(() -> boss.uiState == 5
                && texts.keySet().stream().anyMatch(k -> k.startsWith("本次伤害：" + damage + "\u0000")), 20));
        assertEquals("the boss keeps the hp the server left it", 500000L - damage, FieldBossView.currentBoss.products[0].hp);
        game.tapField(boss, "confirmButton");
        assertTrue("the boss map shows again", game.framesUntil(() -> boss.state == 2, 30));

        // another member joins the boss: its join is told (755) and it shows there
        Role self = game.serverRole();
        Session otherSession = game.otherPlayer("member", "白露");
        Role other = otherSession.role;
        assertEquals(1, game.request(2801, otherSession.key, 1));
        assertTrue("the join reaches the boss", game.framesUntil(() -> FieldBossView.bossInfo != null
                && "白露".equals(FieldBossView.bossInfo[FieldBossView.bossInfo.length - 1][1]), 100));
        // its fight: the hit (751) and its ranking row (752) are told
        long excess = FieldBossView.excessHp;
        assertEquals(1, game.request(2802, otherSession.key, 1));
        long hers = 500000L - damage - hp.get(1);
        assertTrue("the hit is told", game.framesUntil(() -> FieldBossView.excessHp == excess - hers, 100));
        assertTrue("its ranking row", game.framesUntil(() -> FieldBossView.rankList != null
                && FieldBossView.rankList.length == 2 && String.valueOf(hers).equals(FieldBossView.rankList[1][2]), 100));

        // the role revives for gold and, the boss nearly down, its fight takes the last 1000 hp: the panel tells
        // the kill and the final ranking of both, and the boss's ranking is paid by the rows of data/fieldboss.txt
        // (753: the role first, 80 prestige, 40 insight, 10000 copper; the member second, 40, 20, 5000)
        self.put("economy.gold", 100);
        assertTrue("the revive button shows", game.framesUntil(() -> FieldBossView.reviveTimer != null
                && GameHarness.<Widget>field(boss, "joinButton").getWidth() > 0, 30));
        game.tapField(boss, "joinButton");
        assertTrue("revived", game.framesUntil(() -> game.server.received().contains(2803) && FieldBossView.reviveTimer == null, 100));
        hp.put(1, 1000L);
        long money = GameData.getInstance().getMoney();
        int prestige = GameData.getInstance().getReputation();
        int insight = GameData.getInstance().getSee();
        long serverMoney = self.getLong("login.money", 0);
        int serverPrestige = self.getInt("login.reputation", 0);
        long serverInsight = self.getLong("login.see", 0);
        fightTheBoss(game, boss);
        assertTrue("the panel tells the kill", game.framesUntil(() -> boss.uiState == 4
                && texts.keySet().stream().anyMatch(k -> k.startsWith("您最后一击成功击杀了")), 20));
        assertTrue("the kill panel asks the ranking", game.framesUntil(() -> boss.rankRows != null, 100));
        assertEquals("and the final ranking of both", "[[青云, " + (damage + 1000) + "], [白露, " + hers + "]]",
                java.util.Arrays.deepToString(boss.rankRows));
        assertTrue("the ranking is paid", game.framesUntil(() -> GameData.getInstance().getReputation() == prestige + 80, 100));
        assertEquals(insight + 40, GameData.getInstance().getSee());
        assertEquals(money + 10000, GameData.getInstance().getMoney());
        assertEquals("the server's records too", serverPrestige + 80, self.getInt("login.reputation", 0));
        assertEquals(serverInsight + 40, self.getLong("login.see", 0));
        assertEquals(serverMoney + 10000, self.getLong("login.money", 0));
        assertEquals(40, other.getInt("login.reputation", 0));
        assertEquals(20, other.getLong("login.see", 0));
        assertEquals(5000, other.getLong("login.money", 0));
        // the killed boss refuses another fight; at its next round (the next day's, data/fieldboss.txt) it stands
        // again with its full hp and no ranking left from the last
        assertEquals(0, game.request(2802, otherSession.key, 1));
        assertTrue(game.clockAt(com.eldato.XianMo_OL.CommonUtil.startOfDay(game.server.now()) + 24 * 3600000L + 60000L));
        assertEquals(1, game.request(2802, otherSession.key, 1));
        Map<String, Long> ranked = ((Map<Integer, Map<String, Long>>) game.server.data.get("boss.field.damage")).get(1);
        assertEquals(List.of(other.name), new ArrayList<String>(ranked.keySet()));
        assertEquals(500000L - ranked.get(other.name), (long) hp.get(1));
    }

    /** Taps the field boss (at 560,260 of its map): the role walks up to it and its fight is played, skipped, to its result panel. */
    static void fightTheBoss(GameHarness game, FieldBossView boss) throws Exception {
        CityScene city = CityScene.getInstance();
        game.tap(560 - city.scrollX, 260 - city.scrollY);
        assertTrue("the fight is asked for and played", game.framesUntil(() -> boss.uiState == 3 && boss.skipButton.isEnabled()
                && boss.skipButton.getX() > 0, 600));
        game.tap(boss.skipButton);
        assertTrue("skipped to its result", game.framesUntil(() -> boss.state == 3 && (boss.uiState == 4 || boss.uiState == 5), 60));
    }

    /** Opens the forge page of the bag's sword (scroll 1: ten iron, stuff 1). */
    private EquipmentListView openForge() throws Exception {
        BagUI bag = ItemsJobTest.openBag(game);
        ItemsJobTest.tapCell(game, bag, ItemsJobTest.indexOf(bag.bagItems, 6));
        new BagItemActionListener(bag).onClick(null);
        game.frames(2);
        assertEquals(14, PowerPanel.currentMenu);
        return EquipmentListView.instance;
    }

    @Test
    public void aTapOnTheForgesIronAsksToFightTheCopyThatDropsItAndStartsIt() throws Exception {
        EquipmentListView page = openForge();
        game.tap(200, 139); // the iron's line
        game.frames(2);
        MessageBox box = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(box.okButton);
        assertTrue("the copy loads", game.framesUntil(() -> !GameHarness.sceneIdle(), 100));
        assertTrue(page.copyRequested);
        assertEquals(101, ((com.eldato.XianMo_OL.CopyMap) field(CityScene.getInstance(), "copyMap")).getId());
        assertTrue("and is entered", game.framesUntil(() -> CityScene.getInstance().bgShown, 300));
    }

    @Test
    public void theForgePagesRouteButtonOpensTheEliteCopyThatDropsItsScroll() throws Exception {
        openForge();
        game.tap(460, 420); // 寻路
        assertTrue("the city's elite copies open on the scroll's copy", game.framesUntil(() -> ElitePanel.getInstance() != null
                && ElitePanel.getInstance().copies != null && !ElitePanel.getInstance().requesting, 200));
        assertEquals(201, ElitePanel.getInstance().selectedCopy.getId());
        assertEquals(18, PowerPanel.currentMenu);
    }
}
