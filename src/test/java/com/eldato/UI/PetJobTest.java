package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.Pet;
import com.eldato.server.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The pets' jobs from the start, for a role the stand-in server keeps with pets: a level from the
 * exp pool, the soul passed on, the realm raised with realm pills, a skill book learned; each on
 * the pet page opened from the city.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class PetJobTest {

    @Rule
    public final GameHarness game;

    public PetJobTest() throws Exception {
        game = new GameHarness();
    }

    /** The role the server keeps for the sign-in, with count pets at level 1. */
    static Role roleWithPets(GameHarness game, int count) {
        Role role = LoginSteps.prepareRole(game, "青云");
        List<long[]> pets = new ArrayList<long[]>();
        for (int i = 0; i < count; i++)
            pets.add(new long[] {game.server.nextId(), 1});
        role.put("roles.pets", pets);
        return role;
    }

    @SuppressWarnings("unchecked")
    private static List<long[]> pets(Role role) {
        return (List<long[]>) role.data.get("roles.pets");
    }

    /** Signs in, opens the pet page from the city and waits for its first frames. */
    static PetSkillPanel openPetPage(GameHarness game) throws Exception {
        assertTrue(LoginSteps.signInToRole(game));
        ItemsJobTest.openFromCity(game, 80);
        assertTrue("the pet page opens", game.framesUntil(() -> PetSkillPanel.peek() != null && PetSkillPanel.peek().isVisible(), 30));
        game.frames(3);
        return PetSkillPanel.peek();
    }

    /** Taps the page's tab (0 育成, 1 境界, 2 天赋): tabs 100 wide, 5 apart, from 11 in. */
    static void tab(GameHarness game, PetSkillPanel page, int index) throws InterruptedException {
        game.tap(page.getX() + 11 + index * 105 + 50, page.getY() + 11);
        game.frames(2);
    }

    @Test
    public void aPetRisesALevelFromTheExpPoolUpToTheRolesLevel() throws Exception {
        Role role = roleWithPets(game, 1);
        role.put("login.level", 2);
        role.put("roles.exppool", 150L);
        List<long[]> pets = pets(role);
        PetSkillPanel page = openPetPage(game);
        Pet pet = GameData.getInstance().pets[0];
        assertEquals(1, pet.level);
        assertEquals(150, GameData.getInstance().getExpPool());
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
        assertEquals(1, Collections.frequency(game.server.received(), 3002));
        assertEquals(2, pet.level);

        // its back button leaves the page, and the city's menu unfolds and opens the settings again
        game.pressOkIfShown(0);
        game.pressOkIfShown(0);
        game.tapField(page, "BackButton");
        assertTrue(game.framesUntil(() -> PetSkillPanel.peek() == null && !UiRoot.getInstance().getWindows().contains(page), 10));
        game.tapFunction(44);
        assertTrue("the settings open", game.framesUntil(() -> SettingsPanel.getInstance() != null && SettingsPanel.getInstance().isVisible(), 10));
    }

    @Test
    public void aPetsSoulPassesToALowerPetForGold() throws Exception {
        Role role = roleWithPets(game, 2);
        role.put("economy.gold", 60);
        List<long[]> pets = pets(role);
        role.put("roles.petlevel." + pets.get(0)[0], 3);
        role.put("roles.petstep." + pets.get(0)[0], 1);
        PetSkillPanel page = openPetPage(game);
        Pet from = GameData.getInstance().pets[page.CurrentPet];
        assertEquals(3, from.level);

        new SoulTransferStartHandler(page).onClick(null);
        game.frames(2);
        Pet to = page.SoulTargets[page.SoulTargetIndex];
        assertEquals(1, to.level);
        new SoulTransferClickHandler(page).onClick(null);
        game.frames(2);
        MessageBox box = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(box.okButton);
        assertTrue("the soul passes", game.framesUntil(() -> to.level == 3 && from.level == 1 && !page.Busy, 60));
        assertEquals("its realm too", 1, to.stageProgress);
        assertEquals("for 50 gold", 10, GameData.getInstance().getCoin());
        assertEquals(10, role.getInt("economy.gold", 0));
        assertEquals(3, role.getInt("roles.petlevel." + to.petOwnerId, 0));
        assertEquals(1, role.getInt("roles.petlevel." + from.petOwnerId, 0));

        // now the pet is the lower one: no transfer back from it
        new SoulTransferClickHandler(page).onClick(null);
        game.frames(2);
        assertEquals(1, Collections.frequency(game.server.received(), 3011));
    }

    /** Drags the page's pet list by dx (less than 0: the next pet) and waits for its turn. */
    static void swipePets(GameHarness game, PetSkillPanel page, int dx) throws InterruptedException {
        int y = page.PetListRect[1] + page.PetListRect[3] / 2;
        int x = page.PetListRect[0] + page.PetListRect[2] / 2;
        game.drag(x - dx / 2, y, x + dx / 2, y);
        game.frames(20);
    }

    @Test
    public void aSecondPetGoesOutAndTheFirstIsReleasedForItsExp() throws Exception {
        Role role = roleWithPets(game, 2);
        List<long[]> pets = pets(role);
        long first = pets.get(0)[0];
        long second = pets.get(1)[0];
        role.put("roles.petlevel." + first, 3);
        PetSkillPanel page = openPetPage(game);
        assertTrue("the first pet is out", GameData.getInstance().pets[0].isMain);

        // 出战: the second pet, shown by a swipe of the list
        swipePets(game, page, -100);
        assertEquals(1, page.CurrentPet);
        game.tapField(page, "FightButton");
        assertTrue("it goes out", game.framesUntil(() -> GameData.getInstance().pets[1].isMain && !page.Busy, 60));
        assertTrue(!GameData.getInstance().pets[0].isMain);
        assertEquals(second, role.getLong("roles.petmain", 0));

        // signed in again, the pet block flags the one kept out
        game.tapField(page, "BackButton");
        ItemsJobTest.signInAgain(game);
        GameData data = GameData.getInstance();
        assertTrue(data.pets[1].isMain);
        assertTrue(!data.pets[0].isMain);

        // 放生: the first pet, shown as the page opens, for the exp of its levels below 3 (0 + 100)
        ItemsJobTest.openFromCity(game, 80);
        assertTrue(game.framesUntil(() -> PetSkillPanel.peek() != null && PetSkillPanel.peek().isVisible(), 30));
        game.frames(3);
        PetSkillPanel again = PetSkillPanel.peek();
        assertEquals(0, again.CurrentPet);
        game.tapField(again, "ReleaseButton");
        game.pressOk();
        assertTrue("released", game.framesUntil(() -> data.pets.length == 1 && !again.Busy, 60));
        assertEquals(100, data.getExpPool());
        assertEquals(100L, role.getLong("roles.exppool", 0));
        assertEquals(1, pets.size());
        assertEquals(second, pets.get(0)[0]);
        assertEquals(data.pets[0].petOwnerId, second);

        // the only pet is not released: refused before it is sent
        game.pressOkIfShown(0);
        game.frames(30);
        game.tapField(again, "ReleaseButton");
        game.frames(2);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertEquals(1, Collections.frequency(game.server.received(), 3001));
    }

    @Test
    public void aPetsRealmRisesAStepForRealmPillsWithTheLuckCharmChosenOnItsPage() throws Exception {
        Role role = roleWithPets(game, 1);
        role.put("roles.pills", 15);
        role.put("roles.luck", 1);
        long id = pets(role).get(0)[0];
        PetSkillPanel page = openPetPage(game);
        Pet pet = GameData.getInstance().pets[0];
        assertEquals("the pills and the charm from the pet block", 15, GameData.getInstance().getJinjiedanCount());
        assertEquals(1, GameData.getInstance().getLuckCount());
        tab(game, page, 1);
        assertEquals("on the realm page", 2, page.State);
        assertEquals(1, pet.nextStageIndex);

        // the luck charm, chosen on the page shown: the next step's
        UpgradePanel shown = page.SkillBookItems[pet.nextStageIndex];
        game.tap(shown.slotRects[1][0] + 5, shown.slotRects[1][1] + shown.slotRects[1][3] / 2);
        game.frames(2);
        assertEquals(1, shown.selectedSlot);
        new UpgradeButtonListener(shown, page).onClick(null);
        assertEquals(1, page.SubState);
        new PetLevelUpHandler(page).onClick(null);
        assertTrue("a step up", game.framesUntil(() -> pet.stageProgress == 1 && !page.Busy, 60));
        assertEquals("the next page is shown", 2, pet.nextStageIndex);
        assertEquals("the first realm's step costs 10 pills", 5, GameData.getInstance().getJinjiedanCount());
        assertEquals("and the charm", 0, GameData.getInstance().getLuckCount());
        assertEquals("none left: the page goes without", 0, shown.selectedSlot);
        assertEquals(1, role.getInt("roles.petstep." + id, 0));
        assertEquals(5, role.getInt("roles.pills", 0));
        assertEquals(0, role.getInt("roles.luck", 1));

        // five pills are not enough for the next step: refused before it is sent
        game.pressOkIfShown(0);
        game.pressOkIfShown(0);
        game.frames(30);
        assertNull(UiRoot.getInstance().getTopDialog());
        new PetLevelUpHandler(page).onClick(null);
        game.frames(2);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertEquals(1, Collections.frequency(game.server.received(), 3003));
        assertEquals(1, pet.stageProgress);
    }

    @Test
    public void theBookGridIsRefreshedTakenTurnedIntoExpAndOpenedForGold() throws Exception {
        Role role = roleWithPets(game, 1);
        role.put("login.level", 80);
        role.put("economy.gold", 300);
        PetSkillPanel page = openPetPage(game);
        GameData data = GameData.getInstance();
        tab(game, page, 2);
        assertEquals("one free refresh a day", 1, PetSkillPanel.FreeRefreshCount);
        int[] slots = (int[]) role.data.get("roles.bookslots");

        // the free refresh fills the first slot, the next one the second for 50 gold
        game.tapField(page, "BookRefreshButton");
        game.pressOk();
        assertTrue("a book drawn", game.framesUntil(() -> PetSkillPanel.BookSlots[0] != null && !page.Busy, 60));
        slots = (int[]) role.data.get("roles.bookslots");
        assertEquals(slots[0], PetSkillPanel.BookSlots[0].getNum());
        assertEquals(300, data.getCoin());
        game.tapField(page, "BookRefreshButton");
        game.pressOk();
        assertTrue("another", game.framesUntil(() -> PetSkillPanel.BookSlots[1] != null && !page.Busy, 60));
        assertEquals(slots[1], PetSkillPanel.BookSlots[1].getNum());
        assertEquals(250, data.getCoin());
        assertEquals(250, role.getInt("economy.gold", 0));

        // 获取: the first slot's book into the bag
        int number = slots[0];
        game.tap(GameHarness.<Button2[]>field(page, "BookGetButtonsCell")[0]);
        assertTrue("taken", game.framesUntil(() -> PetSkillPanel.SkillBooks != null && !page.Busy, 60));
        game.pressOkIfShown(0);
        long[] bagged = books(role).get(0);
        assertEquals(number, bagged[1]);
        assertEquals(bagged[0], PetSkillPanel.SkillBooks[0].getId());
        assertEquals(0, slots[0]);
        assertNull(PetSkillPanel.BookSlots[0]);

        // 转化: the bag's book into the exp its confirm names (item.txt's column 9)
        game.tapField(page, "BookBackButton");
        assertTrue("the bag shows", page.BookOpen);
        game.frames(2);
        int exp = PetSkillPanel.SkillBooks[0].getExpValue();
        assertTrue(exp > 0);
        game.tapField(page, "ConvertButton");
        game.pressOk();
        assertTrue("turned into exp", game.framesUntil(() -> PetSkillPanel.SkillBooks == null && !page.Busy, 60));
        game.pressOkIfShown(0);
        assertEquals(exp, data.getExpPool());
        assertEquals((long) exp, role.getLong("roles.exppool", 0));
        assertTrue(books(role).isEmpty());

        // the ninth cell (the second row's fourth) opened for 8 gold, as RefreshGridView works it out
        game.frames(30);
        RefreshGridView row = page.BookGridItems[1];
        game.tap(row.getX() + (page.ItemLocked.getWidth() + row.cellGapX) * 3 + page.ItemLocked.getWidth() / 2,
                row.getY() + page.ItemLocked.getHeight() / 2);
        game.pressOk();
        assertTrue("opened", game.framesUntil(() -> PetSkillPanel.GridCapacity == 9 && !page.Busy, 60));
        assertEquals(9, role.getInt("roles.bookcells", 0));
        assertEquals(242, data.getCoin());
        assertEquals(242, role.getInt("economy.gold", 0));

        // all four slots refreshed for 200 gold
        game.pressOkIfShown(0);
        game.frames(30);
        game.tapField(page, "BookBackButton");
        game.frames(2);
        int[][] modes = GameHarness.field(page, "RefreshRects");
        game.tap(modes[1][0] + 10, modes[1][1] + modes[1][3] / 2);
        game.frames(2);
        game.tapField(page, "BookRefreshButton");
        game.pressOk();
        assertTrue("four drawn", game.framesUntil(() -> data.getCoin() == 42 && !page.Busy, 60));
        for (int i = 0; i < 4; i++)
            assertEquals(slots[i], PetSkillPanel.BookSlots[i].getNum());
        assertEquals(42, role.getInt("economy.gold", 0));

        // one slot for 50 gold: too little left, refused before it is sent
        game.tap(modes[0][0] + 10, modes[0][1] + modes[0][3] / 2);
        game.frames(2);
        game.tapField(page, "BookRefreshButton");
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertEquals(2, Collections.frequency(game.server.received(), 3004));
        assertEquals(42, data.getCoin());

        // signed in again, the pet block brings the slots, the open cells and the day's refreshes as kept
        game.pressOkIfShown(0);
        game.tapField(page, "BackButton");
        ItemsJobTest.signInAgain(game);
        for (int i = 0; i < 4; i++)
            assertEquals(slots[i], PetSkillPanel.BookSlots[i].getNum());
        assertEquals(9, PetSkillPanel.GridCapacity);
        assertEquals("none free left today", -1, PetSkillPanel.FreeRefreshCount);
    }

    @SuppressWarnings("unchecked")
    private static List<long[]> books(Role role) {
        return (List<long[]>) role.data.get("roles.petbooks");
    }

    @Test
    public void aPetLearnsASkillBookOnceTheRolesLevelOpensASlotTrainsAndForgetsIt() throws Exception {
        Role role = roleWithPets(game, 1);
        role.put("login.level", 80);
        role.put("roles.exppool", 300L);
        role.put("roles.highluck", 1);
        List<long[]> books = new ArrayList<long[]>();
        books.add(new long[] {game.server.nextId(), 1, 0});
        books.add(new long[] {game.server.nextId(), 1, 0});
        role.put("roles.petbooks", books);
        long id = pets(role).get(0)[0];
        PetSkillPanel page = openPetPage(game);
        GameData data = GameData.getInstance();
        Pet pet = data.pets[0];
        assertEquals("the books of the pet block", 2, PetSkillPanel.SkillBooks.length);
        tab(game, page, 2);
        assertEquals("on the skill page", 3, page.State);

        game.tapField(page, "BookBackButton");
        assertTrue("the books show", page.BookOpen);
        game.tapField(page, "StudyButton");
        game.pressOk();
        assertTrue("learned", game.framesUntil(() -> pet.equipment[0] != null && !page.Busy, 60));
        assertEquals("技能书", pet.equipment[0].getName());
        assertEquals("the book leaves the bag", 1, PetSkillPanel.SkillBooks.length);
        assertEquals(books.get(0)[0], ((long[]) role.data.get("roles.petbook." + id))[0]);
        assertEquals(1, books.get(0)[2]);

        // the same skill is not learned twice
        game.pressOkIfShown(0);
        game.frames(30);
        game.tapField(page, "StudyButton");
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertEquals(1, Collections.frequency(game.server.received(), 3007));
        assertNull(pet.equipment[1]);
        game.pressOk();

        // 修炼 with the high luck charm chosen on its dialog: the book's 80% and 50% more, for its 100 exp
        game.tapField(page, "TrainButton");
        assertEquals(3, page.SubState);
        game.frames(2);
        int[][] options = GameHarness.field(page, "TrainBoostRects");
        game.tap(options[2][0] + 5, options[2][1] + options[2][3] / 2);
        game.frames(2);
        assertEquals(2, page.TrainBoostIndex);
        game.tapField(page, "TrainConfirm");
        assertTrue("trained", game.framesUntil(() -> pet.equipment[0].getLevel() == 2 && !page.Busy, 60));
        assertEquals(2, ((int[]) role.data.get("roles.petlayer." + id))[0]);
        assertEquals(200, data.getExpPool());
        assertEquals(200L, role.getLong("roles.exppool", 0));
        assertEquals(0, data.getHighLuckCount());
        assertEquals(0, role.getInt("roles.highluck", 1));
        game.pressOkIfShown(0); // trained, and the charms used up
        game.pressOkIfShown(0);
        game.frames(30);
        game.tapField(page, "TrainCancel");
        assertEquals(0, page.SubState);

        // signed in again, the pet block brings the layer kept and the book left, once
        game.tapField(page, "BackButton");
        ItemsJobTest.signInAgain(game);
        Pet kept = GameData.getInstance().pets[0];
        assertEquals(2, kept.equipment[0].getLevel());
        assertEquals(1, PetSkillPanel.SkillBooks.length);
        ItemsJobTest.openFromCity(game, 80);
        assertTrue(game.framesUntil(() -> PetSkillPanel.peek() != null && PetSkillPanel.peek().isVisible(), 30));
        game.frames(3);
        PetSkillPanel again = PetSkillPanel.peek();
        tab(game, again, 2);

        // 遗忘: the exp of the layer trained back into the pool
        game.tapField(again, "ForgetButton");
        game.pressOk();
        assertTrue("forgotten", game.framesUntil(() -> kept.equipment[0] == null && !again.Busy, 60));
        assertEquals(300, GameData.getInstance().getExpPool());
        assertEquals(300L, role.getLong("roles.exppool", 0));
        assertEquals(0, ((long[]) role.data.get("roles.petbook." + id))[0]);
        assertEquals(1, books.size());
    }

    @Test
    public void aSkillAtItsTenthLayerAdvancesToItsNextBookFromTheBag() throws Exception {
        Role role = roleWithPets(game, 1);
        role.put("login.level", 80);
        role.put("roles.exppool", 100L);
        long id = pets(role).get(0)[0];
        List<long[]> books = new ArrayList<long[]>();
        books.add(new long[] {game.server.nextId(), 1, 1}); // learned into the first slot, trained to layer 10
        books.add(new long[] {game.server.nextId(), 2, 0}); // its next book (item.txt's column 10), in the bag
        role.put("roles.petbooks", books);
        long[] next = books.get(1);
        role.put("roles.petbook." + id, new long[] {books.get(0)[0], 0, 0, 0, 0, 0, 0, 0});
        role.put("roles.petlayer." + id, new int[] {10, 0, 0, 0, 0, 0, 0, 0});
        PetSkillPanel page = openPetPage(game);
        Pet pet = GameData.getInstance().pets[0];
        assertEquals(10, pet.equipment[0].getLevel());
        tab(game, page, 2);

        // 修炼 at the tenth layer: 晋阶 to the next book, taken from the bag, at layer 1
        game.tapField(page, "TrainButton");
        game.tapField(page, "TrainConfirm");
        assertTrue("advanced", game.framesUntil(() -> "技能书二".equals(pet.equipment[0].getName()) && !page.Busy, 60));
        assertEquals(1, pet.equipment[0].getLevel());
        assertNull("the bag is empty", PetSkillPanel.SkillBooks);
        assertEquals(next[0], ((long[]) role.data.get("roles.petbook." + id))[0]);
        assertEquals(1, ((int[]) role.data.get("roles.petlayer." + id))[0]);
        assertEquals(List.of(next), books);
        assertEquals(1, next[2]);
    }
}
