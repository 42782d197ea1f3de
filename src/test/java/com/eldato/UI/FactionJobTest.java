package com.eldato.UI;

import static com.eldato.XianMo_OL.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Role;
import com.eldato.server.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The faction window from the city: a role without a faction applies to one from the list; the
 * leader handles applicants and posts and kicks; a member impeaches a leader long offline.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class FactionJobTest {

    /** Closed after each test; each test launches it, most after giving the server's role a faction. */
    @Rule
    public final GameHarness game;

    public FactionJobTest() throws Exception {
        game = new GameHarness();
    }

    @Test
    public void aRoleWithoutAFactionAppliesFromTheListAndTheLeaderTakesItIn() throws Exception {
        game.launch();
        assertTrue("the city loads and runs", game.enterCity());
        game.tapFunction(52);
        ActivityPanel2 panel = ActivityPanel2.getInstance();
        assertNotNull(panel);
        assertEquals(1, panel.state);
        assertTrue("the faction list comes", game.framesUntil(() -> panel.factionList != null && panel.factionList.length > 0, 200));
        game.frames(2);

        int factionId = panel.factionList[panel.selectedIndex].id;
        panel.listActions[3].getClickListener().onClick(panel.listActions[3]);
        assertTrue("the application is sent", game.framesUntil(
                () -> GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds != null, 200));
        assertEquals(factionId, GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds[0]);
        assertTrue(game.server.received().contains(1902));
        // the faction's leader is not a player: the server takes the role in at once
        assertEquals(factionId, game.serverRole().getInt("faction.id", 0));
    }

    @Test
    public void aRoleWithoutAFactionViewsAFactionsMembersAndAppliesFromItsDetails() throws Exception {
        game.launch();
        assertTrue("the city loads and runs", game.enterCity());
        ActivityPanel2 panel = openWindow();
        assertTrue("the faction list comes", game.framesUntil(() -> panel.factionRows != null && panel.factionRows.length > 0, 200));
        game.frames(2);
        int factionId = panel.factionList[panel.selectedIndex].id;
        tap(panel.listActions[2]); // 查看
        assertTrue("its details with its member rows", game.framesUntil(() -> panel.state == 5 && panel.viewedFaction != null
                && panel.memberItems != null && panel.memberItems.length == panel.viewedFaction.members.length, 200));
        game.frames(2);
        tap(panel.detailActions[0]); // 申请
        assertTrue(game.framesUntil(() -> game.server.received().contains(1902) && !panel.requesting, 200));
        assertEquals(factionId, game.serverRole().getInt("faction.id", 0));
    }

    /**
     * The device's account with a role on the first server that joined the faction of that id by
     * its own request (1902) in an earlier session; then the program starts and signs in to it.
     */
    private AttributeNames signInAsMemberOf(int factionId) throws Exception {
        Role role = LoginSteps.prepareRole(game, "青云");
        Session earlier = game.server.newSession(game.server.accounts.get("1234567"));
        earlier.role = role;
        assertEquals("joined", 1, game.request(1902, earlier.key, factionId));
        // at 10:00 (GMT+8), outside the faction boss's evening window, in which no member is kicked
        game.server.clockOffset = CommonUtil.startOfDay(System.currentTimeMillis()) + 10 * 3600 * 1000L - System.currentTimeMillis();
        assertTrue(LoginSteps.signInToRole(game));
        assertTrue(GameData.getInstance().hasFaction());
        return GameData.getInstance().teamRoles[GameData.selfIndex];
    }

    @Test
    public void aMemberEntersTheFactionMapAndLeavesItBackToTheCity() throws Exception {
        signInAsMemberOf(1);
        game.tapFunction(46);
        assertTrue("the faction map", game.framesUntil(() -> CityScene.getInstance().battleActive && GameHarness.sceneIdle(), 600));
        assertEquals(Boolean.TRUE, game.serverRole().data.get("city.inFactionMap"));
        // the role's menu there: 背包 opens from it, and its close gives the faction map back
        BagUI bag = ItemsJobTest.openBag(game);
        game.tapField(bag, "closeButton");
        assertTrue("the faction map is back", game.framesUntil(() -> BagUI.getInstance() == null && PowerPanel.currentMenu == 0
                && CityScene.getInstance().battleActive && GameHarness.sceneIdle(), 10));
        game.frames(2); // the map's first frame draws 离开 at the top right
        game.tapField(CityScene.getInstance(), "factionButton");
        assertTrue("back in the city", game.framesUntil(() -> !CityScene.getInstance().battleActive && GameHarness.sceneIdle(), 600));
        assertTrue(game.server.received().contains(1921));
        assertEquals(Boolean.FALSE, game.serverRole().data.get("city.inFactionMap"));
    }

    /** Opens the faction window from the city; with a faction it opens on the members. */
    private ActivityPanel2 openWindow() throws Exception {
        game.tapFunction(52);
        return ActivityPanel2.getInstance();
    }

    private void tap(Widget w) throws InterruptedException {
        game.tap(w);
        game.frames(2);
    }

    static GuildMemberRowWidget row(ActivityPanel2 panel, String name) {
        for (GuildMemberRowWidget row : panel.memberItems) {
            if (row.member.playerName.equals(name)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void theLeaderTakesInAnApplicantMakesAViceLeaderAndKicksAMember() throws Exception {
        // the third faction's seat is empty: the first to join leads it
        AttributeNames self = signInAsMemberOf(3);
        assertEquals(2, self.faction.myRole);
        ActivityPanel2 panel = openWindow();
        assertEquals(2, panel.state);
        assertEquals(4, panel.mode);

        panel.factionActions[1].getClickListener().onClick(panel.factionActions[1]);
        game.frames(2);
        assertEquals(3, panel.state);
        assertEquals("路人甲", panel.rows[0].request.nickname);
        tap(panel.rows[0].acceptButton);
        assertTrue("the applicant joins", game.framesUntil(() -> self.faction.members.length == 4, 200));
        assertEquals(1, self.faction.applyers.length);
        game.pressOkIfShown(1);
        // the other one is turned away
        assertEquals("路人乙", panel.rows[0].request.nickname);
        tap(panel.rows[0].rejectButton);
        game.pressOkIfShown(1);
        assertTrue("rejected", game.framesUntil(() -> self.faction.applyers.length == 0, 200));
        game.pressOkIfShown(1);
        assertEquals(4, self.faction.members.length);

        panel.factionActions[0].getClickListener().onClick(panel.factionActions[0]);
        game.frames(2);
        GuildMemberRowWidget cloud = row(panel, "闲云");
        cloud.checkBox.select(1);
        game.pressOkIfShown(1);
        assertTrue("made vice leader", game.framesUntil(() -> row(panel, "闲云").member.tier == 1, 200));
        game.pressOkIfShown(1);
        // a faction has one vice leader
        row(panel, "路人甲").checkBox.select(1);
        game.pressOkIfShown(1);
        assertTrue("told so", UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        game.pressOkIfShown(1);
        assertEquals(0, row(panel, "路人甲").member.tier);
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 1907));
        // the vice leader is made a member again
        row(panel, "闲云").checkBox.select(1);
        game.pressOkIfShown(1);
        assertTrue("a member again", game.framesUntil(() -> row(panel, "闲云").member.tier == 0, 200));
        game.pressOkIfShown(1);

        tap(row(panel, "野鹤").kickButton);
        game.pressOkIfShown(1);
        assertTrue("kicked", game.framesUntil(() -> row(panel, "野鹤") == null && self.faction.members.length == 3, 200));
        assertTrue(game.server.received().containsAll(java.util.Arrays.asList(1904, 1907, 1908)));
    }

    @Test
    public void theLeaderEditsTheNotice() throws Exception {
        AttributeNames self = signInAsMemberOf(3);
        ActivityPanel2 panel = openWindow();
        game.frames(2);
        tap(panel.noticeInput);
        android.app.AlertDialog keyboard = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the keyboard opens on the notice", keyboard);
        ((android.widget.EditText) org.robolectric.Shadows.shadowOf(keyboard).getView()).setText("今晚八点帮战");
        keyboard.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        game.frames(2);
        tap(panel.factionActions[2]); // 公告
        assertTrue("the notice is changed", game.framesUntil(() -> "今晚八点帮战".equals(self.faction.enterText), 200));
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 1905));
    }

    @Test
    public void aMemberImpeachesALeaderOfflineThreeDays() throws Exception {
        // the second faction's leader has been away five days
        AttributeNames self = signInAsMemberOf(2);
        assertEquals(0, self.faction.myRole);
        ActivityPanel2 panel = openWindow();
        assertEquals(2, panel.mode);
        assertEquals("血影", panel.leaderRow.member.playerName);

        tap(panel.leaderRow.impeachButton);
        game.pressOkIfShown(1);
        assertTrue(game.framesUntil(() -> game.server.received().contains(1928), 200));
        assertTrue("the member leads", game.framesUntil(() -> self.factionRank == 2, 200));
        assertEquals(self.name, self.faction.leaderName);
        assertEquals(0, self.faction.members[0].tier);
    }

    @Test
    public void aLeaderSeenLatelyIsNotImpeached() throws Exception {
        AttributeNames self = signInAsMemberOf(1);
        ActivityPanel2 panel = openWindow();
        assertEquals("云中子", panel.leaderRow.member.playerName);
        tap(panel.leaderRow.impeachButton);
        assertTrue("told so", UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        game.pressOkIfShown(1);
        game.frames(5);
        assertEquals(0, java.util.Collections.frequency(game.server.received(), 1928));
        assertEquals(0, self.factionRank);
    }

    @Test
    public void aRoleFoundsAFactionAndLeadsIt() throws Exception {
        Role role = LoginSteps.prepareRole(game, "青云");
        role.put("login.money", 150000L);
        assertTrue(LoginSteps.signInToRole(game));
        assertEquals(150000, GameData.getInstance().getMoney());
        ActivityPanel2 panel = openWindow();
        assertTrue(game.framesUntil(() -> panel.factionList != null, 200));

        // a faction needs a name
        tap(panel.listActions[4]);
        assertTrue(game.framesUntil(() -> game.server.received().contains(1901), 200));
        game.pressOkIfShown(1);
        assertEquals(1, panel.state);

        panel.nameInput.setText("逍遥派");
        tap(panel.listActions[4]);
        assertTrue("founded", game.framesUntil(() -> panel.state == 2, 200));
        AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];
        assertEquals(2, self.factionRank);
        assertEquals("逍遥派", self.faction.name);
        assertEquals(50000, GameData.getInstance().getMoney());
        assertEquals(self.factionId, role.getInt("faction.id", 0));
        assertEquals(50000L, role.getLong("login.money", 0));
    }

    /** The leader signs the faction up for the war from the faction's activity page. */
    private void signUpForTheWar() throws InterruptedException {
        game.tapFunction(53);
        tap(EquipPanel.getInstance().menuListener);
        assertTrue("signed up", game.framesUntil(() -> game.server.received().contains(2451), 200));
        game.pressOkIfShown(1);
    }

    @Test
    public void onceSignedUpTheLeaderSeesTheBracketAMatchsLineUpsAndBacksAFaction() throws Exception {
        AttributeNames self = signInAsMemberOf(3);
        signUpForTheWar();
        assertEquals(1, self.faction.signupState);

        tap(EquipPanel.getInstance().menuListener);
        FactionWarPanel panel = FactionWarPanel.instance;
        assertNotNull(panel);
        assertTrue("the bracket comes", game.framesUntil(() -> FactionWarPanel.factionLabels != null
                && FactionWarPanel.factionLabels.length == 3, 200));
        // the factions by rank; three go through round 1 without a match, round 2 pairs the first with the third
        assertEquals("散修盟", FactionWarPanel.factionLabels[2]);
        assertEquals(3, FactionWarPanel.finalistIds[0].length);
        // round 1's first match has no opponent: its faction is shown through, nothing is asked (once the
        // client's clock, behind the server's by the login reply's way, reaches the war's start)
        assertTrue(game.framesUntil(() -> GameData.getServerTime() >= FactionWarPanel.firstRoundTime, 200));
        tap(panel.buttons[0]);
        assertTrue(panel.resultVisible && panel.battleRecord == null && !game.server.received().contains(2461));
        tap(panel.buttons[18]);
        tap(panel.buttons[4]);
        assertTrue("the match's line-ups", game.framesUntil(() -> panel.resultVisible && panel.battleRecord != null, 200));
        game.frames(1);
        assertEquals(6, panel.recordList.getItemCount());
        assertEquals("云中子", panel.battleRecord.optJSONArray(0).optString(0));
        tap(panel.buttons[18]);
        assertTrue(!panel.resultVisible);

        // backing the own faction; a second backing is refused
        tap(panel.buttons[10]);
        assertTrue(game.framesUntil(() -> game.server.received().contains(2462), 200));
        assertEquals(self.factionId, game.serverRole().getInt("faction.backed", 0));
        assertEquals("散修盟", panel.selectedLabel);
        game.pressOkIfShown(1);
        tap(panel.buttons[8]);
        assertTrue("told so", game.framesUntil(() -> java.util.Collections.frequency(game.server.received(), 2462) == 2
                && UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
        assertEquals(self.factionId, game.serverRole().getInt("faction.backed", 0));
    }
}
