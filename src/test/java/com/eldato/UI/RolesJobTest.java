/*
 * Drives the role screens end to end through GameHarness: it opens pages from the city or the herb
 * garden, taps and drags at screen coordinates, and steps frames until the client and the
 * harness's server agree. Each test checks both sides, the client's GameData and screen state and
 * the server role's stored data. The server's list of received request codes shows when a refused
 * action sent nothing. Taps use fixed pixel positions, so they depend on the screens' current
 * layout. Each framesUntil result is asserted, so a wait that never succeeds fails the test.
 */
package com.eldato.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.Meridian;
import com.eldato.XianMo_OL.Mount;
import com.eldato.XianMo_OL.Pet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The roles jobs from the start: the role page (attributes and power), the meridians and a pet
 * hatched from the bag, opened from the city, the formation, and the mount (tapped in the herb
 * garden), against the game-server stand-in. The pets' own jobs are in PetJobTest.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class RolesJobTest {

    /**
     * JUnit builds a new harness for each test, starting in the city.
     */
    @Rule
    public final GameHarness game = GameHarness.inCity();

    @Test
    public void theRolePageShowsTheRoleAndCloses() throws Exception {
        // Menu 1 opens the role page; PowerPanel.currentMenu records the open menu and goes back
        // to 0 on close.
        ItemsJobTest.openFromCity(game, 1);
        assertTrue("the role page opens", game.framesUntil(() -> RolePanel.getInstance() != null && RolePanel.getInstance().isVisible(), 30));
        assertEquals(1, PowerPanel.currentMenu);
        AttributeNames role = GameData.getInstance().teamRoles[GameData.selfIndex];
        assertEquals("the role made at login", "青云", role.name);
        assertTrue("its power comes from its attributes", role.getPower() > 0);
        game.frames(3);

        // 720,60 hits the page's close control; closing drops the singleton to null.
        game.tap(720, 60);
        game.frames(3);
        assertNull("closed", RolePanel.getInstance());
        assertEquals(0, PowerPanel.currentMenu);
    }

    @Test
    public void aMeridianPointIsActivatedThenRaised() throws Exception {
        // Menu 7 opens the meridian page; the server stores each meridian's point levels under a
        // key built from its id, absent until a point is activated.
        ItemsJobTest.openFromCity(game, 7);
        assertTrue("the meridian page opens", game.framesUntil(() -> MeridianPanel.instance != null && MeridianPanel.instance.isVisible(), 30));
        MeridianPanel page = MeridianPanel.instance;
        Meridian meridian = page.meridians[0];
        int[] kept = (int[]) game.serverRole().data.get("roles.meridian." + meridian.getId());
        assertNull("nothing activated yet", kept);

        // 260,140 selects the third point; 520,440 is the activate button, which asks for
        // confirmation first.
        game.tap(260, 140);
        game.frames(2);
        assertEquals("the third point", 2, page.slotIndex);
        game.tap(520, 440);
        game.frames(2);
        MessageBox box = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(box.okButton);
        assertTrue("activated", game.framesUntil(() -> meridian.getSlotLevel(2) == 1 && !page.requestPending, 60));
        kept = (int[]) game.serverRole().data.get("roles.meridian." + meridian.getId());
        assertEquals("the server keeps it", 1, kept[2]);
        // The balance left after the cost is 90, both in GameData and in the server's
        // roles.spiritexp.
        assertEquals("its cost (meridians.txt) is taken from 武魂", 90, GameData.getInstance().getSpiritExp());
        assertEquals("on both sides", 90, game.serverRole().getLong("roles.spiritexp", 0));

        game.tap(620, 440);
        // The raise at 620,440 sends without a confirm.
        assertTrue("raised", game.framesUntil(() -> meridian.getSlotLevel(2) == 2 && !page.requestPending, 60));
        // kept is the array read after activation, so this passes only because the server raises
        // the level inside that same array.
        assertEquals(2, kept[2]);

        // the next raise waits for the point's cooldown
        game.tap(620, 440);
        // The blocked tap shows a MessageBox, keeps the 1302 count at one and leaves the level at
        // 2.
        game.frames(3);
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 1302));
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertEquals(2, meridian.getSlotLevel(2));

        // the ninth point, activated in the same sign-in, offers its move's 启用 (its row at 340, 90; the button 340 in)
        game.pressOk();
        game.tap(260, 320);
        game.frames(2);
        game.tap(520, 440);
        game.frames(2);
        // The confirm body is read from the MessageBox's private text field.
        assertEquals("its confirm names the move learned", "命中 +20| 激活后习得 重击|消耗 武魂 10 点|是否确定？", GameHarness.field(((MessageBox) UiRoot.getInstance().getTopDialog()).body, "text"));
        game.pressOk();
        assertTrue("activated", game.framesUntil(() -> meridian.getSlotLevel(8) == 1 && !page.requestPending, 60));
        game.frames(2);
        // 700,120 is the row at 340,90 plus the button's 340 offset, with 20 and 30 more to land
        // inside it.
        game.tap(340 + 340 + 20, 90 + 30);
        assertTrue("its move is taken up", game.framesUntil(() -> game.server.received().contains(1303), 60));
    }

    /** The formation page from the city (menu 5), once its cards are drawn. */
    static FormationView openFormation(GameHarness game) throws Exception {
        ItemsJobTest.openFromCity(game, 5);
        assertTrue("the formation page opens", game.framesUntil(() -> FormationView.instance != null && FormationView.instance.isVisible(), 30));
        // Three frames after the page turns visible let it draw its cards before any drag.
        game.frames(3);
        return FormationView.instance;
    }

    @Test
    public void aHeroIsPlacedWithTheMainRoleOnceAndTheServerKeepsIt() throws Exception {
        FormationView page = openFormation(game);
        AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];
        // the login data's formation holds the role (place 1) and its generals: the role's card
        // (the first, at 35,90) dragged to place 5 (the drop bar at 288,188) is refused
        game.drag(60, 130, 328, 218);
        // pressOk dismisses the refusal; no 1002 reached the server, so the refusal is made on the
        // client.
        game.pressOk();
        assertFalse(game.server.received().contains(1002));

        // the second formation (the right's second row) starts empty: the role, then a general
        game.tap(600, 190);
        game.frames(2);
        Formation second = Formation.findById(self, 2);
        game.drag(60, 130, 328, 218);
        // Place 5 now holds the role's id; busy false means the placement's reply has been
        // handled.
        assertTrue("the role is placed", game.framesUntil(() -> !page.busy && second.getSlotLevel(5) == self.getId(), 60));
        game.drag(60, 220, 240, 150);
        // The drag from 60,220 to 240,150 puts general 1 in place 1.
        assertTrue("a general is placed", game.framesUntil(() -> !page.busy && second.getSlotLevel(1) == 1, 60));
        game.tap(520, 450); // 启用
        assertTrue(game.framesUntil(() -> !page.busy && Formation.findActive(self) == second, 60));
        com.eldato.server.Role role = game.serverRole();
        // Client places 1 and 5 map to indexes 0 and 4; the general is stored as its id 1 and the
        // role as 0, with the rest at −1.
        assertArrayEquals("the server keeps it", new int[] {1, -1, -1, -1, 0, -1, -1, -1, -1}, (int[]) role.data.get("roles.formation.2"));
        // The server also records formation 2 as the one in use.
        assertEquals(2, role.getInt("roles.formationused", 0));
    }

    @Test
    public void anEggHatchesAPetWhosePageOpens() throws Exception {
        BagUI bag = ItemsJobTest.openBag(game);
        // Item 11 is the egg; the listener is called directly instead of tapping the use button.
        ItemsJobTest.tapCell(game, bag, ItemsJobTest.indexOf(bag.bagItems, 11));
        new BagItemUseListener(bag).onClick(null);
        // Waiting for request 515 first separates sending from handling the reply.
        assertTrue(game.framesUntil(() -> game.server.received().contains(515), 100));
        assertTrue("the pet hatches", game.framesUntil(() -> !bag.awaitingResponse && GameData.getInstance().petCurrent != null, 50));
        Pet pet = GameData.getInstance().petCurrent;
        assertEquals("灵狐", pet.getName());
        // indexOf gives −1 once no cell holds item 11.
        assertEquals("the egg is used", -1, ItemsJobTest.indexOf(bag.bagItems, 11));
        assertEquals("the server keeps the pet", 1, ((java.util.List<?>) game.serverRole().data.get("roles.pets")).size());
        bag.close();
        game.frames(2);

        game.pressOkIfShown(0); // the hatch's message, over the city
        ItemsJobTest.openFromCity(game, 80);
        // Menu 80 opens the pet page, and currentMenu follows it.
        assertTrue("the pet page opens", game.framesUntil(() -> PetSkillPanel.peek() != null && PetSkillPanel.peek().isVisible(), 30));
        assertEquals(80, PowerPanel.currentMenu);
        game.frames(3);
        assertEquals("it shows the pet", 1, PetSkillPanel.peek().State);

        // the only pet is not set free
        new PetReleaseHandler(PetSkillPanel.peek()).onClick(null);
        // With a single pet the release is refused on the client: a MessageBox, no 3001 request
        // and still one pet.
        game.frames(2);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertFalse(game.server.received().contains(3001));
        assertEquals(1, GameData.getInstance().pets.length);
    }

    @Test
    public void theMountTappedInTheHerbGardenRisesAStarForBeans() throws Exception {
        // Function 32 opens the herb garden, which needs frames to load its farm.
        game.tapFunction(32);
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
        // 460,400 is the star-up button; it sends without a confirm.
        game.tap(460, 400);
        assertTrue("a star up", game.framesUntil(() -> mount.getLevel() == 1 && !screen.requestPending, 60));
        // 1000 − 100 = 900 beans, kept by the server as roles.mountstuff; index 1 of roles.mount
        // holds the star level.
        assertEquals("the first star costs 100 beans", 900, GameData.getInstance().beans);
        com.eldato.server.Role role = game.serverRole();
        assertEquals("the server keeps the star", 1, ((int[]) role.data.get("roles.mount"))[1]);
        assertEquals(900, role.getInt("roles.mountstuff", 0));

        // the next star (200 beans) is refused before it is sent
        GameData.getInstance().beans = 150;
        game.tap(460, 400);
        game.frames(3);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        // The 1601 count staying at one shows the refused star sent no request.
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 1601));
        assertEquals(1, mount.getLevel());
    }

    @Test
    public void theMountIsRiddenThenAdvancedForGold() throws Exception {
        com.eldato.server.Role role = game.serverRole();
        role.put("economy.gold", 60);
        // Push 507 with [1,60] brings the client's coin to the server's 60, the balance the
        // advance draws on.
        game.server.push(game.serverSession(), 507, "[1,60]"); // the server credits the role's gold
        assertTrue(game.framesUntil(() -> GameData.getInstance().getCoin() == 60, 100));
        game.tapFunction(32);
        HerbGardenView garden = HerbGardenView.getInstance();
        assertTrue(game.framesUntil(() -> garden.initialized && garden.farm != null, 200));
        game.frames(2);
        game.tap(garden.getX() + 100, garden.getY() + 370 - 24);
        game.frames(2);
        MountScreen screen = MountScreen.getInstance();
        AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];

        // 660,400 rides the mount; index 2 of roles.mount becomes 1.
        game.tap(660, 400);
        assertTrue("ridden", game.framesUntil(() -> self.mount.isActive() && !screen.requestPending, 60));
        assertEquals("the server keeps it", 1, ((int[]) role.data.get("roles.mount"))[2]);

        // 560,400 asks to advance, and the confirm's OK sends it.
        game.tap(560, 400);
        game.frames(2);
        MessageBox box = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(box.okButton);
        assertTrue("advanced", game.framesUntil(() -> self.mount.getId() == 2 && !screen.requestPending, 60));
        assertEquals("赤焰驹", self.mount.getName());
        // 60 − 50 = 10 gold on both sides; index 0 of roles.mount holds the new mount id 2.
        assertEquals("the advance costs 50 gold", 10, GameData.getInstance().getCoin());
        assertEquals(10, role.getInt("economy.gold", 0));
        assertEquals(2, ((int[]) role.data.get("roles.mount"))[0]);

        // the top stage advances no further
        game.tap(560, 400);
        game.frames(2);
        // At the top stage the tap sends no second 1602, so the count stays at one.
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 1602));
    }
}
