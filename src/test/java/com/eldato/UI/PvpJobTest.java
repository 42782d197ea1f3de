package com.eldato.UI;

import static com.eldato.XianMo_OL.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Account;
import com.eldato.server.Role;
import com.eldato.server.Session;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The pvp jobs from the city: the arena (a challenge, its help and hero list, a challenge pushed by another
 * player and its record's replay, the daily reward), the cross-server contest (sign-up, the
 * knockout bracket through the final) and the melee (joining and its fights, its ranking).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class PvpJobTest {

    @Rule
    public final GameHarness game = GameHarness.inCity();

    /** Another player of the world, with a role of that level. */
    private Role otherPlayer(String name, int level) {
        Account a = new Account(game.server.nextId(), name, "");
        Role r = new Role(game.server.nextId(), name);
        r.put("login.level", level);
        a.roles.add(r);
        game.server.accounts.put(name, a);
        return r;
    }

    /** Puts another player at the arena's first place, lifts the role to level 10 and opens the arena. */
    @SuppressWarnings("unchecked")
    private ArenaScreen openArenaBehind(Role leader) throws Exception {
        ((List<Long>) game.server.data.computeIfAbsent("pvp.arena", k -> new java.util.ArrayList<Long>())).add(leader.id);
        game.serverRole().put("login.level", 10);
        GameData.getInstance().teamRoles[GameData.selfIndex].setLevel(10);
        // the open check the city runs after a task gives the levelled role the arena's icon
        CityScene.getInstance().checkOpenFunctions();
        // 10:00 on the game's clock, outside the daily reward count (20:00 to 20:15) that takes no challenge
        assertTrue(game.clockAt(CommonUtil.startOfDay(System.currentTimeMillis()) + 10 * 3600 * 1000L));
        return enterArena();
    }

    /** Opens the arena from the city's icon and waits for its info. */
    private ArenaScreen enterArena() throws Exception {
        game.tapFunction(19);
        assertTrue("the arena asks for the role's rank", game.framesUntil(() -> game.server.received().contains(906), 100));
        assertTrue("the arena loads its info", game.framesUntil(() -> ArenaScreen.getInstance() != null
                && ArenaScreen.getInstance().opponentIds != null && ArenaScreen.loadState == ArenaScreen.stateNone, 300));
        game.frames(3);
        return ArenaScreen.getInstance();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void anArenaChallengeWonOnTheLeaderTakesItsPlace() throws Exception {
        Role leader = otherPlayer("擂主", 5);
        ArenaScreen arena = openArenaBehind(leader);
        assertEquals(leader.id, arena.opponentIds[0]);

        game.tap(((Button2[]) field(arena, "challengeButtons"))[0]);
        assertTrue("the challenge is sent", game.framesUntil(() -> game.server.received().contains(903), 100));
        assertTrue("the fight is played", game.framesUntil(() -> arena.battleView != null, 300));
        assertEquals("the player takes the first place", 1, GameData.getInstance().teamRoles[GameData.selfIndex].jjcRanking);
        assertEquals(game.serverRole().id, (long) ((List<Long>) game.server.data.get("pvp.arena")).get(0));
        assertEquals(14, game.serverRole().getInt("pvp.arena.left", -1));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aChallengeOnAPlaceThatChangedIsRefusedAndChangesNothing() throws Exception {
        Role leader = otherPlayer("擂主", 5);
        ArenaScreen arena = openArenaBehind(leader);
        // meanwhile a newcomer takes the first place
        Role newcomer = otherPlayer("新人", 50);
        ((List<Long>) game.server.data.get("pvp.arena")).add(0, newcomer.id);
        game.tap(((Button2[]) field(arena, "challengeButtons"))[0]);
        assertTrue("the refusal is shown", game.framesUntil(() -> game.server.received().contains(903)
                && !arena.waitingForServer && UiRoot.getInstance().getTopDialog() instanceof MessageBox, 100));
        assertEquals("no fight is played", null, arena.battleView);
        assertEquals(FREE, game.serverRole().getInt("pvp.arena.left", FREE));
        assertEquals(newcomer.id, (long) ((List<Long>) game.server.data.get("pvp.arena")).get(0));
    }

    private static final int FREE = 15;

    @Test
    public void theArenasHeroListShowsTheRankingFromTheTop() throws Exception {
        Role leader = otherPlayer("擂主", 5);
        ArenaScreen arena = openArenaBehind(leader);
        // the ? beside the back button shows data/help.txt's row 4: its title over its text
        int[] help = field(arena, "helpPos");
        int side = GameHarness.<com.eldato.engine.graphics.Image>field(arena, "helpIcon").getWidth();
        game.tap(help[0] + side / 2, help[1] + side / 2);
        assertTrue("the help shows", game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 10));
        MessageBox box = (MessageBox) UiRoot.getInstance().getTopDialog();
        assertEquals("竞技场说明", box.title);
        assertEquals("挑战排名在你之前的玩家，胜者取得对方的名次。|每日有免费挑战次数，每晚按名次发放奖励。", field(box.body, "text"));
        game.pressOk();
        game.tap(field(arena, "rankButton"));
        assertTrue("the first tab's places are asked for", game.framesUntil(() -> game.server.received().contains(904), 100));
        assertTrue(game.framesUntil(() -> field(arena, "rankListNames") != null, 100));
        String[] names = field(arena, "rankListNames");
        assertEquals(2, names.length);
        assertEquals("擂主", names[0]);
        assertEquals("青云", names[1]);
    }

    @Test
    public void aChallengeLostToAnotherPlayerIsPushedToTheOpenArena() throws Exception {
        Role leader = otherPlayer("擂主", 5);
        ArenaScreen arena = openArenaBehind(leader);
        GameData.getInstance().teamRoles[GameData.selfIndex].jjcRanking = 1;
        // the server's push 903: a player from place 3 beat the role (at place 1) and took its place,
        // right after a challenge the role held (outcome 0), both in before the next frame
        game.server.push(game.serverSession(), 903, "[76,10098,\"守擂\",2,1,10003,\"青云\",0," + System.currentTimeMillis() + "]");
        game.server.push(game.serverSession(), 903, "[77,10099,\"挑战者\",3,1,10003,\"青云\",1," + System.currentTimeMillis() + "]");
        assertTrue(GameHarness.within(2000, () -> ((java.util.List<?>) field(arena, "pendingPushQueue")).size() == 2
                && "挑战者".equals(((org.json.JSONArray) ((java.util.List<?>) field(arena, "pendingPushQueue")).get(1)).optString(2))));
        assertTrue("the log row is added", game.framesUntil(() -> field(arena, "logSelfNames") != null
                && "挑战者".equals(((String[]) field(arena, "logSelfNames"))[0]), 100));
        assertTrue("and the first push's", java.util.Arrays.asList((String[]) field(arena, "logSelfNames")).contains("守擂"));
        assertEquals("the role drops to the challenger's old place", 3, GameData.getInstance().teamRoles[GameData.selfIndex].jjcRanking);
    }

    @Test
    public void aRecordsReplayIsWatchedSkippedAndClosedBackToTheArena() throws Exception {
        Role leader = otherPlayer("擂主", 5);
        ArenaScreen arena = openArenaBehind(leader);
        Role self = game.serverRole();
        // the leader challenges the role from another device: the server pushes the record
        Session other = game.server.newSession(game.server.accounts.get("擂主"));
        other.role = leader;
        assertEquals(1, game.request(903, other.key, (int) self.id, 1, 2));
        assertTrue("the record shows", game.framesUntil(() -> field(arena, "logSelfNames") != null, 100));
        game.frames(2);
        int[][] rows = field(arena, "logHitRects");
        game.tap((rows[0][0] + rows[0][2]) / 2, (rows[0][1] + rows[0][3]) / 2);
        game.frames(2);
        game.pressOk(); // 观看…回放
        assertTrue("the replay plays", game.framesUntil(() -> arena.loadPhase == 3 && arena.battleRpView != null
                && arena.battleRpView.round >= 1 && arena.skipButton.isVisible(), 600));
        game.tap(arena.skipButton);
        assertTrue("skipped to the result", game.framesUntil(() -> arena.loadPhase == 4 || arena.loadPhase == 5, 10));
        game.tapField(arena, "confirmButton");
        assertEquals("the arena shows again", ArenaScreen.stateReady, arena.screenState);
        assertEquals(10, arena.subState);
    }

    /** Signs the role up in the contest's first area through the menu's area picker. */
    private void signUpInFirstArea() throws Exception {
        game.tapFunction(77); // the contest's entry on the cross-server page (76) shows the area picker
        CrossServerMenu menu = CrossServerMenu.getInstance();
        assertTrue(menu.showAreaPicker);
        Button2 area = field(menu, "area1Button");
        game.tap(area.getX() + 20, area.getY() + 10);
        assertTrue("the sign-up is sent", game.framesUntil(() -> game.server.received().contains(3101), 100));
        assertTrue("the role has joined the first area", game.framesUntil(
                () -> GameData.getInstance().teamRoles[GameData.selfIndex].joined, 100));
        assertEquals(0, GameData.getInstance().teamRoles[GameData.selfIndex].joinedArea);
        MessageBox joined = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(joined.okButton.getX() + 10, joined.okButton.getY() + 10);
        game.frames(2);
    }

    /** Moves the clock that far past the contest's start, then enters the first area's knockout bracket. */
    private CrossServerContestView enterFirstAreaAt(long offset) throws Exception {
        assertTrue("the client keeps the server's time", game.clockAt(System.currentTimeMillis() + offset));
        // the menu's first area now reads 进入 and leads into the area
        game.tapFunction(77);
        CrossServerMenu again = CrossServerMenu.getInstance();
        assertTrue(again.showAreaPicker);
        Button2 area = field(again, "area1Button");
        game.tap(area.getX() + 20, area.getY() + 10);
        assertTrue("the contest view opens", game.framesUntil(() -> CityScene.getInstance().state == 77, 100));
        CrossServerContestView view = CrossServerContestView.getInstance();
        assertEquals(0, view.curArea);
        assertTrue("the area's knockout bracket is asked for", game.framesUntil(() -> GameData.getInstance().knockoutData != null
                && GameData.getInstance().knockoutData[0] != null && GameData.getInstance().knockoutData[0][0] != null
                && GameHarness.field(view, "stageSelector") != null && !view.waitingResponse, 300));
        if (view.state == 1) {
            // before the first knockout round the area opens on its preliminaries: pick 淘汰赛
            CheckBoxWidget stages = field(view, "stageSelector");
            game.tap(stages);
            game.frames(2);
            game.tap(stages.getX() + stages.getWidth() / 2, stages.getY() + stages.getHeight() + stages.rowHeight() * 3 / 2);
            game.frames(2);
        }
        assertEquals("the bracket page shows", 2, view.state);
        return view;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theArenasDailyRewardIsClaimedForTheRolesPlace() throws Exception {
        // five stronger players and the leader hold the first places: the role takes the seventh
        List<Long> places = (List<Long>) game.server.data.computeIfAbsent("pvp.arena", k -> new java.util.ArrayList<Long>());
        for (int i = 1; i <= 5; i++)
            places.add(otherPlayer("高手" + i, 50).id);
        ArenaScreen arena = openArenaBehind(otherPlayer("擂主", 50));
        Role self = game.serverRole();
        long money = self.getLong("login.money", 0), reputation = self.getLong("login.reputation", 0);

        // a challenge lost: its panel (phase 5) draws the silver and reputation the server pays
        game.tap(((Button2[]) field(arena, "challengeButtons"))[0]);
        fightLost(arena);
        for (long paid : new long[] { self.getLong("login.money", 0) - money, self.getLong("login.reputation", 0) - reputation })
            assertTrue("the loss panel draws + " + paid, drawn("+ " + paid));
        game.tapField(arena, "confirmButton");
        assertEquals(7, GameData.getInstance().teamRoles[GameData.selfIndex].jjcRanking);
        assertEquals("the client credits the server's pay", self.getLong("login.money", 0), GameData.getInstance().getMoney());
        assertEquals(self.getLong("login.reputation", 0), GameData.getInstance().getReputation());

        // one free challenge left today and the day's arena silver and reputation near their caps, with 8 gold
        game.tapField(arena, "topRightButton");
        self.put("pvp.arena.day", game.server.now() / 86400000L);
        self.put("pvp.arena.left", 1);
        self.put("pvp.arena.money", 57000);
        self.put("pvp.arena.reputation", 570);
        self.put("economy.gold", 8);
        ItemsJobTest.signInAgain(game);
        assertEquals(arena, enterArena());
        assertTrue("the arena draws the server's day", drawn("今日可挑战次数： 1/15") && drawn("57000/60000") && drawn("570/600"));
        money = self.getLong("login.money", 0);
        reputation = self.getLong("login.reputation", 0);

        // the last free challenge lost: the rest up to the day's caps paid, and none left drawn
        game.tap(((Button2[]) field(arena, "challengeButtons"))[0]);
        fightLost(arena);
        game.tapField(arena, "confirmButton");
        assertEquals(money + 3000, self.getLong("login.money", 0));
        assertEquals(reputation + 30, self.getLong("login.reputation", 0));
        assertEquals("the client credits the same", self.getLong("login.money", 0), GameData.getInstance().getMoney());
        assertEquals(self.getLong("login.reputation", 0), GameData.getInstance().getReputation());
        assertTrue("the count falls by one", drawn("今日可挑战次数： 0/15"));

        // a paid challenge lost: asked first, 5 gold taken, nothing paid past the caps
        int sent = java.util.Collections.frequency(game.server.received(), 903);
        game.tap(((Button2[]) field(arena, "challengeButtons"))[0]);
        assertTrue("asked before it is sent", game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 50)
                && java.util.Collections.frequency(game.server.received(), 903) == sent);
        game.pressOk(); // 今日挑战次数已用完|进行此次挑战需要花费5金锭|是否确定？
        fightLost(arena);
        game.tapField(arena, "confirmButton");
        assertEquals(money + 3000, self.getLong("login.money", 0));
        assertEquals(self.getLong("login.money", 0), GameData.getInstance().getMoney());
        assertEquals(0, GameData.getInstance().jjcAmount);
        assertEquals(3, self.getInt("economy.gold", 0));
        assertEquals(3, GameData.getInstance().getCoin());
        assertEquals("too little gold for another", 0, game.request(903, game.serverSession().key, (int) (long) places.get(5), 7, 6));
        assertEquals(3, self.getInt("economy.gold", 0));

        CityScene.getInstance().sendGetJjcAwardTime(); // what the reward timer does once the day's reward is out
        assertTrue("a reward waits", game.framesUntil(() -> GameData.getInstance().jjcAwardHave, 100));
        game.tap(arena.claimButton);
        assertTrue("the reward page shows", game.framesUntil(() -> game.server.received().contains(905) && arena.subState == 12, 100));
        assertEquals("seventh place's (data/jjcrewards.txt)", 398, arena.rewardCurrent);
        assertEquals(money + 3000 + 298400, self.getLong("login.money", 0));
        assertTrue("claimed once", !GameData.getInstance().jjcAwardHave);
        assertEquals("the server keeps what the arena shows", self.getLong("login.money", 0), GameData.getInstance().getMoney());
        assertEquals(self.getLong("login.reputation", 0), GameData.getInstance().getReputation());
        game.frames(2);
        assertTrue("its panel draws the copper", drawn("铜钱 " + GameData.getInstance().getMoney()));

        // the server's day turns (its daily reset, 327): the role has its free challenges again
        assertTrue(game.clockAt(CommonUtil.startOfDay(System.currentTimeMillis()) + 34 * 3600 * 1000L));
        assertEquals(FREE, GameData.getInstance().jjcAmount);
        assertEquals("the day's takings start again", 0, GameData.getInstance().jjcMoney + GameData.getInstance().jjcReputation);

        // signed in again (settings → 更换服务器 → 进入游戏), the role has them, and the new day's takings start at 0
        game.tapField(arena, "rewardConfirmButton");
        game.tapField(arena, "topRightButton");
        ItemsJobTest.signInAgain(game);
        assertEquals("the server's count", FREE, GameData.getInstance().jjcAmount);
        assertEquals(0, GameData.getInstance().jjcMoney);
        assertEquals(self.getLong("login.money", 0), GameData.getInstance().getMoney());
        assertEquals(self.getLong("login.reputation", 0), GameData.getInstance().getReputation());
    }

    /** Plays the challenge's fight, skipped to its end, on to the loss panel. */
    private void fightLost(ArenaScreen arena) throws Exception {
        assertTrue("the fight plays", game.framesUntil(() -> arena.battleView != null && arena.skipButton.isVisible(), 600));
        game.tap(arena.skipButton);
        assertTrue("lost", game.framesUntil(() -> arena.loadPhase == 5, 10));
        game.frames(1);
    }

    /** Whether the screen has drawn this text (the engine's cache of drawn texts, keyed by the text and its style). */
    private boolean drawn(String text) throws Exception {
        java.util.Map<String, ?> texts = field(com.eldato.engine.graphics.Graphics.get(game.gl), "textCache");
        return texts.keySet().stream().anyMatch(k -> k.startsWith(text + "\u0000"));
    }

    @Test
    public void aContestSignUpLeadsToTheAreasKnockoutBracket() throws Exception {
        signUpInFirstArea();
        game.frames(10);
        assertEquals("the role's own sign-up is counted once", 1, GameData.getInstance().areaSignupCounts[0][0]);
        // two hours on, the preliminaries are over
        CrossServerContestView view = enterFirstAreaAt(2 * 3600 * 1000L);
        String[] first = GameData.getInstance().knockoutData[0][0][0];
        assertEquals(String.valueOf(game.serverRole().id), first[0]);
        assertEquals("青云", first[1]);
        // 赛事奖励 draws each placing's rewards from data/cross1v1.txt
        game.tap(field(view, "tab4Button"));
        game.frames(2);
        assertTrue(view.showRewards);
        assertTrue("the champion's row", drawn("冠军：  铜钱：" + CommonUtil.formatChineseNumberSimple(100000)
                + "，金锭：" + CommonUtil.formatChineseNumberSimple(100)));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theBracketLeadsTheWinnersOfEachStageToTheChampion() throws Exception {
        signUpInFirstArea();
        game.serverRole().put("login.level", 40);
        // seven rivals by preliminary score; the line-up of more power (the higher level) wins a match
        java.util.Map<Long, int[]> entries = field(game.server.data.get("pvp.contest"), "entries");
        int[] levels = { 5, 10, 20, 30, 2, 3, 50 };
        long[] ids = new long[8];
        ids[0] = game.serverRole().id;
        for (int i = 1; i < 8; i++) {
            ids[i] = otherPlayer("对手" + i, levels[i - 1]).id;
            entries.put(ids[i], new int[] { 0, 50 - i });
        }
        // 1h52 on: the six preliminary rounds (paired by ranking, +5 a win, -10 a loss) ranked them
        // 7 (73), 4 (46), the role (35), 2, 3, 6, 1, 5, each of the role's fights pushed to it (951)
        assertTrue(game.clockAt(System.currentTimeMillis() + 112 * 60 * 1000L));
        assertTrue("the role's six fights are pushed", game.framesUntil(() -> GameData.getInstance().battleResults != null
                && GameData.getInstance().battleResults.length == 6, 200));
        assertEquals("its points counted from them", 35, GameData.getInstance().teamRoles[GameData.selfIndex].points);
        // the bracket open, 2h25 on: the best four's list and its six bouts due at once, the list pushed first,
        // the bouts read into it (none throws)
        CrossServerContestView view = enterFirstAreaAt(112 * 60 * 1000L);
        java.io.ByteArrayOutputStream thrown = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(thrown, true));
        try {
            assertTrue(game.clockAt(System.currentTimeMillis() + 145 * 60 * 1000L));
            assertTrue("pushed", game.framesUntil(() -> GameData.getInstance().knockoutData[0][1] != null
                    && GameData.getInstance().guessHistory[0][1] != null && GameData.getInstance().guessHistory[0][1].length == 6, 100));
        } finally {
            System.setErr(err);
        }
        assertTrue(thrown.toString(), !thrown.toString().contains("ServerFightPushListener"));
        assertEquals("the champion won its three", "3", GameData.getInstance().knockoutData[0][1][0][8]);
        game.tapField(view, "returnButton");
        assertTrue("back in the city", game.framesUntil(() -> CityScene.getInstance().state != 77, 100));
        // 3h20 on: the best eight, best four and final are all over
        assertTrue(game.clockAt(System.currentTimeMillis() + 200 * 60 * 1000L));
        assertTrue("the champion is pushed", game.framesUntil(() -> GameData.getInstance().champions != null
                && GameData.getInstance().champions[0] != null, 200));
        assertTrue(view == enterFirstAreaAt(200 * 60 * 1000L));
        assertTrue("the brackets' reply draws the lines", game.framesUntil(() -> view.selectedSlots != null, 100));
        String[][][] area = GameData.getInstance().knockoutData[0];
        assertEquals(35, entries.get(ids[0])[1]);
        assertEquals("the best eight by the preliminaries", java.util.Arrays.asList(ids[7], ids[4], ids[0], ids[2], ids[3], ids[6], ids[1], ids[5]), idsOf(area[0]));
        assertEquals("the best four: each best-eight match's winner", java.util.Arrays.asList(ids[7], ids[0], ids[3], ids[1]), idsOf(area[1]));
        assertEquals("the final: each best-four match's winner", java.util.Arrays.asList(ids[7], ids[3]), idsOf(area[2]));
        assertEquals(String.valueOf(ids[7]), GameData.getInstance().champions[0][0]);
        assertEquals("the role won its best-eight bouts", "3", area[0][2][7]);
        assertEquals("and lost the best four's", "0", area[1][1][8]);
        // the bracket's lines lead each winner on: best-eight places 0, 2, 4, 6, then best-four places 0 and 2
        for (int line = 1; line <= 12; line++)
            assertEquals("line " + line, java.util.Arrays.asList(5, 7, 9, 11, 1, 3).contains(line),
                    com.eldato.engine.GameUtil.contains(view.selectedSlots, line));

        // the best eight's last player shows its partners, its line-up's god generals at its level
        game.frames(2);
        game.tap(field(view, "slotButton8"));
        assertTrue("the partners are asked for", game.framesUntil(() -> game.server.received().contains(3110) && !view.waitingResponse, 100));
        assertEquals(2, view.partnerRoles.length);
        assertEquals(java.util.Arrays.asList(102, 2, 1), java.util.Arrays.asList(view.partnerRoles[1][0], view.partnerRoles[1][1], view.partnerRoles[1][2]));
        game.frames(2);
        assertTrue(drawn("2级  1阶"));
        game.tap(field(view, "alClose"));
        game.frames(2);
        // so do its first and fourth (slots 0 to 4 read the same list as 5 to 7)
        for (int slot : new int[] { 0, 3 }) {
            int asked = java.util.Collections.frequency(game.server.received(), 3110);
            game.tap(field(view, "slotButton" + (slot + 1)));
            assertTrue("the partners are asked for", game.framesUntil(() -> java.util.Collections.frequency(game.server.received(), 3110) > asked && !view.waitingResponse, 100));
            assertEquals(String.valueOf(ids[slot == 0 ? 7 : 2]), view.myRecord[0]);
            assertEquals(slot == 0 ? 50 : 10, view.partnerRoles[1][1]);
            game.tapField(view, "alClose");
        }
        // the best four's first match: the champion beat the role in each bout
        game.frames(2);
        game.tap(field(view, "slotButton13"));
        assertTrue("the match's bouts are asked for", game.framesUntil(() -> game.server.received().contains(3106)
                && view.showResultInfo && !view.waitingResponse, 100));
        String[][] bouts = GameData.getInstance().guessHistory[0][1];
        assertEquals(3, bouts.length);
        assertEquals(String.valueOf(ids[0]), bouts[0][3]);
        assertEquals("1", bouts[0][6]);
        // its first bout, the role the second fighter, played to its end: lost, and 确定 leaves it
        game.frames(2);
        game.tap(field(view.guessPanel, "replayButton1"));
        game.pressOk();
        assertTrue("the bout plays", game.framesUntil(() -> view.battleScreen != null && view.battleScreen.battleField != null, 200));
        BattleScreen2 battle = view.battleScreen;
        assertTrue("played to its end", game.framesUntil(() -> GameHarness.<Byte>field(battle, "outcome") != 0, 3000));
        assertEquals("lost", 5, (byte) field(battle, "outcome"));
        game.tapField(battle, "confirmButton");
        assertTrue("the replay is left", view.battleScreen == null && view.state == view.defaultMode);
        // a second match's popup (the best eight's first) shows that match's bouts under its players
        game.tapField(view, "alClose");
        game.tap(field(view, "slotButton9"));
        assertTrue(game.framesUntil(() -> java.util.Collections.frequency(game.server.received(), 3106) == 2
                && view.showResultInfo && !view.waitingResponse, 100));
        ButtonListener popup = field(view, "guessList");
        assertEquals(2, popup.getItemCount());
        assertTrue(popup.getItem(1) == view.guessPanel);

        // the best four's reward: data/cross1v1.txt's key 4 row, told by the push 961, claimed once
        assertEquals(4, GameData.getInstance().teamRoles[GameData.selfIndex].partnerList[2]);
        long money = GameData.getInstance().getMoney();
        int gold = GameData.getInstance().getCoin();
        game.tapField(view, "alClose");
        game.tapField(view, "claimRewardButton");
        assertTrue("the reward is claimed", game.framesUntil(() -> game.server.received().contains(3109)
                && GameData.getInstance().getMoney() == money + 40000 && GameData.getInstance().getCoin() == gold + 40, 100));
        assertEquals(money + 40000, game.serverRole().getLong("login.money", 0));
        assertEquals(gold + 40, game.serverRole().getInt("economy.gold", 0));

        // the preliminaries' page: the role's six fights from the server (won, won, lost, lost, won,
        // lost), its points counted from them as the server's score; listed once the area is entered again
        game.pressOkIfShown(2);
        assertEquals(6, GameData.getInstance().battleResults.length);
        assertEquals(35, GameData.getInstance().teamRoles[GameData.selfIndex].points);
        game.tapField(view, "returnButton");
        assertTrue("back in the city", game.framesUntil(() -> CityScene.getInstance().state != 77, 100));
        assertTrue(view == enterFirstAreaAt(200 * 60 * 1000L));
        CheckBoxWidget stages = field(view, "stageSelector");
        game.tap(stages);
        game.frames(2);
        game.tap(stages.getX() + stages.getWidth() / 2, stages.getY() + stages.getHeight() + stages.rowHeight() / 2);
        game.frames(2);
        assertEquals("the preliminaries' page", 1, view.state);
        // the first record's 观看战斗 plays its fight
        ButtonListener records = field(view, "battleResultList");
        game.tap(GameHarness.<Widget>field(records.getItem(0), "replayButton"));
        game.pressOk();
        assertTrue("the fight is asked by its log id", game.framesUntil(() -> game.server.received().contains(3108), 100));
        assertTrue("it plays as a battle", game.framesUntil(() -> view.battleScreen != null && view.battleScreen.battleField != null, 200));
        leaveByConfirm(view);
    }

    /** Skips the contest's battle to its result (the reply's "result") and leaves it by 确定. */
    private void leaveByConfirm(CrossServerContestView view) throws Exception {
        BattleScreen2 battle = view.battleScreen;
        assertTrue("跳过 shows", game.framesUntil(() -> battle.skipButton.isVisible(), 600));
        game.tap(battle.skipButton);
        assertTrue("skipped to the result", game.framesUntil(() -> GameHarness.<Byte>field(battle, "outcome") != 0, 10));
        game.tapField(battle, "confirmButton");
        assertTrue("the replay is left", view.battleScreen == null && view.state == view.defaultMode);
    }

    private static java.util.List<Long> idsOf(String[][] rows) {
        java.util.List<Long> ids = new java.util.ArrayList<Long>();
        for (String[] row : rows)
            ids.add(row == null ? null : Long.valueOf(row[0]));
        return ids;
    }

    /** Signs up the role and a weaker rival in the first area, then opens their best-eight match at that time. */
    @SuppressWarnings("unchecked")
    private CrossServerContestView openFirstMatchAt(long offset) throws Exception {
        signUpInFirstArea();
        java.util.Map<Long, int[]> entries = field(game.server.data.get("pvp.contest"), "entries");
        entries.put(otherPlayer("对手", 1).id, new int[] { 0, 40 });
        CrossServerContestView view = enterFirstAreaAt(offset);
        game.frames(2);
        game.tap(field(view, "slotButton9"));
        assertTrue("the match opens", game.framesUntil(() -> view.showResultInfo && !view.waitingResponse, 100));
        game.frames(2);
        return view;
    }

    @Test
    public void aGuessOnAKnockoutPlayerIsKeptBeforeTheMatchStarts() throws Exception {
        // 1h44 on: the preliminaries are over, the best eight's first round not begun
        CrossServerContestView view = openFirstMatchAt(104 * 60 * 1000L);
        game.tap(field(view, "guessButtonA"));
        // data/cross1v1.txt's best-eight amount for the role's level
        assertTrue(game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 50));
        assertTrue("the confirm names the table's amount", field(((MessageBox) UiRoot.getInstance().getTopDialog()).body, "text").toString()
                .contains("竞猜成功即能获得1500铜钱奖励"));
        game.pressOk();
        assertTrue("the guess is sent and kept", game.framesUntil(() -> game.server.received().contains(3102)
                && CrossServerContestView.guessRecords != null, 100));
        assertEquals("the server answers the same", 1500, CrossServerContestView.guessRecords[0].round);
        assertEquals(game.serverRole().id, CrossServerContestView.guessRecords[0].score);
        assertEquals("a best-eight guess", 3, CrossServerContestView.guessRecords[0].turn);
        assertEquals(1, ((org.json.JSONArray) game.serverRole().data.get("pvp.contest.guesses")).length());

        // once the best eight is over, the open view draws the best four as the server pushes it (955),
        // and the right guess (the role goes on) is settled by the push 962
        long money = GameData.getInstance().getMoney();
        game.pressOk(); // 竞猜成功
        int asked = java.util.Collections.frequency(game.server.received(), 3105);
        // once the best eight's first round begins, the open match draws its three bouts (the role,
        // the stronger, won each) as the server pushes them (954), with no 3106 asked
        assertTrue(game.clockAt(System.currentTimeMillis() + 112 * 60 * 1000L));
        assertTrue("the bouts are pushed", game.framesUntil(() -> view.guessPanel != null, 200));
        game.frames(2);
        assertTrue("three bouts won", java.util.Arrays.equals(new boolean[] { true, true, true }, field(view.guessPanel, "winFlags")));
        assertTrue(GameHarness.<Widget>field(view.guessPanel, "replayButton3").isVisible());
        assertEquals("the bracket counts them", "3", GameData.getInstance().knockoutData[0][0][0][7]);
        assertEquals(3, GameData.getInstance().guessHistory[0][0].length);
        assertTrue("not asked for", !game.server.received().contains(3106));
        assertTrue(game.clockAt(System.currentTimeMillis() + 135 * 60 * 1000L));
        assertTrue("the best four is pushed", game.framesUntil(() -> GameData.getInstance().knockoutData[0][1] != null
                && GameData.getInstance().knockoutData[0][1][0] != null, 200));
        assertEquals(String.valueOf(game.serverRole().id), GameData.getInstance().knockoutData[0][1][0][0]);
        assertEquals("not asked for", asked, java.util.Collections.frequency(game.server.received(), 3105));
        game.tapField(view, "alClose");
        assertTrue(!view.showResultInfo);
        game.tapField(view, "returnButton");
        assertTrue("back in the city", game.framesUntil(() -> CityScene.getInstance().state != 77, 100));
        enterFirstAreaAt(135 * 60 * 1000L);
        assertTrue("the guess is settled", game.framesUntil(() -> CrossServerContestView.guessRecords[0].finished, 100));
        assertTrue("right", CrossServerContestView.guessRecords[0].surrendered);
        assertEquals(money + 1500, GameData.getInstance().getMoney());
        assertEquals(money + 1500, game.serverRole().getLong("login.money", 0));
        assertEquals("settled on the server", 1, ((org.json.JSONArray) game.serverRole().data.get("pvp.contest.guesses")).getJSONArray(0).getInt(2));
    }

    @Test
    public void aKnockoutMatchsBoutIsWatchedAsABattle() throws Exception {
        CrossServerContestView view = openFirstMatchAt(2 * 3600 * 1000L);
        assertTrue("the match's bouts are listed", game.server.received().contains(3106) && view.guessPanel != null);
        game.frames(2);
        game.tap(field(view.guessPanel, "replayButton1"));
        game.pressOk();
        assertTrue("the bout is asked for", game.framesUntil(() -> game.server.received().contains(3107), 100));
        assertTrue("the bout plays as a battle", game.framesUntil(() -> view.battleScreen != null
                && view.battleScreen.battleField != null, 200));
        assertEquals(5, view.state);
        leaveByConfirm(view);
    }

    @Test
    public void theMeleeShowsItsTopKillersOutsideItsFight() throws Exception {
        Role first = otherPlayer("甲", 20);
        Role second = otherPlayer("乙", 20);
        java.util.Map<Long, Integer> kills = new java.util.LinkedHashMap<Long, Integer>();
        kills.put(first.id, 3);
        kills.put(second.id, 7);
        game.server.data.put("pvp.melee", kills);
        // an hour before the day's next melee opens its sign-up (data/spb.txt), on the client's clock as well
        assertTrue(game.clockAt(MeleeBattle.battleTimes[0] - 3600 * 1000L));
        game.tapFunction(57);
        MeleeBattle melee = MeleeBattle.peekInstance();
        assertTrue("the ranking is asked for and shown", game.framesUntil(
                () -> game.server.received().contains(2004) && melee.phase == 4, 200));
        ButtonListener list = field(melee, "resultList");
        assertEquals(2, list.getItemCount());
        assertEquals("most kills first", "乙", field(list.getItem(0), "playerName"));
        assertEquals(7, (int) field(list.getItem(0), "rank"));
        assertEquals("its level", 20, (int) field(list.getItem(0), "level"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aRoleThatJoinedTheMeleeFightsTheNextToJoinAndReplaysTheFight() throws Exception {
        Role self = game.serverRole();
        self.put("login.level", 10);
        // five minutes into the fight of the day's melee (data/spb.txt), on the client's clock as well
        assertTrue(game.clockAt(MeleeBattle.battleTimes[2] + 5 * 60 * 1000L));
        PowerPanel menu = PowerPanel.getCurrent();
        game.tap(field(menu, "foldedMenu"));
        assertTrue("the menu unfolds", game.framesUntil(() -> menu.menuMode == 2 && menu.scrollVelocity == 0 && menu.scrollStep == 0, 60));
        game.tap(field(menu.findFunction(57), "mainWidget"));
        assertTrue("the melee opens on its sign-up page", game.framesUntil(() -> MeleeBattle.peekInstance() != null
                && CityScene.getInstance().state == 57 && MeleeBattle.peekInstance().phase == 2, 100));
        MeleeBattle melee = MeleeBattle.peekInstance();
        game.frames(1);
        game.tap(field(melee, "joinButton"));
        assertTrue("the role joins", game.framesUntil(() -> game.server.received().contains(2002)
                && GameData.getInstance().meleeJoined && !melee.loading, 100));
        game.pressOk(); // 恭喜您已参加

        // another player joins and meets the role, who waited longest: the role's line-up is stronger
        Role rival = otherPlayer("乱斗者", 1);
        Session other = game.server.newSession(game.server.accounts.get("乱斗者"));
        other.role = rival;
        assertEquals(1, game.request(2002, other.key));
        assertTrue("the fight's result is logged", game.framesUntil(() -> MeleeBattle.battleReports != null
                && melee.logList != null && melee.logList.getItemCount() == 1, 100));
        assertEquals(1, GameData.getInstance().superBattleCurrentWinning);
        assertEquals("won", 1, MeleeBattle.battleReports[0].battleType);
        assertEquals("乱斗者", MeleeBattle.battleReports[0].attacker);
        java.util.Map<Long, Integer> kills = (java.util.Map<Long, Integer>) game.server.data.get("pvp.melee");
        assertEquals(1, (int) kills.get(self.id));
        assertEquals(0, (int) kills.get(rival.id));
        // the ranking after the fight is pushed (302) to the roles in the melee: the role first, with its kill
        assertTrue("the ranking is pushed", game.framesUntil(() -> GameHarness.<ButtonListener>field(melee, "resultList") != null, 100));
        ButtonListener ranking = field(melee, "resultList");
        assertEquals(2, ranking.getItemCount());
        assertEquals(self.name, field(ranking.getItem(0), "playerName"));
        assertEquals(1, (int) field(ranking.getItem(0), "rank"));

        // the melee ends (data/spb.txt); the next day, an hour before that melee's sign-up, the logged fight
        // replays, and on its request the server has each role that joined paid what its fights earned (303)
        long money = GameData.getInstance().getMoney();
        int prestige = GameData.getInstance().getReputation();
        long serverMoney = self.getLong("login.money", 0);
        int serverPrestige = self.getInt("login.reputation", 0);
        long nextSignUp = MeleeBattle.battleTimes[0] + 24 * 3600 * 1000L;
        assertTrue(game.clockAt(nextSignUp - 3600 * 1000L));
        game.frames(1);
        Widget row = melee.logList.getItem(0);
        game.tap(row.getX() + 45, row.getY() + melee.textHeight / 2);
        game.pressOk();
        assertTrue("the fight is asked for and replays", game.framesUntil(() -> game.server.received().contains(2001)
                && melee.replayView != null && !melee.loading, 100));
        assertEquals(3, melee.phase);
        assertTrue("the replay plays the two line-ups", game.framesUntil(() -> melee.replayView.battle != null, 100));
        // 跳过 shows its win, and 确定 leaves the replay for the melee's page
        BattleReplayScreen replay = melee.replayView;
        assertTrue(game.framesUntil(() -> GameHarness.<Widget>field(replay, "skipButton").isVisible(), 10));
        game.tapField(replay, "skipButton");
        assertTrue("won", game.framesUntil(() -> GameHarness.<Widget>field(replay, "okButton").isVisible(), 10));
        game.tapField(replay, "okButton");
        assertTrue("the replay is left", melee.replayView == null && melee.phase == 2);

        // as the client's 301 counts it: the role's win on a streak of 1, 3800 copper and 10 prestige; the
        // rival's loss, 1500 and 5; the next sign-up waits for its time
        assertTrue("the melee's end pays the role", game.framesUntil(() -> GameData.getInstance().getMoney() == money + 3800, 100));
        assertEquals(prestige + 10, GameData.getInstance().getReputation());
        assertEquals("the server's records too", serverMoney + 3800, self.getLong("login.money", 0));
        assertEquals(serverPrestige + 10, self.getInt("login.reputation", 0));
        assertEquals(1500, rival.getLong("login.money", 0));
        assertEquals(5, rival.getInt("login.reputation", 0));
        assertEquals("the next melee", nextSignUp, MeleeBattle.battleTimes[0]);
        assertTrue(!GameData.getInstance().meleeJoined);
        assertTrue(!menu.findFunction(57).pendingHint);
        // its sign-up opens when its time comes: the menu marks the melee
        assertTrue(game.clockAt(nextSignUp + 60 * 1000L));
        assertTrue("the next sign-up opens", game.framesUntil(() -> menu.findFunction(57).pendingHint, 100));
    }
}
