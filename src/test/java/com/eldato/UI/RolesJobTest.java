package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.Meridian;
import com.eldato.XianMo_OL.Mount;
import com.eldato.XianMo_OL.Pet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The roles jobs from the start: the role page (attributes and power), the meridians and the pets
 * (hatched from the bag; levelled from the exp pool, a soul passed on) opened from the city, the
 * mount (tapped in the herb garden), against the game-server stand-in.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class RolesJobTest {

    private GameHarness game;

    @Before
    public void setUp() throws Exception {
        game = new GameHarness();
    }

    private void enterCity() throws InterruptedException {
        game.launch();
        assertTrue("the city loads", game.enterCity());
    }

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void theRolePageShowsTheRoleAndCloses() throws Exception {
        enterCity();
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
        enterCity();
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
        enterCity();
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

    @Test
    public void theMountTappedInTheHerbGardenRisesAStarForBeans() throws Exception {
        enterCity();
        assertTrue(CityScene.getInstance().openUI(32, 0, 0));
        HerbGardenView garden = HerbGardenView.getInstance();
        assertTrue("the garden is loaded", game.framesUntil(() -> garden.initialized && garden.farm != null, 200));
        game.frames(2);
        Mount mount = GameData.getInstance().teamRoles[GameData.selfIndex].mount;
        assertEquals("the role's mount from login", "青鬃马", mount.getName());
        assertEquals("and its beans", 1000, GameData.getInstance().beans);

        // the mount stands 100 right of the garden's corner, its feet 370 down (48 high)
        game.tap(garden.getX() + 100, garden.getY() + 370 - 24);
        game.frames(2);
        MountScreen screen = MountScreen.getInstance();
        assertTrue("the mount screen opens", screen != null && screen.isVisible());
        game.tap(460, 400);
        assertTrue("a star up", game.framesUntil(() -> mount.getLevel() == 1 && !screen.requestPending, 60));
        assertEquals("the first star costs 100 beans", 900, GameData.getInstance().beans);
        com.eldato.server.Role role = game.server.accounts.get(GameData.account).roles.get(0);
        assertEquals("the server keeps the star", 1, ((int[]) role.data.get("roles.mount"))[1]);
        assertEquals(900, role.getInt("roles.mountstuff", 0));

        // the next star (200 beans) is refused before it is sent
        GameData.getInstance().beans = 150;
        game.tap(460, 400);
        game.frames(3);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 1601));
        assertEquals(1, mount.getLevel());
    }

    @Test
    public void theMountIsRiddenThenAdvancedForGold() throws Exception {
        enterCity();
        com.eldato.server.Role role = game.server.accounts.get(GameData.account).roles.get(0);
        role.put("economy.gold", 60);
        for (com.eldato.server.Session ss : game.server.sessions.values())
            if (ss.role == role)
                game.server.push(ss, 507, "[1,60]"); // the server credits the role's gold
        assertTrue(game.framesUntil(() -> GameData.getInstance().getCoin() == 60, 100));
        assertTrue(CityScene.getInstance().openUI(32, 0, 0));
        HerbGardenView garden = HerbGardenView.getInstance();
        assertTrue(game.framesUntil(() -> garden.initialized && garden.farm != null, 200));
        game.frames(2);
        game.tap(garden.getX() + 100, garden.getY() + 370 - 24);
        game.frames(2);
        MountScreen screen = MountScreen.getInstance();
        AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];

        game.tap(660, 400);
        assertTrue("ridden", game.framesUntil(() -> self.mount.isActive() && !screen.requestPending, 60));
        assertEquals("the server keeps it", 1, ((int[]) role.data.get("roles.mount"))[2]);

        game.tap(560, 400);
        game.frames(2);
        MessageBox box = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(box.okButton.getX() + box.okButton.getWidth() / 2, box.okButton.getY() + box.okButton.getHeight() / 2);
        assertTrue("advanced", game.framesUntil(() -> self.mount.getId() == 2 && !screen.requestPending, 60));
        assertEquals("赤焰驹", self.mount.getName());
        assertEquals("the advance costs 50 gold", 10, GameData.getInstance().getCoin());
        assertEquals(10, role.getInt("economy.gold", 0));
        assertEquals(2, ((int[]) role.data.get("roles.mount"))[0]);

        // the top stage advances no further
        game.tap(560, 400);
        game.frames(2);
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 1602));
    }

    @Test
    public void aPetRisesALevelFromTheExpPoolUpToTheRolesLevel() throws Exception {
        com.eldato.server.Role role = LoginSteps.prepareRole(game, "青云");
        role.put("login.level", 2);
        role.put("roles.exppool", 150L);
        java.util.List<long[]> pets = new java.util.ArrayList<long[]>();
        pets.add(new long[] {game.server.nextId(), 1});
        role.put("roles.pets", pets);
        assertTrue(LoginSteps.signInToRole(game));
        Pet pet = GameData.getInstance().pets[0];
        assertEquals(1, pet.level);
        assertEquals(150, GameData.getInstance().getExpPool());

        ItemsJobTest.openFromCity(game, 80);
        assertTrue("the pet page opens", game.framesUntil(() -> PetSkillPanel.peek() != null && PetSkillPanel.peek().isVisible(), 30));
        game.frames(3);
        PetSkillPanel page = PetSkillPanel.peek();
        assertEquals("on the level-up page", 1, page.State);
        new PetLevelUpHandler(page).onClick(null);
        assertTrue("the pet rises", game.framesUntil(() -> pet.level == 2 && !page.Busy, 60));
        assertEquals("level 2 costs 100 of the pool", 50, GameData.getInstance().getExpPool());
        assertEquals(2, role.getInt("roles.petlevel." + pets.get(0)[0], 0));
        assertEquals(50L, role.getLong("roles.exppool", 0));

        // not past the role's own level
        game.frames(3);
        new PetLevelUpHandler(page).onClick(null);
        game.frames(2);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 3002));
        assertEquals(2, pet.level);
    }

    @Test
    public void aPetsSoulPassesToALowerPetForGold() throws Exception {
        com.eldato.server.Role role = LoginSteps.prepareRole(game, "青云");
        role.put("economy.gold", 60);
        java.util.List<long[]> pets = new java.util.ArrayList<long[]>();
        pets.add(new long[] {game.server.nextId(), 1});
        pets.add(new long[] {game.server.nextId(), 1});
        role.put("roles.pets", pets);
        role.put("roles.petlevel." + pets.get(0)[0], 3);
        role.put("roles.petstep." + pets.get(0)[0], 1);
        assertTrue(LoginSteps.signInToRole(game));
        ItemsJobTest.openFromCity(game, 80);
        assertTrue(game.framesUntil(() -> PetSkillPanel.peek() != null && PetSkillPanel.peek().isVisible(), 30));
        game.frames(3);
        PetSkillPanel page = PetSkillPanel.peek();
        Pet from = GameData.getInstance().pets[page.CurrentPet];
        assertEquals(3, from.level);

        new SoulTransferStartHandler(page).onClick(null);
        game.frames(2);
        Pet to = page.SoulTargets[page.SoulTargetIndex];
        assertEquals(1, to.level);
        new SoulTransferClickHandler(page).onClick(null);
        game.frames(2);
        MessageBox box = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(box.okButton.getX() + box.okButton.getWidth() / 2, box.okButton.getY() + box.okButton.getHeight() / 2);
        assertTrue("the soul passes", game.framesUntil(() -> to.level == 3 && from.level == 1 && !page.Busy, 60));
        assertEquals("its realm too", 1, to.stageProgress);
        assertEquals("for 50 gold", 10, GameData.getInstance().getCoin());
        assertEquals(10, role.getInt("economy.gold", 0));
        assertEquals(3, role.getInt("roles.petlevel." + to.petOwnerId, 0));
        assertEquals(1, role.getInt("roles.petlevel." + from.petOwnerId, 0));

        // now the pet is the lower one: no transfer back from it
        new SoulTransferClickHandler(page).onClick(null);
        game.frames(2);
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 3011));
    }
}
