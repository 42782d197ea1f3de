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
 * The replay job from the start: an arena fight is fought, the server tells it in the chat with
 * its report link, and a tap on the link plays the same fight again from what the server kept (908).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class ReplayJobTest {

    @Rule
    public final GameHarness game = GameHarness.inCity();

    /**
     * Another player (level 30) leads the arena; the role, at level 10, challenges it and loses. The
     * server tells the fight to every role on the chat's system page, with its report link (chat
     * template 26); the arena is left and the chat opened on that page. Returns the chat.
     */
    @SuppressWarnings("unchecked")
    private TipPanel loseAnArenaFightAndOpenItsLine() throws Exception {
        Account a = new Account(game.server.nextId(), "擂主", "");
        Role leader = new Role(game.server.nextId(), "擂主");
        leader.put("login.level", 30);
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
        assertTrue("and lost", game.framesUntil(() -> arena.loadPhase == 5, 3000));
        game.frames(4);
        game.tapField(arena, "confirmButton");
        game.frames(2);
        game.tapField(arena, "topRightButton");
        game.frames(2);
        game.tapFunction(31);
        game.frames(2);
        TipPanel chat = TipPanel.getInstance();
        game.tap(GameHarness.<Button2[]>field(chat, "tabs")[3]);
        assertTrue("the fight's line comes", game.framesUntil(() -> chat.messageLists[3].size() > 0, 100));
        game.frames(2);
        return chat;
    }

    /** Taps the link of the last line of the chat's system page where its list finds it. */
    private void tapTheLastLinesLink(TipPanel chat) throws Exception {
        ChatListView view = GameHarness.<ChatListView[]>field(chat, "listViews")[3];
        int width = GameHarness.<ButtonListener[]>field(chat, "photoLists")[3].getWidth();
        int wh = com.eldato.engine.GameUtil.getFontHeight(chat.measurePaint) + chat.lineGap;
        int lines = 0;
        for (int i = 0; i < chat.messageLists[3].size(); i++) {
            org.json.JSONObject o = (org.json.JSONObject) chat.messageLists[3].elementAt(i);
            int nw = TipPanel.measureNameWidth(chat, 3, o, chat.measurePaint);
            java.util.Vector rows = chat.wrapText(o.optString("content"), width - 10 - nw, chat.measurePaint);
            if (i < chat.messageLists[3].size() - 1) {
                lines += rows.size();
                continue;
            }
            for (int j = 0; j < rows.size(); j++) {
                int x = view.getX() + nw;
                for (Object segment : (java.util.Vector) rows.elementAt(j)) {
                    int sw = ((ChatSegment) segment).measureWidth(chat.measurePaint);
                    if (((ChatSegment) segment).kind == 3) {
                        game.tap(x + sw / 2, view.getY() + (lines + j) * wh + wh / 2);
                        return;
                    }
                    x += sw;
                }
            }
        }
        throw new AssertionError("no link in the line");
    }

    @Test
    public void anArenaFightsReportInTheChatReplaysTheFightTheServerKept() throws Exception {
        TipPanel chat = loseAnArenaFightAndOpenItsLine();
        ArenaScreen arena = ArenaScreen.getInstance();
        int logId = (int) ((org.json.JSONArray) ((org.json.JSONArray) game.serverRole().data.get("pvp.arena.logs")).get(0)).getLong(0);
        int[] rolls = GameHarness.field(arena, "battleRandom");
        String line = ((org.json.JSONObject) chat.messageLists[3].lastElement()).optString("content");
        assertEquals("the server's line names the fight's winner, loser and report",
                "擂主在竞技场击败了" + game.serverRole().name + "<a=[1," + logId + "]>观看战报</>", line);

        tapTheLastLinesLink(chat);
        assertTrue("the report asks for the kept fight", game.framesUntil(() -> game.server.received().contains(908), 100));
        assertTrue("and plays it", game.framesUntil(() -> arena.battleRpView != null && arena.battleRpView.round >= 1, 300));
        assertEquals("with the rolls it was fought with", java.util.Arrays.toString(rolls), java.util.Arrays.toString((int[]) GameHarness.field(arena, "battleOrderRp")));
    }

    @Test
    public void aReportTheServerNoLongerKeepsIsRefused() throws Exception {
        TipPanel chat = loseAnArenaFightAndOpenItsLine();
        // the server has since forgotten its kept fights (as a restarted server would)
        ((java.util.Map<?, ?>) game.server.data.get("battle.logs")).clear();
        tapTheLastLinesLink(chat);
        assertTrue(game.framesUntil(() -> game.server.received().contains(908), 100));
        assertTrue("the refusal is shown", game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 100));
        game.frames(10);
        assertEquals("and nothing is played", null, ArenaScreen.getInstance().battleRpView);
        assertEquals(false, ArenaScreen.getInstance().waitingForServer);
    }
}
