package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;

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
    public void theTeamReadsTheFloorsRewardsThenFightsTheFirstFloorAndClimbsIt() throws Exception {
        GameData.getInstance().teamRoles[GameData.selfIndex].setLevel(20);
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
