package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The tower and the chat from the city: a team made in the tower, a line said in the chat. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class TowerJobTest {

    @Rule
    public final GameHarness game = GameHarness.inCity();

    @Test
    public void theTowerOpensFromLevelTwentyAndMakesATeamLedByThePlayer() throws Exception {
        // a new role is below the tower's level: the city refuses to open it
        game.tapFunction(74);
        assertTrue("the refusal shows", game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 50));
        assertFalse(CityScene.getInstance().state == 74);
        game.pressOk();
        GameData.getInstance().teamRoles[GameData.selfIndex].setLevel(20);
        game.tapFunction(74);
        assertTrue("the tower asks for its state", game.framesUntil(() -> game.server.received().contains(2851), 200));
        NpcTaskMenu tower = NpcTaskMenu.getInstance();
        assertNotNull(tower);
        assertTrue("without a team the invite page shows", tower.currentPage instanceof TournamentPage);
        game.frames(3);

        tower.startMatch();
        assertTrue("the team is made", game.framesUntil(() -> tower.state == 4, 200));
        assertNotNull(tower.teamInfo);
        assertTrue("the player leads it", tower.teamInfo.isLeader);
        game.frames(3);
        // a second team is refused while in one
        tower.startMatch();
        assertTrue(game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
    }

    @Test
    public void aPlayerJoiningTheTeamTheRoleMadeComesUnderItAsLeader() throws Exception {
        GameData.getInstance().teamRoles[GameData.selfIndex].setLevel(20);
        int self = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
        game.tapFunction(74);
        assertTrue(game.framesUntil(() -> NpcTaskMenu.getInstance() != null && GameHarness.field(NpcTaskMenu.getInstance().currentPage, "createButton") != null, 200));
        NpcTaskMenu tower = NpcTaskMenu.getInstance();
        game.frames(2);
        game.tapField(tower.currentPage, "createButton"); // 创建
        assertTrue("the team is made", game.framesUntil(() -> tower.state == 4 && tower.teamInfo != null, 200));
        InventoryScreen team = tower.teamInfo;
        java.util.Map<String, ?> texts = GameHarness.field(com.eldato.engine.graphics.Graphics.get(game.gl), "textCache");
        assertTrue("its 队长 line names the role", game.framesUntil(() -> texts.keySet().stream().anyMatch(k -> k.startsWith("队长：青云\u0000")), 20));

        Session his = otherPlayer("黑风");
        assertEquals(1, game.request(2854, his.key, self));
        assertTrue("he joins under the role", game.framesUntil(() -> tower.teamInfo.friends != null
                && java.util.Arrays.stream(tower.teamInfo.friends).anyMatch(f -> f != null && f.getId() == his.role.id), 200));
        assertTrue("which still leads it", tower.teamInfo == team && team.isLeader && team.leaderId == self);
        assertEquals("its open screen's 队友 rows are the joiner's alone, not the role's own", java.util.Arrays.asList(his.role.id),
                java.util.Arrays.stream(team.friends).filter(f -> f != null).map(f -> (long) f.getId()).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void theTeamReadsTheFloorsRewardsThenFightsTheFirstFloorAndClimbsIt() throws Exception {
        GameData.getInstance().teamRoles[GameData.selfIndex].setLevel(20);
        game.serverRole().put("login.level", 20);
        game.tapFunction(74);
        assertTrue(game.framesUntil(() -> NpcTaskMenu.getInstance() != null && game.server.received().contains(2851), 200));
        NpcTaskMenu tower = NpcTaskMenu.getInstance();
        game.frames(3);
        tower.startMatch();
        assertTrue(game.framesUntil(() -> tower.state == 4, 200));
        game.frames(2);
        game.tap(GameHarness.field(tower, "rewardButton"));
        game.frames(2);
        assertTrue("the rewards page shows", tower.popupPage instanceof TowerRewardPanel && tower.popupPage.isVisible());
        game.tap(GameHarness.field(tower.popupPage, "menu"));
        game.frames(1);
        assertFalse("and closes", tower.popupPage.isVisible());
        game.tap(GameHarness.field(tower, "fightButton"));
        assertTrue("the floor's fight plays", game.framesUntil(() -> tower.currentBattle != null, 200));
        assertEquals("the first floor is climbed", 1, tower.currentLevel);
        assertEquals(1, game.serverRole().getInt("tower.level", 0));

        // the fight skipped, the tower left; its day closes (close 1440 in tower.txt): the run ends
        // at the next visit and pays the first floor's row (50 jade, 10 copper) on both sides
        BattleScreen battle = tower.currentBattle;
        assertTrue(game.framesUntil(() -> GameHarness.<Widget>field(battle, "skipButton") != null
                && GameHarness.<Widget>field(battle, "skipButton").isVisible(), 50));
        game.tap(GameHarness.<Widget>field(battle, "skipButton"));
        assertTrue(game.framesUntil(() -> tower.currentBattle == null, 50));
        game.tap(GameHarness.field(tower, "closeButton"));
        assertTrue(game.framesUntil(GameHarness::sceneIdle, 50));
        long money = GameData.getInstance().getMoney();
        assertTrue(game.clockAt((game.server.now() / 86400000L + 1) * 86400000L + 60000L));
        game.tapFunction(74);
        assertTrue("the run's reward comes", game.framesUntil(() -> GameData.getInstance().getBonusPoints() == 50, 200));
        assertEquals(money + 10, GameData.getInstance().getMoney());
        assertEquals(50, game.serverRole().getInt("tower.jade", 0));
        assertEquals(money + 10, game.serverRole().getLong("login.money", 0));
        assertTrue("the new day climbs from the first floor", game.framesUntil(() -> NpcTaskMenu.getInstance().currentLevel == 0, 100));
        assertEquals(0, game.serverRole().getInt("tower.level", -1));

        // the new run ends once the table's last floor (5) is won, and pays its row (220 jade, 40 copper)
        game.pressOkIfShown(0);
        NpcTaskMenu next = NpcTaskMenu.getInstance();
        for (int floor = 1; floor <= 5; floor++) {
            int f = floor;
            game.tap(GameHarness.field(next, "fightButton"));
            assertTrue(game.framesUntil(() -> next.currentBattle != null && next.currentLevel == f, 200));
            BattleScreen fight = next.currentBattle;
            if (f < 5) {
                assertTrue(game.framesUntil(() -> GameHarness.<Widget>field(fight, "skipButton") != null
                        && GameHarness.<Widget>field(fight, "skipButton").isVisible(), 50));
                game.tap(GameHarness.<Widget>field(fight, "skipButton"));
                assertTrue(game.framesUntil(() -> next.currentBattle == null, 50));
            }
        }
        assertTrue("the last floor ends the run", game.framesUntil(() -> GameData.getInstance().getBonusPoints() == 270, 200));
        assertEquals(money + 50, GameData.getInstance().getMoney());
        assertEquals(270, game.serverRole().getInt("tower.jade", 0));
        assertEquals(money + 50, game.serverRole().getLong("login.money", 0));
    }

    /** Another player, signed in on the stand-in (no client of its own). */
    private Session otherPlayer(String name) {
        Session session = game.otherPlayer("player" + name.hashCode(), name);
        session.role.put("login.level", 20);
        return session;
    }

    /** The role at level 20, whom the player 白露 adds as a friend; it adds her back from the request. */
    private Session befriendedAtLevel20() throws Exception {
        GameData.getInstance().teamRoles[GameData.selfIndex].setLevel(20);
        int self = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
        // a player adds the role as a friend; it adds her back from the request
        Session hers = otherPlayer("白露");
        assertEquals(1, game.request(2202, hers.key, self));
        assertTrue(game.framesUntil(() -> MessageManager2.getInstance().getList(2) != null && MessageManager2.getInstance().getList(2).size() == 1, 200));
        game.pressOk();
        game.tapFunction(51);
        game.frames(2);
        game.tap(GameHarness.<Widget>field(((ButtonListener) GameHarness.field(MailDialog.getInstance(), "requestList")).getChild(0), "leftButton"));
        assertTrue(game.framesUntil(() -> FriendManager.find((int) hers.role.id) != null, 200));
        game.pressOk(); // 好友添加成功
        game.tap(GameHarness.<Widget>field(MailDialog.getInstance(), "closeButton"));
        assertTrue(game.framesUntil(GameHarness::sceneIdle, 50));
        return hers;
    }

    @Test
    public void aFriendNamedOnTheInvitePageIsInvited() throws Exception {
        Session hers = befriendedAtLevel20();

        game.tapFunction(74);
        assertTrue(game.framesUntil(() -> NpcTaskMenu.getInstance() != null && GameHarness.field(NpcTaskMenu.getInstance().currentPage, "inviteButton") != null, 200));
        TournamentPage page = (TournamentPage) NpcTaskMenu.getInstance().currentPage;
        game.frames(2);
        GameHarness.<TextInput>field(page, "nameInput").setText("白露");
        game.tapField(page, "inviteButton");
        assertTrue("the invite is sent", game.framesUntil(() -> game.server.received().contains(2853), 200));
    }

    @Test
    public void aFriendsInviteTakesTheRoleIntoHerTeamWhereTheNextJoinReachesIt() throws Exception {
        Session hers = befriendedAtLevel20();
        int self = GameData.getInstance().teamRoles[GameData.selfIndex].getId();

        // she makes a team and invites the role (901); it accepts from the mail and the tower opens in her team
        assertEquals(1, game.request(2852, hers.key));
        assertEquals(1, game.request(2853, hers.key, self));
        assertTrue("the invite comes", game.framesUntil(() -> MessageManager2.getInstance().getList(2).size() == 1, 200));
        game.pressOk();
        game.tapFunction(51);
        game.frames(2);
        game.tap(GameHarness.<Widget>field(((ButtonListener) GameHarness.field(MailDialog.getInstance(), "requestList")).getChild(0), "leftButton"));
        assertTrue("the tower opens in her team", game.framesUntil(() -> NpcTaskMenu.getInstance() != null
                && NpcTaskMenu.getInstance().teamInfo != null, 300));
        NpcTaskMenu tower = NpcTaskMenu.getInstance();
        assertFalse(tower.teamInfo.isLeader);
        assertEquals(1, tower.teamInfo.friendAttrs.length);

        // a third player joins her team: the join (907) reaches the role, now with two team-mates
        Session his = otherPlayer("黑风");
        assertEquals(1, game.request(2854, his.key, (int) hers.role.id));
        assertTrue("the join reaches the role", game.framesUntil(() -> tower.teamInfo.friendAttrs != null && tower.teamInfo.friendAttrs.length == 2, 200));
        assertEquals((int) his.role.id, tower.teamInfo.friendAttrs[1].getId());
    }

    @Test
    public void aLineSaidInTheChatComesBackOnTheWorldPage() throws Exception {
        game.tapFunction(31);
        game.frames(2);
        TipPanel chat = TipPanel.getInstance();
        assertEquals(31, CityScene.getInstance().state);
        chat.input.setText("大家好");
        chat.sendMessage(chat.input.getText());
        assertTrue("the line is sent", game.framesUntil(() -> game.server.received().contains(350), 200));
        assertTrue("the server pushes it back to the world page", game.framesUntil(() -> !chat.messageLists[0].isEmpty(), 200));
        org.json.JSONObject o = (org.json.JSONObject) chat.messageLists[0].lastElement();
        assertEquals("大家好", o.optString("content"));
        assertEquals("青云", o.optString("sname"));
        assertEquals("", chat.input.getText());
    }
}
