package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Role;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The special moves from the start, for a role the stand-in server keeps: a god general's move
 * of the rank it reached (the god-general panel) and the move a meridian's ninth point teaches
 * (the meridian page), each taken up; and the role's heart methods (the heart method page).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class SkillJobTest {

    @Rule
    public final GameHarness game;

    public SkillJobTest() throws Exception {
        game = new GameHarness();
    }

    @Test
    public void aGodGeneralOfTheThirdRankTakesUpItsThirdRankMove() throws Exception {
        Role role = LoginSteps.prepareRole(game, "青云");
        role.put("roles.godphase.1", 3);
        assertTrue(LoginSteps.signInToRole(game));
        game.tapFunction(30);
        assertTrue("the god-general panel opens", game.framesUntil(() -> ShopPanel.getInstance() != null && ShopPanel.getInstance().isVisible(), 30));
        ShopPanel panel = ShopPanel.getInstance();
        game.frames(2);
        game.tap(panel.tabTwoButton.getX() + 10, panel.tabTwoButton.getY() + 10);
        game.frames(2);
        // the list's second row, the first god general
        game.tap(panel.getX() + 40, panel.getY() + 125);
        game.frames(2);
        AttributeNames general = panel.partners[panel.selectedIndex];
        assertEquals("神将甲", general.name);
        assertEquals(3, general.godPhase);

        // the buttons along the bottom, 96 wide and 8 apart: 升阶, 返还, then the moves of ranks 3, 5 and 8
        int y = panel.getY() + panel.getHeight() - 30;
        game.tap(panel.getX() + 30 + 2 * 104 + 48, y);
        game.frames(2);
        game.pressOkIfShown(0);
        assertTrue("the move is taken up", game.framesUntil(() -> general.equippedSkill == general.tier3Skill, 60));
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 404));
        game.pressOkIfShown(0);

        // the same move again, or a rank not reached: told so, nothing sent
        game.tap(panel.getX() + 30 + 2 * 104 + 48, y);
        game.frames(2);
        game.pressOkIfShown(0);
        game.tap(panel.getX() + 30 + 3 * 104 + 48, y);
        game.frames(2);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        game.pressOkIfShown(0);
        game.frames(2);
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 404));
        assertEquals(general.tier3Skill, general.equippedSkill);
    }

    @Test
    public void aMeridiansNinthPointTeachesTheMoveTakenUp() throws Exception {
        Role role = LoginSteps.prepareRole(game, "青云");
        int[] points = new int[9];
        points[8] = 1;
        role.put("roles.meridian.1", points);
        assertTrue(LoginSteps.signInToRole(game));
        AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];
        ItemsJobTest.openFromCity(game, 7);
        assertTrue("the meridian page opens", game.framesUntil(() -> MeridianPanel.instance != null && MeridianPanel.instance.isVisible(), 30));
        game.frames(2);
        int move = MeridianPanel.instance.meridians[0].getRank();
        assertTrue(self.equippedSkill != move);

        // the move's row stands at 340, 90 (60 high); its button 340 in
        game.tap(340 + 340 + 20, 90 + 30);
        assertTrue("the move is taken up", game.framesUntil(() -> self.equippedSkill == move && !MeridianPanel.instance.requestPending, 60));
        assertEquals(1, role.getInt("roles.meridianskill", 0));
        game.pressOkIfShown(0);
        game.frames(2);
        // now in use: its button is gone
        game.tap(340 + 340 + 20, 90 + 30);
        game.frames(2);
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 1303));
    }

    @Test
    public void aHeartMethodOfTheLoginDataShowsOnItsPageAndAddsToTheRolesLife() throws Exception {
        Role role = LoginSteps.prepareRole(game, "青云");
        role.put("roles.heartmethods", new int[] {3, 0});
        assertTrue(LoginSteps.signInToRole(game));
        game.tapFunction(6);
        assertTrue("the heart method page opens", game.framesUntil(() -> MentalSkillPanel.instance != null && MentalSkillPanel.instance.isVisible(), 30));
        AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];
        assertEquals("清心诀", self.passiveSkills[0].getName());
        assertEquals(3, self.passiveSkills[0].level);
        assertFalse("破军诀 not opened", self.passiveSkills[1].unlocked);
        // 清心诀 adds 20 life (attribute 0) a level
        self.maxHp(false, false);
        assertTrue(self.detailLines[0], self.detailLines[0].contains(" 心法:60 "));
    }
}
