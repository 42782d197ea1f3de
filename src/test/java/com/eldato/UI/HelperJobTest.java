package com.eldato.UI;

import static com.eldato.UI.FactionJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Role;
import com.eldato.server.Session;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The faction's helpers from the members' list of the faction window: the leader makes a vice
 * leader a member again and hands the lead over, against the game-server stand-in (the
 * promotion and its one-vice-leader rule are in FactionJobTest).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class HelperJobTest {

    @Rule
    public final GameHarness game;

    public HelperJobTest() throws Exception {
        game = new GameHarness();
    }

    @Test
    public void theLeaderDemotesItsViceLeaderThenHandsTheLeadOver() throws Exception {
        // the role joined the third faction, whose seat was empty, in an earlier session: it leads it
        Role role = LoginSteps.prepareRole(game, "青云");
        Session earlier = game.server.newSession(game.server.accounts.get("1234567"));
        earlier.role = role;
        assertEquals(1, game.request(1902, earlier.key, 3));
        assertTrue(LoginSteps.signInToRole(game));
        AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];
        assertEquals(2, self.faction.myRole);
        game.tapFunction(52);
        ActivityPanel2 panel = ActivityPanel2.getInstance();
        panel.factionActions[0].getClickListener().onClick(panel.factionActions[0]);
        game.frames(2);

        row(panel, "闲云").checkBox.select(1);
        game.pressOkIfShown(1);
        assertTrue("made vice leader", game.framesUntil(() -> row(panel, "闲云").member.tier == 1, 200));
        game.pressOkIfShown(1);
        // a vice leader's menu: its second choice makes it a member again
        row(panel, "闲云").checkBox.select(1);
        game.pressOkIfShown(1);
        assertTrue("a member again", game.framesUntil(() -> row(panel, "闲云").member.tier == 0, 200));
        game.pressOkIfShown(1);
        assertEquals(2, Collections.frequency(game.server.received(), 1907));

        // a member's menu: its first choice hands the lead over
        row(panel, "野鹤").checkBox.select(0);
        game.pressOkIfShown(1);
        assertTrue("the lead is handed over", game.framesUntil(() -> game.server.received().contains(1910) && self.factionRank == 0, 200));
        assertEquals("野鹤", self.faction.leaderName);
        assertEquals(2, row(panel, "野鹤").member.tier);
        // the server took it too: the role leads no more
        Session now = game.serverSession();
        assertEquals(0, game.request(1910, now.key, (int) row(panel, "闲云").member.playerId));
    }
}
