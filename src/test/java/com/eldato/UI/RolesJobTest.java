package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The roles jobs from the start: the role page (attributes and power) opened from the city, against
 * the game-server stand-in.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class RolesJobTest {

    private GameHarness game;

    @Before
    public void setUp() throws Exception {
        game = new GameHarness().launch();
        assertTrue("the city loads", game.enterCity());
    }

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void theRolePageShowsTheRoleAndCloses() throws Exception {
        ItemsJobTest.openFromCity(game, 1);
        assertTrue("the role page opens", game.framesUntil(() -> RolePanel.getInstance() != null && RolePanel.getInstance().isVisible(), 30));
        assertEquals(1, PowerPanel.currentMenu);
        AttributeNames role = GameData.getInstance().teamRoles[GameData.selfIndex];
        assertEquals("the role made at login", "青云", role.name);
        assertTrue("its power comes from its attributes", role.getPower() > 0);
        game.frames(3);

        game.tap(720, 60);
        game.frames(3);
        assertNull("closed", RolePanel.getInstance());
        assertEquals(0, PowerPanel.currentMenu);
    }
}
