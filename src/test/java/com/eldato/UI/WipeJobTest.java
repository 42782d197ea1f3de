package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.eldato.XianMo_OL.GameHarness.field;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.Item;
import com.eldato.server.Role;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The sweep job from the start: a role that has passed the city's first copy opens the copy list,
 * sweeps the copy (WipeView), and gets and sees its rewards (copper, insight and exp) and its drops.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class WipeJobTest {

    private GameHarness game;
    private Role role;

    @Before
    public void setUp() throws Exception {
        game = new GameHarness().launch();
        LoginSteps.signInAndCreateRole(game, "青云");
        assertTrue(game.framesUntil(() -> GameData.account != null && game.server.accounts.get(GameData.account) != null
                && !game.server.accounts.get(GameData.account).roles.isEmpty(), 300));
        // the role passed copy 101 before (the server keeps its stars, as a won last wave leaves them)
        role = game.server.accounts.get(GameData.account).roles.get(0);
        Map<Integer, Integer> stars = new LinkedHashMap<Integer, Integer>();
        stars.put(101, 3);
        role.put("boss.stars", stars);
        assertTrue("the city loads and runs", game.framesUntil(
                () -> CityScene.getInstance() != null && GameHarness.sceneIdle() && game.server.received().contains(801), 600));
        game.closeGiftPopup();
    }

    @After
    public void tearDown() {
        game.close();
    }

    /** Opens the city's copy list at its NPC and picks its row (0 the passed copy 101, 1 the open copy 102). */
    private CopyMapPanel openCopyList(int row) throws Exception {
        // the city's copy NPC (data/npc.txt, at 650,320 of the map): the player walks up to it
        CityScene city = CityScene.getInstance();
        game.tap(650 - city.scrollX, 320 - 30 - city.scrollY);
        assertTrue("the copy list opens", game.framesUntil(() -> CopyMapPanel.getInstance() != null && CopyMapPanel.getInstance().isVisible(), 300));
        CopyMapPanel list = CopyMapPanel.getInstance();
        assertNotNull(list);
        game.frames(2);
        game.tap(list.getX() + 60, list.getY() + 30 + row * 40);
        game.frames(2);
        return list;
    }

    /** Sweeps the list's chosen copy: its sweep button, then the sweep panel's. */
    private WipeView sweep(CopyMapPanel list) throws Exception {
        game.tap(field(list, "sweepButton"));
        assertTrue("the sweep panel opens", game.framesUntil(() -> WipeView.getInstance() != null && WipeView.getInstance().isVisible(), 30));
        WipeView wipe = WipeView.getInstance();
        game.frames(2);
        game.tap(field(wipe, "wipeButton"));
        return wipe;
    }

    @Test
    public void aPassedCopyIsSweptAndItsRewardsKeptAndShown() throws Exception {
        CopyMapPanel list = openCopyList(0);
        long copper = GameData.getInstance().getMoney();
        int stamina = GameData.getInstance().getEnergy();
        long toLevelTen = GameData.getInstance().teamRoles[GameData.selfIndex].getLvUpNeedExp(10);
        int iron = Item.findItems(2, 1)[0].getCount();
        WipeView wipe = sweep(list);
        assertTrue("the sweep is asked of the server", game.framesUntil(() -> game.server.received().contains(805), 200));
        assertTrue("its result comes back", game.framesUntil(() -> wipe.wipedCount == 1, 200));
        assertEquals("the server counts the sweep", 1, (int) ((Map<?, ?>) role.data.get("battle.wipes")).get(101));
        assertTrue("the panel shows the copper won", wipe.wipeResult.money > 0);
        assertEquals("and the role keeps it", wipe.wipeResult.money, GameData.getInstance().getMoney() - copper);
        assertEquals("the server too", GameData.getInstance().getMoney(), role.getLong("login.money", 0));
        assertEquals(GameData.getInstance().getSee(), role.getLong("login.see", 0));
        assertTrue("the panel shows the exp won", wipe.wipeResult.exp > 0);
        assertEquals("and the role gains it", wipe.wipeResult.exp, toLevelTen - GameData.getInstance().teamRoles[GameData.selfIndex].getLvUpNeedExp(10));
        assertEquals("as the server keeps it", wipe.wipeResult.exp, role.getLong("login.exp", 0));
        assertEquals("the sweep cost its stamina", stamina - 5, GameData.getInstance().getEnergy());
        assertEquals(stamina - 5, role.getInt("boss.energy", 0));
        // copy 101 drops item.txt's stuff 1 (精铁, its column 3): one more in the bag, as the server keeps it
        assertEquals("the sweep's drop is in the bag", iron + 1, Item.findItems(2, 1)[0].getCount());
        assertEquals("and on the server", iron + 1, game.serverCount(2, 1));
    }

    @Test
    public void onlyAPassedCopyIsSweptAndOnlyWithTheServersStamina() throws Exception {
        CopyMapPanel list = openCopyList(1);
        game.tap(field(list, "sweepButton"));
        game.frames(2);
        assertTrue("a copy not passed is not swept", UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertTrue(WipeView.getInstance() == null || !WipeView.getInstance().isVisible());
        game.tap(((MessageBox) UiRoot.getInstance().getTopDialog()).okButton);
        game.frames(2);
        // the role's stamina was used up elsewhere: the server refuses the sweep
        role.put("boss.energy", 0);
        game.tap(list.getX() + 60, list.getY() + 30);
        game.frames(2);
        long copper = GameData.getInstance().getMoney();
        WipeView wipe = sweep(list);
        assertTrue(game.framesUntil(() -> game.server.received().contains(805), 200));
        assertTrue("the refusal is shown", game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 100));
        assertEquals("and the sweep stops, with nothing won", 0, wipe.wipedCount);
        assertFalse(wipe.wiping);
        assertEquals(copper, GameData.getInstance().getMoney());
        assertEquals(null, ((Map<?, ?>) role.data.get("battle.wipes")));
    }
}
