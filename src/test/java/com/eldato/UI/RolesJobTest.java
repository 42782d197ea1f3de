package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.Meridian;
import com.eldato.XianMo_OL.Pet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The roles jobs from the start: the role page (attributes and power), the meridians and the pets
 * (hatched from the bag) opened from the city, against the game-server stand-in.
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

    @Test
    public void aMeridianPointIsActivatedThenRaised() throws Exception {
        ItemsJobTest.openFromCity(game, 7);
        assertTrue("the meridian page opens", game.framesUntil(() -> MeridianPanel.instance != null && MeridianPanel.instance.isVisible(), 30));
        MeridianPanel page = MeridianPanel.instance;
        Meridian meridian = page.meridians[0];
        int[] kept = (int[]) game.server.accounts.get(GameData.account).roles.get(0).data.get("roles.meridian." + meridian.getId());
        assertNull("nothing activated yet", kept);

        game.tap(340, 140);
        game.frames(2);
        assertEquals("the third point", 2, page.slotIndex);
        game.tap(520, 440);
        game.frames(2);
        MessageBox box = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(box.okButton.getX() + box.okButton.getWidth() / 2, box.okButton.getY() + box.okButton.getHeight() / 2);
        assertTrue("activated", game.framesUntil(() -> meridian.getSlotLevel(2) == 1 && !page.requestPending, 60));
        kept = (int[]) game.server.accounts.get(GameData.account).roles.get(0).data.get("roles.meridian." + meridian.getId());
        assertEquals("the server keeps it", 1, kept[2]);

        game.tap(620, 440);
        assertTrue("raised", game.framesUntil(() -> meridian.getSlotLevel(2) == 2 && !page.requestPending, 60));
        assertEquals(2, kept[2]);

        // the next raise waits for the point's cooldown
        game.tap(620, 440);
        game.frames(3);
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 1302));
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertEquals(2, meridian.getSlotLevel(2));
    }

    @Test
    public void anEggHatchesAPetWhosePageOpens() throws Exception {
        BagUI bag = ItemsJobTest.openBag(game);
        ItemsJobTest.tapCell(game, bag, ItemsJobTest.indexOf(bag.bagItems, 11));
        new BagItemUseListener(bag).onClick(null);
        assertTrue(game.framesUntil(() -> game.server.received().contains(515), 100));
        assertTrue("the pet hatches", game.framesUntil(() -> !bag.awaitingResponse && GameData.getInstance().petCurrent != null, 50));
        Pet pet = GameData.getInstance().petCurrent;
        assertEquals("灵狐", pet.getName());
        assertEquals("the egg is used", -1, ItemsJobTest.indexOf(bag.bagItems, 11));
        assertEquals("the server keeps the pet", 1, ((java.util.List<?>) game.server.accounts.get(GameData.account).roles.get(0).data.get("roles.pets")).size());
        bag.close();
        game.frames(2);

        ItemsJobTest.openFromCity(game, 80);
        assertTrue("the pet page opens", game.framesUntil(() -> PetSkillPanel.peek() != null && PetSkillPanel.peek().isVisible(), 30));
        assertEquals(80, PowerPanel.currentMenu);
        game.frames(3);
        assertEquals("it shows the pet", 1, PetSkillPanel.peek().State);

        // the only pet is not set free
        new PetReleaseHandler(PetSkillPanel.peek()).onClick(null);
        game.frames(2);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertFalse(game.server.received().contains(3001));
        assertEquals(1, GameData.getInstance().pets.length);
    }
}
