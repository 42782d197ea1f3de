package com.eldato.UI;

import static org.junit.Assert.assertArrayEquals;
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
 * The formations a role keeps on the server, at its next sign-in: shown as kept, raised for the
 * copper of /data/formation.txt, a member moved and taken off by drags from its place (placing
 * heroes by taps is in RolesJobTest), all kept after 更换服务器 and a new sign-in.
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
        // as an earlier session left it: the second formation in use, generals at places 1 and 2, the
        // role at 5; the first formation the role at 8, generals at 1 and 9
        Role role = LoginSteps.prepareRole(game, "青云");
        role.put("roles.formation.2", new int[] {1, 2, -1, -1, 0, -1, -1, -1, -1});
        role.put("roles.formation.1", new int[] {2, -1, -1, -1, -1, -1, -1, 0, 1});
        role.put("roles.formationused", 2);
        role.put("login.money", 2600L);
        assertTrue(LoginSteps.signInToRole(game));
        AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];
        Formation kept = Formation.findActive(self);
        assertEquals(2, kept.getId());
        assertEquals(self.getId(), kept.getSlotLevel(5));
        assertEquals(1, kept.getSlotLevel(1));
        assertEquals("the other formation as kept too", 1, Formation.findById(self, 1).getSlotLevel(9));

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

        // the general at place 1 (the bar at 200,120) dragged to place 3 (376,120), the one at place 2 off the bars
        game.drag(240, 150, 416, 150);
        assertTrue("moved", game.framesUntil(() -> !page.busy && kept.getSlotLevel(3) == 1 && kept.getSlotLevel(1) == -1, 60));
        game.drag(328, 150, 300, 400);
        assertTrue("taken off", game.framesUntil(() -> !page.busy && kept.getSlotLevel(2) == -1, 60));
        assertArrayEquals(new int[] {-1, -1, 1, -1, 0, -1, -1, -1, -1}, (int[]) role.data.get("roles.formation.2"));

        // the page closed, settings → 更换服务器, and the same role enters again: both formations as kept
        game.tap(page.closeButton);
        ItemsJobTest.signInAgain(game);
        AttributeNames again = GameData.getInstance().teamRoles[GameData.selfIndex];
        Formation used = Formation.findActive(again);
        assertEquals(2, used.getId());
        assertEquals(1, used.getSlotLevel(3));
        assertEquals(-1, used.getSlotLevel(1));
        assertEquals(-1, used.getSlotLevel(2));
        assertEquals(again.getId(), used.getSlotLevel(5));
        Formation other = Formation.findById(again, 1);
        assertEquals(2, other.getSlotLevel(1));
        assertEquals(again.getId(), other.getSlotLevel(8));
        assertEquals(1, other.getSlotLevel(9));
    }
}
