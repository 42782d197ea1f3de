/*
 * Runs the login steps by calling LoginView methods and listeners' onClick directly, without taps,
 * and checks the server's accounts, roles and its list of received protocol numbers (141 register,
 * 142 sign-in, 203 server list, 205 role creation, 206 role sign-in, as the assertions use them).
 * setUp launches and waits for the cover before every test, so each starts from the same screen
 * with a fresh harness.
 */
package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GLGameView;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Account;
import com.eldato.server.Role;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The login jobs from the start: sign-in through the SDK to the server list, register with its
 * checks, and role creation on the chosen server, each against the game-server stand-in.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class LoginJobTest {

    /**
     * Rebuilt in setUp for each test; view is the LoginView instance once the cover shows.
     */
    private GameHarness game;
    private LoginView view;

    @Before
    public void setUp() throws Exception {
        game = new GameHarness().launch();
        assertTrue(game.framesUntil(() -> LoginView.screenState == LoginView.stateCover, 300));
        view = LoginView.getInstance();
    }

    @After
    public void tearDown() {
        game.close();
    }

    /**
     * True once the protocol number is among those received within 200 frames, false when it never
     * comes.
     */
    private boolean sent(int protocol) throws InterruptedException {
        return game.framesUntil(() -> game.server.received().contains(protocol), 200);
    }

    @Test
    public void theSdkSignInLeadsToTheServerListAndTheRoleCreation() throws Exception {
        // Opens the SDK sign-in directly, with no cover tap.
        view.openSdkLogin();
        assertTrue("signed in, the server list comes", game.framesUntil(() -> LoginView.screenState == LoginView.stateHome, 300));
        assertTrue(game.server.received().contains(142));
        assertNotNull(game.server.accounts.get(GameData.account));
        // The first served row's id, as a string.
        assertEquals("1", LoginView.serverRows[0][0]);

        // onClick gets null for its View, so the listener must not need one.
        new LoadCachedDataListener(view).onClick(null);
        assertTrue("no role yet: role creation opens",
                game.framesUntil(() -> LoginView.screenState == LoginView.stateRoleCreate, 300));
        game.frames(2);
        // Text is set on the field directly, with no keyboard dialog.
        view.roleNameInput.setText("青云");
        new CreateRoleListener(view).onClick(null);
        assertTrue(sent(205));
        Account account = game.server.accounts.get(GameData.account);
        assertTrue("the role logs in after its creation",
                game.framesUntil(() -> game.server.received().lastIndexOf(206) > game.server.received().indexOf(205), 200));
        Role role = account.roles.get(0);
        assertEquals("青云", role.name);
        assertEquals(1, role.getInt("login.serverId", 0));
    }

    @Test
    public void whatTheRoleEarnedShowsAtItsNextSignIn() throws Exception {
        // an earlier session's tasks and copies left 350 exp (level 1 takes 100, level 2 200: data/partners.txt), 阅历 and prestige
        Role role = LoginSteps.prepareRole(game, "青云");
        role.put("login.exp", 350L);
        role.put("login.see", 106L);
        role.put("login.reputation", 30L);
        // Kind "1" maps to a count of 5.
        role.put("economy.stones", new JSONObject().put("1", 5)); // and 5 一元珠, stage stones of kind 1 (a flip's, a stage's returned)
        view.openSdkLogin();
        assertTrue(game.framesUntil(() -> LoginView.screenState == LoginView.stateHome, 300));
        new LoadCachedDataListener(view).onClick(null);
        assertTrue("the role's city", game.framesUntil(() -> GameHarness.sceneIdle() && GameData.getInstance().teamRoles != null, 600));
        AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];
        // 350 exp: level 1 takes 100, leaving 250; level 2 takes 200, leaving 50 at level 3, the
        // level and exp asserted here and on the server.
        assertEquals("the exp raised the role to level 3", 3, self.getLevel());
        assertEquals(50, self.getExp());
        assertEquals(3, role.getInt("login.level", 0));
        assertEquals(50, role.getLong("login.exp", 0));
        assertEquals(106, GameData.getInstance().getSee());
        assertEquals(30, GameData.getInstance().getReputation());
        assertEquals("where the god-general pages count them", 5, GameData.getInstance().getItemCount(1));
    }

    @Test
    public void changingTheServerFromTheCityLeadsToTheListAndTheRoleEntersAgain() throws Exception {
        Role role = LoginSteps.prepareRole(game, "青云");
        view.openSdkLogin();
        assertTrue(game.framesUntil(() -> LoginView.screenState == LoginView.stateHome, 300));
        new LoadCachedDataListener(view).onClick(null);
        assertTrue(game.framesUntil(() -> GameHarness.sceneIdle() && GameData.getInstance().teamRoles != null, 600));
        // The gift popup is closed so the next tap reaches the city's function bar.
        game.closeGiftPopup();

        // Opens function 44, whose panel the next line reads as SettingsPanel.
        game.tapFunction(44);
        game.tapField(SettingsPanel.getInstance(), "changeServerButton");
        // Waits for the home screen, a 203 received after the first 206, no request in flight, and
        // the enter button built, so the next tap lands on a ready screen.
        assertTrue("back on the login screen, the server list comes again", game.framesUntil(() -> LoginView.screenState == LoginView.stateHome
                && game.server.received().lastIndexOf(203) > game.server.received().indexOf(206) && !LoginView.isSending
                && GameHarness.field(LoginView.getInstance(), "enterGameButton") != null, 300));
        // Changed on the server before entering, so the new city must load copper from the server,
        // not keep the old value.
        role.put("login.money", 4321L); // the role's copper as the server keeps it now
        game.tapField(LoginView.getInstance(), "enterGameButton");
        assertTrue("the role enters its city again, a new one", game.framesUntil(() -> GLGameView.currentState == GLGameView.gameState
                && GameHarness.sceneIdle(), 600));
        game.closeGiftPopup();
        assertEquals("the same role", String.valueOf(role.id), GameData.roleId);
        assertEquals(4321L, GameData.getInstance().getMoney());
        game.tapFunction(44);
        assertTrue("its menu opens the settings again", game.framesUntil(() -> SettingsPanel.getInstance() != null, 10));
    }

    @Test
    public void registerKeepsTheAccountAndSignsIn() throws Exception {
        // The login dialog is shown first, and frames pass before and after opening the register
        // form so its inputs exist.
        view.showLoginDialog();
        game.frames(2);
        view.openRegister();
        game.frames(2);
        view.regAccountInput.setText("player01");
        view.regPasswordInput.setText("abc123");
        view.regConfirmInput.setText("abc123");
        // One click sends registration (141) and then sign-in (142) for the new account.
        new RegisterListener(view).onClick(null);
        assertTrue(sent(141));
        assertTrue("the new account signs in", sent(142));
        assertTrue("signed in, the server list comes", game.framesUntil(() -> LoginView.screenState == LoginView.stateHome, 300));
        assertEquals("abc123", game.server.accounts.get("player01").password);
    }

    @Test
    public void registerChecksItsFieldsBeforeSending() throws Exception {
        view.showLoginDialog();
        game.frames(2);
        view.openRegister();
        game.frames(2);
        // An empty account name shows a MessageBox from the client's check.
        view.regAccountInput.setText("");
        new RegisterListener(view).onClick(null);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);

        view.regAccountInput.setText("player02");
        view.regPasswordInput.setText("abc123");
        view.regConfirmInput.setText("abc124");
        new RegisterListener(view).onClick(null);
        // Ten frames give any send time to arrive before checking that 141 never came.
        game.frames(10);
        assertFalse("different passwords: nothing is sent", game.server.received().contains(141));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        view.showLoginDialog();
        game.frames(2);
        game.server.accounts.put("player03", new Account(game.server.nextId(), "player03", "abc123"));
        // The account and a wrong password are put into GameData, as a typed sign-in would leave
        // them.
        GameData.account = "player03";
        GameData.password = "abc999";
        view.sendLoginOfUser("");
        assertTrue(sent(142));
        game.frames(10);
        // No server list arrives within ten frames after the refused sign-in, and a MessageBox is
        // on top.
        assertFalse("no server list for a wrong password", game.server.received().contains(203));
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
    }
}
