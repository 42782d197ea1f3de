package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Role;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The formation a role keeps on the server, at its next sign-in: shown as kept, and raised for the
 * copper of /data/formation.txt (placing heroes by taps is in RolesJobTest).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class FormationJobTest {

    @Rule
    public final GameHarness game;

    public FormationJobTest() throws Exception {
        game = new GameHarness();
    }

    @Test
    public void theKeptFormationShowsAtSignInAndRisesForCopper() throws Exception {
        // as an earlier session left it: the second formation in use, a general at place 1, the role at 5
        Role role = LoginSteps.prepareRole(game, "青云");
        role.put("roles.formation.2", new int[] {1, -1, -1, -1, 0, -1, -1, -1, -1});
        role.put("roles.formationused", 2);
        role.put("login.money", 2600L);
        assertTrue(LoginSteps.signInToRole(game));
        AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];
        Formation kept = Formation.findActive(self);
        assertEquals(2, kept.getId());
        assertEquals(self.getId(), kept.getSlotLevel(5));
        assertEquals(1, kept.getSlotLevel(1));

        // 升级 takes 500 + 500 a level of copper, on the server too
        FormationView page = RolesJobTest.openFormation(game);
        game.tap(620, 450);
        assertTrue("raised", game.framesUntil(() -> kept.getLevel() == 2 && !page.busy, 60));
        assertEquals(1600, GameData.getInstance().getMoney());
        assertEquals(1600, role.getLong("login.money", 0));
        assertEquals(2, role.getInt("roles.formationlevel.2", 0));
        // copper spent elsewhere meanwhile: the server refuses the next level (1500)
        role.put("login.money", 1000L);
        game.tap(620, 450);
        assertTrue(game.framesUntil(() -> Collections.frequency(game.server.received(), 1005) == 2 && !page.busy, 60));
        assertEquals(2, kept.getLevel());
        assertEquals(1000, role.getLong("login.money", 0));
        assertEquals(2, role.getInt("roles.formationlevel.2", 0));
    }
}
