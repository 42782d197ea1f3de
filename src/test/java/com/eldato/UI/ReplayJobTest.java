package com.eldato.UI;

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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The replay job from the start: an arena fight is fought, and its report (the chat's battle
 * report link) plays the same fight again from what the server kept (908).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class ReplayJobTest {

    @Rule
    public final GameHarness game = GameHarness.inCity();

    @SuppressWarnings("unchecked")
    @Test
    public void anArenaFightsReportReplaysTheFightTheServerKept() throws Exception {
        // another player leads the arena; the role, at level 10, challenges it
        Account a = new Account(game.server.nextId(), "擂主", "");
        Role leader = new Role(game.server.nextId(), "擂主");
        leader.put("login.level", 5);
        a.roles.add(leader);
        game.server.accounts.put("擂主", a);
        ((List<Long>) game.server.data.computeIfAbsent("pvp.arena", k -> new java.util.ArrayList<Long>())).add(leader.id);
        game.serverRole().put("login.level", 10);
        GameData.getInstance().teamRoles[GameData.selfIndex].setLevel(10);
        // the open check the city runs after a task gives the levelled role the arena's icon
        CityScene.getInstance().checkOpenFunctions();
        // 10:00 on the game's clock, outside the daily reward count (20:00 to 20:15) that takes no challenge
        assertTrue(game.clockAt(CommonUtil.startOfDay(System.currentTimeMillis()) + 10 * 3600 * 1000L));
        game.tapFunction(19);
        assertTrue(game.framesUntil(() -> ArenaScreen.getInstance() != null && ArenaScreen.getInstance().opponentIds != null
                && ArenaScreen.loadState == ArenaScreen.stateNone, 300));
        game.frames(3);
        ArenaScreen arena = ArenaScreen.getInstance();
        game.tap(GameHarness.<Button2[]>field(arena, "challengeButtons")[0]);
        assertTrue("the challenge is fought", game.framesUntil(() -> arena.battleView != null && arena.battleView.round >= 1, 300));
        int logId = (int) ((org.json.JSONArray) ((org.json.JSONArray) game.serverRole().data.get("pvp.arena.logs")).get(0)).getLong(0);
        int[] rolls = GameHarness.field(arena, "battleRandom");

        arena.close();
        game.frames(2);
        // what the chat's battle report link (code 1) does
        ArenaScreen.getInstance(arena.getContext()).openBattleReport(logId);
        ArenaScreen.getInstance().show(31);
        CityScene.getInstance().state = 19;
        assertTrue("the report asks for the kept fight", game.framesUntil(() -> game.server.received().contains(908), 100));
        assertTrue("and plays it", game.framesUntil(() -> arena.battleRpView != null && arena.battleRpView.round >= 1, 300));
        assertEquals("with the rolls it was fought with", java.util.Arrays.toString(rolls), java.util.Arrays.toString((int[]) GameHarness.field(arena, "battleOrderRp")));
    }

    @Test
    public void aReportTheServerDoesNotKeepIsRefused() throws Exception {
        ArenaScreen.getInstance(CityScene.getInstance().getContext()).openBattleReport(424242);
        ArenaScreen.getInstance().show(31);
        CityScene.getInstance().state = 19;
        assertTrue(game.framesUntil(() -> game.server.received().contains(908), 100));
        assertTrue("the refusal is shown", game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 100));
        game.frames(10);
        assertEquals("and nothing is played", null, ArenaScreen.getInstance().battleRpView);
        assertEquals(false, ArenaScreen.getInstance().waitingForServer);
    }
}
