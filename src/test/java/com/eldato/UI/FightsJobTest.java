package com.eldato.UI;

import static com.eldato.XianMo_OL.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Account;
import com.eldato.server.Role;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The fights from the city, by taps: a copy entered from the city's copy list and fought to its paid result, an
 * arena challenge to its result and OK, a field boss fight with its revive and damage ranking, and
 * the NPC's tasks handed in to the last.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class FightsJobTest {

    private GameHarness game;

    @Before
    public void setUp() throws Exception {
        game = new GameHarness();
    }

    @After
    public void tearDown() {
        game.close();
    }

    /** Taps the copy NPC (data/npc.txt, at 650,320 of the city's map), whose route opens the city's general copies. */
    private CopyMapPanel openCopyList() throws Exception {
        CityScene city = CityScene.getInstance();
        game.tap(650 - city.scrollX, 290 - city.scrollY);
        assertTrue("the copy list shows", game.framesUntil(() -> CopyMapPanel.getInstance() != null && CopyMapPanel.getInstance().isVisible(), 300));
        game.frames(2);
        return CopyMapPanel.getInstance();
    }

    @Test
    public void aCopyIsEnteredFromTheCopyListFoughtToItsResultAndPaid() throws Exception {
        assertTrue("the city loads and runs", game.launch().enterCity());
        CityScene scene = CityScene.getInstance();
        CopyMapPanel list = openCopyList();
        long money = GameData.getInstance().getMoney();
        int energy = GameData.getInstance().getEnergy();
        // only the first copy (101), the list's first row, is open: select it and enter
        assertTrue(list.maps[0].isOpen() && !list.maps[1].isOpen());
        game.tap(list.getX() + 60, list.getY() + 30);
        game.frames(2);
        game.tapField(list, "enterButton");
        assertTrue("entering is asked for", game.framesUntil(() -> game.server.received().contains(802), 100));
        assertTrue("the list closes", game.framesUntil(() -> !list.isVisible(), 100));
        assertTrue("the copy loads", game.framesUntil(() -> !GameHarness.sceneIdle(), 100));
        assertTrue("the copy is loaded", game.framesUntil(GameHarness::sceneIdle, 300));
        assertEquals("the copy took its stamina", energy - 5, GameData.getInstance().getEnergy());
        assertEquals(95, game.serverRole().getInt("boss.energy", 0));
        // the first wave's bandit stands at 400,300, the copy's chief (its last wave) at 600,300
        game.tap(400, 300);
        assertTrue("touching the monster asks for its wave", game.framesUntil(() -> game.server.received().contains(803), 300));
        assertTrue("the fight is played round by round", game.framesUntil(() -> scene.battle != null && scene.battle.round >= 1, 300));
        assertTrue("the fight ends and the copy is back", game.framesUntil(GameHarness::sceneIdle, 900));
        game.tap(600, 300);
        assertTrue(game.framesUntil(() -> java.util.Collections.frequency(game.server.received(), 803) == 2, 300));
        assertTrue("the copy's result window opens", game.framesUntil(
                () -> BattleResultView.getInstance() != null && BattleResultView.getInstance().isVisible(), 1500));
        // copy 101 pays 525 exp, 2120 copper and 106 insight (the stand-in's sweep rewards of the copy)
        BattleResultView result = BattleResultView.getInstance();
        assertEquals(525, result.gains[0]);
        assertEquals(2120, result.gains[1]);
        assertEquals("the client is paid", money + 2120, GameData.getInstance().getMoney());
        Role role = game.serverRole();
        assertEquals("the server keeps the copper", 2120, role.getLong("login.money", 0));
        assertEquals("and the exp", 525, role.getLong("login.exp", 0));
        // the role rose to level 3 with the copy's exp: the level-up notice shows for a while first
        assertTrue(game.framesUntil(() -> !(UiRoot.getInstance().getTopDialog() instanceof MessageBox), 150));
        game.tap(result.getX() + result.getWidth() / 2, result.getY() + result.getHeight() - 50);
        assertTrue("its button closes it", game.framesUntil(() -> !result.isVisible(), 30));
        game.frames(30);
    }

    @Test
    public void aCopyRefusedForWantOfStaminaSaysSoAndTheListStillCloses() throws Exception {
        // a role with 3 stamina left, as an earlier session left it: a copy takes 5
        LoginSteps.prepareRole(game, "青云").put("boss.energy", 3);
        assertTrue("the city loads and runs", LoginSteps.signInToRole(game));
        CopyMapPanel list = openCopyList();
        game.tap(list.getX() + 60, list.getY() + 30);
        game.frames(2);
        game.tapField(list, "enterButton");
        assertTrue("the refusal shows", game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 100));
        assertEquals("体力不足", field(((MessageBox) UiRoot.getInstance().getTopDialog()).body, "text"));
        game.pressOk();
        assertEquals("nothing is taken", 3, game.serverRole().getInt("boss.energy", 0));
        assertEquals(3, GameData.getInstance().getEnergy());
        game.tapField(list, "closeButton");
        assertTrue("the list closes", !list.isVisible());
    }

    @Test
    public void aForgeScrollsIronRouteOpensTheCopyListOfTheCityThatDropsIt() throws Exception {
        assertTrue("the city loads and runs", game.launch().enterCity());
        BagUI bag = ItemsJobTest.openBag(game);
        // the forge scroll (type 1) asks for ten iron, which copy 101 of the first city drops
        ItemsJobTest.tapCell(game, bag, ItemsJobTest.indexOf(bag.bagItems, 1));
        assertTrue("its ingredients show", game.framesUntil(() -> field(bag, "ingredientButtons") != null
                && GameHarness.<Widget[]>field(bag, "ingredientButtons")[0].getWidth() > 0, 30));
        game.tap(GameHarness.<Widget[]>field(bag, "ingredientButtons")[0]);
        assertTrue("the city's copy list opens", game.framesUntil(() -> CopyMapPanel.getInstance() != null
                && CopyMapPanel.getInstance().isVisible(), 100));
        assertEquals(101, GameHarness.<com.eldato.XianMo_OL.CopyMap[]>field(CopyMapPanel.getInstance(), "maps")[0].getId());
    }

    /**
     * A role of the arena's level (10), as an earlier session left it, behind other players at the
     * first places; the arena opened from the city's menu.
     */
    @SuppressWarnings("unchecked")
    private ArenaScreen openArenaBehind(String... names) throws Exception {
        LoginSteps.prepareRole(game, "青云").put("login.level", 10);
        for (String name : names) {
            Account a = new Account(game.server.nextId(), name, "");
            Role other = new Role(game.server.nextId(), name);
            other.put("login.level", 5);
            a.roles.add(other);
            game.server.accounts.put(name, a);
            ((List<Long>) game.server.data.computeIfAbsent("pvp.arena", k -> new java.util.ArrayList<Long>())).add(other.id);
        }
        assertTrue("the city loads and runs", LoginSteps.signInToRole(game));
        // 10:00 on the game's clock, outside the daily reward count that takes no challenge
        assertTrue(game.clockAt(CommonUtil.startOfDay(System.currentTimeMillis()) + 10 * 3600 * 1000L));
        game.tapFunction(19);
        assertTrue("the arena loads its info", game.framesUntil(() -> ArenaScreen.getInstance() != null
                && ArenaScreen.getInstance().opponentIds != null && ArenaScreen.loadState == ArenaScreen.stateNone, 300));
        game.frames(3);
        return ArenaScreen.getInstance();
    }

    /** The arena behind another player at the first place, and its first challenge fought to its result. */
    private ArenaScreen challengeTheLeader() throws Exception {
        ArenaScreen arena = openArenaBehind("擂主");
        assertEquals(game.server.accounts.get("擂主").roles.get(0).id, arena.opponentIds[0]);
        game.tap(((Button2[]) field(arena, "challengeButtons"))[0]);
        assertTrue("the fight is played", game.framesUntil(() -> arena.loadPhase == 3 && arena.battleView != null && arena.battleView.round >= 1, 600));
        assertTrue("to its result", game.framesUntil(() -> arena.loadPhase == 4 || arena.loadPhase == 5, 3000));
        game.frames(4);
        return arena;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void anArenaChallengeIsFoughtToItsResultAndOkGoesBackToTheArena() throws Exception {
        ArenaScreen arena = challengeTheLeader();
        // the role's line-up is the stronger: it won and took the first place
        assertEquals(4, arena.loadPhase);
        assertEquals(1, GameData.getInstance().teamRoles[GameData.selfIndex].jjcRanking);
        assertEquals(game.serverRole().id, (long) ((List<Long>) game.server.data.get("pvp.arena")).get(0));
        int asked = java.util.Collections.frequency(game.server.received(), 901);
        // 对比 stands apart from 确定: it opens the comparison, which a tap outside it closes
        game.tapField(arena, "compareButton");
        assertTrue("对比 opens the comparison", arena.dialogShowing && arena.screenState != ArenaScreen.stateReady);
        game.tap(5, 5);
        assertTrue(game.framesUntil(() -> !arena.dialogShowing, 30));
        game.tapField(arena, "confirmButton");
        assertEquals("the arena shows again", ArenaScreen.stateReady, arena.screenState);
        assertEquals(null, arena.battleView);
        assertTrue("with its info asked for anew", game.framesUntil(() -> java.util.Collections.frequency(game.server.received(), 901) > asked, 100));
        game.frames(60);
    }

    @Test
    public void theArenasRankTabOpensWithTwoOpponents() throws Exception {
        ArenaScreen arena = openArenaBehind("擂主", "次席");
        assertEquals(2, arena.opponentIds.length);
        // a tap at the top left (the role's rank), where no challenge button is placed, takes nothing
        game.tap(50, 18);
        game.frames(2);
        game.tapField(arena, "rankButton");
        assertTrue("the rank tab opens", game.framesUntil(() -> arena.subState == 11 && field(arena, "rankTabs") != null, 30));
        assertTrue("no challenge is sent", !game.server.received().contains(903));
    }

    private static String unitFrames(com.eldato.XianMo_OL.Battle battle) {
        StringBuilder b = new StringBuilder();
        for (com.eldato.XianMo_OL.BattleUnit unit : battle.allUnits)
            b.append(unit.sprite.getAction()).append(':').append(unit.sprite.getFrame()).append(' ');
        return b.toString();
    }

    @Test
    public void aReplayOfTheResultSkippedStopsAtTheResult() throws Exception {
        ArenaScreen arena = challengeTheLeader();
        game.tapField(arena, "refreshButton");
        assertTrue("the fight is replayed", game.framesUntil(() -> arena.loadPhase == 3 && arena.battleView != null
                && arena.battleView.round >= 1 && arena.skipButton.isVisible(), 600));
        // skipped in the middle of its play, once its first action (a second after its start) is under way
        game.frames(45);
        game.tap(arena.skipButton);
        assertTrue("skipped to the result", game.framesUntil(() -> arena.loadPhase == 4, 10));
        // its units stand where the skip left them (a unit stopped in its move read the battle's
        // cleared targets each frame: NPE at BattleUnit.update)
        String frames = unitFrames(arena.battleView);
        game.frames(60);
        assertEquals("the battle is not run on", frames, unitFrames(arena.battleView));
        game.tapField(arena, "confirmButton");
        assertEquals(ArenaScreen.stateReady, arena.screenState);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aFieldBossIsFoughtRevivedForGoldAndItsDamageRanked() throws Exception {
        // a role of the first faction (level 3), as an earlier session left it, with 100 gold
        Role role = LoginSteps.prepareRole(game, "青云");
        role.put("economy.gold", 100);
        com.eldato.server.Session earlier = game.server.newSession(game.server.accounts.get("1234567"));
        earlier.role = role;
        assertEquals("joined", 1, game.request(1902, earlier.key, 1));
        assertTrue("the city loads and runs", LoginSteps.signInToRole(game));
        game.tapFunction(72);
        ActivityPanel card = ((ActivityPanel[]) field(LotteryScreen.getInstance(), "panels"))[0];
        game.tap(GameHarness.<Widget>field(card, "enterButton"));
        assertTrue("the boss map joins and asks for the boss", game.framesUntil(() -> FieldBossView.getInstance() != null
                && game.server.received().contains(2804) && FieldBossView.getInstance().state == 2, 300));
        FieldBossView boss = FieldBossView.getInstance();
        game.frames(10);
        // the role walks up to the boss and its fight, skipped once it plays so that the revive wait (a minute
        // from the fight's start) still runs after it, is played to its result
        BossJobTest.fightTheBoss(game, boss);
        assertTrue("the fight is asked for", game.server.received().contains(2802));
        game.frames(2);
        long damage = boss.initData.getLong("damage");
        game.tapField(boss, "confirmButton");
        assertTrue("the boss map shows again", game.framesUntil(() -> boss.state == 2, 30));
        assertEquals("the server took the fight's damage off the boss", 500000L - damage,
                (long) ((java.util.Map<Integer, Long>) game.server.data.get("boss.field.hp")).get(1));
        // the role waits to fight again; its revive button pays gold to fight at once
        assertTrue("the revive button shows", game.framesUntil(() -> FieldBossView.reviveTimer != null
                && GameHarness.<Widget>field(boss, "joinButton").getWidth() > 0, 30));
        int gold = GameData.getInstance().getCoin();
        game.tapField(boss, "joinButton");
        assertTrue("revived", game.framesUntil(() -> game.server.received().contains(2803) && FieldBossView.reviveTimer == null, 100));
        assertEquals("the first revive costs 10 gold", 90, game.serverRole().getInt("economy.gold", 0));
        assertEquals(gold - 10, GameData.getInstance().getCoin());
        // a tap on the factions' ranking (bottom right) shows the faction members' damage
        game.tap(GameHarness.WIDTH - 30, GameHarness.HEIGHT - 30);
        assertTrue("the damage ranking comes", game.framesUntil(() -> boss.rankReady, 100));
        assertEquals("青云", boss.rankRows[0][0]);
        assertEquals(String.valueOf(damage), boss.rankRows[0][1]);
        game.frames(10);
    }

    /** The fights kept for their replays, by log id (the battle stand-in's). */
    @SuppressWarnings("unchecked")
    private java.util.Map<Long, org.json.JSONObject> keptFights() {
        return (java.util.Map<Long, org.json.JSONObject>) game.server.data.get("battle.logs");
    }

    /** Taps the link 观看战报 of the last line on the chat's page whose text before the link is prefix. */
    private void tapLink(TipPanel chat, int page, String prefix) {
        java.util.Vector<?> lines = chat.messageLists[page];
        ChatListView view = GameHarness.<ChatListView[]>field(chat, "listViews")[page];
        int height = com.eldato.engine.GameUtil.getFontHeight(chat.measurePaint) + chat.lineGap;
        org.json.JSONObject line = (org.json.JSONObject) lines.lastElement();
        game.tap(view.getX() + TipPanel.measureNameWidth(chat, page, line, chat.measurePaint)
                + com.eldato.engine.GameUtil.stringWidth(chat.measurePaint, prefix) + com.eldato.engine.GameUtil.stringWidth(chat.measurePaint, "观看战报") / 2, view.getY() + height * (lines.size() - 1) + height / 2);
    }

    @Test
    public void aSparFromTheChatIsWonAndAnnouncedAndTheOthersShowOffLinksToHers() throws Exception {
        // the role, with gold to announce a win, and another role of its strength, signed in
        Role role = LoginSteps.prepareRole(game, "青云");
        role.put("economy.gold", 30);
        com.eldato.server.Session hers = game.otherPlayer("player09", "白露");
        Role white = hers.role;
        white.put("login.level", 1);
        assertTrue("the city loads and runs", LoginSteps.signInToRole(game));

        // her line on the world channel; a tap on her name, then 切磋
        game.tapFunction(31);
        game.frames(2);
        TipPanel chat = TipPanel.getInstance();
        assertEquals(1, game.request(350, hers.key, 1, 0, "来切磋！"));
        assertTrue(game.framesUntil(() -> chat.messageLists[0].size() == 1, 200));
        game.frames(3);
        ChatListView lines = GameHarness.<ChatListView[]>field(chat, "listViews")[0];
        game.tap(lines.getX() + 5, lines.getY() + 5);
        game.frames(2);
        assertEquals("her line's player is picked", white.id, chat.chatTargetId);
        game.tapField(chat, "sparButton");
        BattleScreen3 spar = chat.subPanel;
        assertTrue("the spar is asked", game.framesUntil(() -> game.server.received().contains(355), 100));
        assertTrue("it is fought", game.framesUntil(() -> spar.phase == 3, 600));
        // the start animation, still while the spar loaded, plays on once its data came (held, a start of
        // more frames than the placeholder's one never reaches its last, and the fight never begins)
        assertTrue("the start animation plays", GameHarness.<Boolean>field(CityScene.getInstance().mainAnim, "playing"));
        game.frames(10);
        game.tap(GameHarness.<Widget>field(spar, "skipButton"));
        assertTrue("the one who asks strikes first: won, as the server settled it", game.framesUntil(() -> spar.phase == 4, 30));
        long logId = chat.overlay;
        assertEquals(role.id, keptFights().get(logId).optLong("winner"));
        // 对比, apart from 确定, sets the role beside her (325 for her id)
        game.frames(2);
        game.tapField(spar, "compareButton");
        UiDialog compare = chat.battleTip;
        assertTrue("her side comes", game.framesUntil(() -> compare != null && compare.enemyTeam != null, 100));
        assertEquals(white.id, compare.enemyTeam[0].getId());
        assertEquals(role.id, compare.selfTeam[0].getId());
        game.tap(5, 5);
        assertTrue("a tap outside closes it", game.framesUntil(() -> chat.battleTip == null, 30));

        // 公告天下, ticked on the win panel, for 10 gold: a world line with its link to everyone
        game.frames(2);
        game.tap(spar.announceMenu);
        game.frames(2);
        assertTrue(spar.announceMenu.isChecked());
        game.tapField(spar, "confirmButton");
        game.pressOk();
        assertTrue("announced", game.framesUntil(() -> chat.messageLists[0].size() == 2 && chat.subPanel == null, 200));
        assertEquals("青云", ((org.json.JSONObject) chat.messageLists[0].lastElement()).optString("sname"));
        assertTrue(((org.json.JSONObject) chat.messageLists[0].lastElement()).optString("content").endsWith("<a=[9," + logId + "]>观看战报</>"));
        assertEquals(20, role.getInt("economy.gold", 0));
        assertEquals(20, GameData.getInstance().getCoin());
        game.pressOk(); // 已公告天下！

        // she spars the role in turn (her own request) and wins; her show-off (357) tells the role
        // by the push 801, whose replay link in its chat plays her fight (356)
        assertEquals(1, game.request(355, "白露", (int) role.id));
        long hersId = java.util.Collections.max(keptFights().keySet());
        assertEquals(white.id, keptFights().get(hersId).optLong("winner"));
        assertEquals(1, game.request(357, hers.key, (int) hersId, 1));
        assertTrue("the role is told", game.framesUntil(() -> chat.messageLists[2].size() == 1, 200));
        game.tap(60 + 2 * 96, 40); // the private page
        game.frames(2);
        tapLink(chat, 2, "白露在切磋中战胜了你！");
        assertTrue("her fight is asked", game.framesUntil(() -> game.server.received().contains(356), 100));
        assertTrue("and played", game.framesUntil(() -> chat.subPanel != null && chat.subPanel.phase >= 3
                && chat.battleData != null && chat.battleData.optLong("logid") == hersId, 600));
    }

    /** Whether the NPC dialog shows and its first option names text. */
    private static boolean dialogOffers(String text) {
        NpcDialog dialog = NpcDialog.getInstance();
        return dialog != null && dialog.isVisible() && dialog.options != null && dialog.options[0].text.contains(text);
    }

    /** Taps option i of the open NPC dialog, n times, letting the dialog take each. */
    private void tapOption(int i, int n) throws Exception {
        for (int k = 0; k < n; k++) {
            game.tap(NpcDialog.getInstance().options[i]);
            game.frames(2);
        }
    }

    /** Walks up to the village head (npc 1 of data/npc.txt, at 520,320 of the map) until his dialog offers text. */
    private void talkToTheVillageHead(String text) throws Exception {
        CityScene city = CityScene.getInstance();
        game.tap(520 - city.scrollX, 320 - city.scrollY);
        assertTrue("the NPC's dialog opens", game.framesUntil(() -> dialogOffers(text), 300));
        game.frames(2);
    }

    @SuppressWarnings("unchecked")
    private boolean finishedOnServer(int taskId) {
        List<Integer> finished = (List<Integer>) game.serverRole().data.get("city.finished");
        return finished != null && finished.contains(taskId);
    }

    @Test
    public void theVillageHeadsTasksAreHandedInAndPaidToTheLast() throws Exception {
        assertTrue("the city loads and runs", game.launch().enterCity());
        // the herb garden opened for the new role waits until the player unfolds the menu where its icon slides in
        PowerPanel menu = PowerPanel.getCurrent();
        game.tapField(menu, "foldedMenu");
        assertTrue(game.framesUntil(() -> CityScene.getInstance().bgAnim == null || !CityScene.getInstance().bgAnim.animating, 100));
        com.eldato.XianMo_OL.AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];
        long money = GameData.getInstance().getMoney();
        long exp = self.getExp();
        int level = self.getLevel();
        // task 1001 (data/task.txt, rewards 1,100|2,500: 100 exp, 500 copper): two lines of talk,
        // its details, accept; the medicine it asks for is held, so it is handed in at once
        talkToTheVillageHead("初入仙魔");
        tapOption(0, 4);
        assertTrue("the dialog offers to hand it in", game.framesUntil(() -> dialogOffers("已完成"), 100));
        tapOption(0, 2);
        assertTrue("handed in", game.framesUntil(() -> finishedOnServer(1001), 50));
        assertTrue("and paid", game.framesUntil(() -> GameData.getInstance().getMoney() == money + 500, 200));
        assertTrue("100 exp", self.getLevel() > level || self.getExp() == exp + 100);
        Role role = game.serverRole();
        assertEquals("the server pays the copper", 500, role.getLong("login.money", 0));
        assertEquals("and the exp", 100, role.getLong("login.exp", 0));
        // task 1002, the last (rewards 2,300), asks for the iron a new role holds
        assertTrue(game.framesUntil(() -> com.eldato.XianMo_OL.Task.taskManager.findById(1002) != null, 100));
        game.frames(30);
        talkToTheVillageHead("再访村长");
        tapOption(0, 3);
        assertTrue("the dialog offers to hand it in", game.framesUntil(() -> dialogOffers("已完成"), 100));
        tapOption(0, 2);
        assertTrue("handed in", game.framesUntil(() -> finishedOnServer(1002), 50));
        assertTrue("and paid", game.framesUntil(() -> GameData.getInstance().getMoney() == money + 800, 200));
        assertEquals(800, role.getLong("login.money", 0));
        // no task is left: the city runs on
        game.frames(60);
        assertEquals(null, com.eldato.XianMo_OL.Task.taskManager.getTasks());
    }
}
