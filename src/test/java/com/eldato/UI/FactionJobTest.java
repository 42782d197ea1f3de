package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The faction window from the city: a role without a faction applies to one from the list. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class FactionJobTest {

    private GameHarness game;

    @Before
    public void setUp() throws Exception {
        game = new GameHarness().launch();
        assertTrue("the city loads and runs", game.enterCity());
    }

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void aRoleWithoutAFactionAppliesFromTheListAndTheLeaderTakesItIn() throws Exception {
        assertTrue(CityScene.getInstance().openUI(52, 0, 0));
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
        Session session = game.server.sessions.values().iterator().next();
        assertEquals(factionId, session.role.getInt("faction.id", 0));
    }
}
