/*
 * Drives the login screens end to end by simulated taps and by text typed into the keyboard
 * dialogs those taps open, then checks the client's static state in LoginView and GameData against
 * the accounts, sessions and received protocol numbers of the server the GameHarness holds. Each
 * test seeds that server's data (accounts, server rows, notices, activation codes) before
 * launching, so the client gets it when it asks. The helpers build on one another:
 * launchAndTapTheCover waits for a touchable cover, openTheAccountForm carries on through the home
 * screen, and type and signInTyped fill fields through the latest AlertDialog.
 */
package com.eldato.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.SocketManager;
import com.eldato.server.Account;
import com.eldato.server.Role;
import com.eldato.server.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The login jobs from the start, by taps: the cover leads to the SDK sign-in and the home screen,
 * whose links open the server list and the account form; a typed account signs in with its own
 * password; the account and notices kept by the last run come back after a restart; an account not
 * yet activated goes through the activation page (its code typed: the SMS sender's number is
 * hidden in the code); the register form's agreement page shows data/protocol.txt; the heartbeat
 * ends with the activity.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class LoginFlowJobTest {

    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own harness through
     * this field.
     */
    private final GameHarness game;

    /**
     * The harness is only built here; launching is left to each test so it can seed server data
     * first.
     */
    public LoginFlowJobTest() throws Exception {
        game = new GameHarness();
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so one test's harness never leaks into the
        // next.
        game.close();
    }

    /** Taps the field and types the text into the keyboard box it opens. */
    private void type(TextInput input, String text) throws InterruptedException {
        // The tap opens a keyboard dialog; the two frames let it show before the latest
        // AlertDialog is read.
        game.tap(input);
        game.frames(2);
        // getLatestAlertDialog returns the most recent dialog, so if the tap opened none, an older
        // dialog's box would be filled instead.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
        // The positive button commits the text; the frames after it let the field take the value
        // before the caller's next step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.frames(2);
    }

    /** Launches and taps the cover once it takes touches. */
    private LoginView launchAndTapTheCover() throws InterruptedException {
        game.launch();
        // Waits up to 300 frames for both the cover state and isAllowTouch before the tap is sent.
        assertTrue("the cover takes touches", game.framesUntil(() -> LoginView.screenState == LoginView.stateCover
                && LoginView.getInstance().isAllowTouch, 300));
        game.tap(400, 300);
        return LoginView.getInstance();
    }

    /** From the start: the cover, the SDK sign-in, then the home screen's account link opens the account form. */
    private LoginView openTheAccountForm() throws InterruptedException {
        LoginView view = launchAndTapTheCover();
        // The cover tap starts the SDK sign-in; reaching stateHome within 300 frames marks it
        // finished.
        assertTrue("signed in, the home screen comes", game.framesUntil(() -> LoginView.screenState == LoginView.stateHome, 300));
        game.frames(2);
        // tapField taps the widget held in the view's field of that name; here it is refreshLink
        // that opens the account form, as the next assertion checks.
        game.tapField(view, "refreshLink");
        assertEquals("the account link opens the account form", formState(), LoginView.screenState);
        game.frames(2);
        return view;
    }

    /** The login screen's state of the account form (kept to the screen). */
    private static byte formState() {
        // Reads stateLoginForm by name through GameHarness.field instead of referring to it
        // directly, with the result typed as Byte.
        return GameHarness.<Byte>field(LoginView.getInstance(), "stateLoginForm");
    }

    /**
     * Puts the account straight into the server's map keyed by name, so a second call with the
     * same name replaces the first; activated false sends its sign-in to the activation page.
     */
    private Account putAccount(String name, String password, boolean activated) {
        Account account = new Account(game.server.nextId(), name, password);
        account.put("login.activated", activated);
        game.server.accounts.put(name, account);
        return account;
    }

    /**
     * Account name, then password, then the login button; the server's reply comes later, so
     * callers wait on frames afterwards.
     */
    private void signInTyped(LoginView view, String name, String password) throws InterruptedException {
        type(view.accountCombo, name);
        type(view.passwordInput, password);
        game.tapField(view, "loginButton");
    }

    /**
     * Linear search over the server's sessions; null when no session belongs to that account,
     * which the tests read as not signed in.
     */
    private Session sessionOf(String accountName) {
        for (Session s : game.server.sessions.values())
            if (s.account.name.equals(accountName))
                return s;
        return null;
    }

    /**
     * The cast throws if another kind of dialog is on top, so callers first wait until the top
     * dialog is a MessageBox.
     */
    private String shownText() {
        MessageBox box = (MessageBox) UiRoot.getInstance().getTopDialog();
        return GameHarness.field(box.body, "text");
    }

    /** The server list the stand-in sends (203): 一区, then 二区, the new one. */
    private void serveTwoServers() {
        // Each row holds five values in this order; the rows differ in id, name, fourth value and
        // last text.
        List<Object> servers = new ArrayList<Object>();
        servers.add(new JSONArray().put("1").put("一区").put("0").put("0").put("老服"));
        servers.add(new JSONArray().put("2").put("二区").put("0").put("1").put("新服开启"));
        game.server.data.put("login.servers", servers);
    }

    @Test
    public void theSecondServerIsChosenFromTheHomeScreenAndItsRoleSignsIn() throws Exception {
        // Seeded before launch so the list the client gets after sign-in already holds both rows.
        serveTwoServers();
        LoginView view = launchAndTapTheCover();
        assertTrue(game.framesUntil(() -> LoginView.screenState == LoginView.stateHome, 300));
        game.frames(2);

        game.tapField(view, "serverLink");
        assertEquals("the server link opens the list", LoginView.stateSelectServer, LoginView.screenState);
        game.frames(2);
        // The list's first item holds the slots in topRow; index 1 is the second row as served.
        ButtonListener list = GameHarness.field(view, "serverListView");
        ServerSlotLarge[] slots = GameHarness.field(list.getItem(0), "topRow");
        assertEquals("二区", slots[1].serverData[1]);
        // Tapping the slot's action button picks that server; with no role there, role creation
        // opens and GameData.serverId becomes 2.
        game.tapField(slots[1], "actionBtn");
        assertTrue("no role on the second server: role creation opens",
                game.framesUntil(() -> LoginView.screenState == LoginView.stateRoleCreate, 200));
        assertEquals(2, GameData.serverId);

        game.frames(5);
        type(view.roleNameInput, "二区新人");
        game.tapField(view, "createRoleButton");
        // Looked up by GameData.account, the name the SDK sign-in left on the client.
        Account account = game.server.accounts.get(GameData.account);
        assertTrue("the role is made on the second server and signs in there",
                game.framesUntil(() -> game.serverRole() != null && GameData.roleId != null, 300));
        Role role = account.roles.get(0);
        assertEquals("二区新人", role.name);
        // getInt falls back to 0, so a role stored without a serverId fails here instead of
        // throwing.
        assertEquals(2, role.getInt("login.serverId", 0));
        assertEquals("the pay orders' role is the signed-in one", String.valueOf(role.id), GameData.roleId);
    }

    @Test
    public void theServerListEntersTheRoleTheAccountHasOnTheChosenServer() throws Exception {
        serveTwoServers();
        // prepareRole places the role on server 1; setting 2 moves it to the second row, which
        // must then be listed first.
        Role role = LoginSteps.prepareRole(game, "二区老人");
        role.put("login.serverId", 2);
        LoginView view = launchAndTapTheCover();
        assertTrue(game.framesUntil(() -> LoginView.screenState == LoginView.stateHome, 300));
        game.frames(2);

        game.tapField(view, "serverLink");
        game.frames(2);
        ButtonListener list = GameHarness.field(view, "serverListView");
        ServerSlotLarge[] slots = GameHarness.field(list.getItem(0), "topRow");
        assertEquals("the server the account played on comes first", "二区", slots[0].serverData[1]);
        game.tapField(slots[0], "actionBtn");
        assertTrue("the role on the chosen server enters the city",
                game.framesUntil(() -> GameHarness.sceneIdle() && GameData.roleId != null, 600));
        assertEquals(String.valueOf(role.id), GameData.roleId);
        // The server's role for this sign-in must equal the seeded role object itself.
        assertEquals(role, game.serverRole());
    }

    @Test
    public void aTypedAccountSignsInWithItsOwnPasswordAndAWrongOneIsRefused() throws Exception {
        // Activated, so this sign-in never takes the activation page.
        putAccount("player01", "abc123", true);
        LoginView view = openTheAccountForm();
        signInTyped(view, "player01", "abc999");
        // 142 is the sign-in request; waiting for both it and a MessageBox lets the refusal be
        // read rather than a blank screen.
        assertTrue("the server refuses the wrong password", game.framesUntil(() -> game.server.received().contains(142)
                && UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
        assertEquals("密码错误", shownText());
        assertNull(sessionOf("player01"));
        assertEquals(formState(), LoginView.screenState);
        // Closes the refusal so the following taps reach the form again.
        game.pressOk();

        // Only the password is typed again; the account field still holds player01.
        type(view.passwordInput, "abc123");
        game.tapField(view, "loginButton");
        assertTrue("signed in, the server list comes",
                game.framesUntil(() -> sessionOf("player01") != null && LoginView.screenState == LoginView.stateHome, 300));
        assertEquals(sessionOf("player01").key, GameData.userId);
    }

    @Test
    public void aRestartBringsBackTheRememberedAccountAndTheKeptNotices() throws Exception {
        putAccount("player02", "abc123", true);
        List<Object> notices = new ArrayList<Object>();
        // One notice of five values; its title, at index 1, is what noticeList[0].title must show
        // after the restart.
        notices.add(new JSONArray().put(7).put("开服公告").put("欢迎").put(1000L).put(Long.MAX_VALUE));
        game.server.data.put("login.notices", notices);
        LoginView view = openTheAccountForm();
        signInTyped(view, "player02", "abc123");
        assertTrue(game.framesUntil(() -> sessionOf("player02") != null && LoginView.screenState == LoginView.stateHome, 300));
        assertEquals(1, LoginView.noticeList.length);
        assertTrue("the notices' file leaves the cache folder to the downloads", new File(CommonUtil.getCachePath()).isDirectory());

        // the player closes the game; the next start is a new process, holding nothing of this run
        game.activity.pause().stop().destroy();
        // Statics outlive the destroyed activity in the same JVM, so each is cleared; otherwise
        // the restart would read this run's memory and not what was stored.
        GameData.account = null;
        GameData.password = null;
        GameData.lastUserName = null;
        GameData.userNames = null;
        GameData.passwords = null;
        GameData.autoLogin = false;
        LoginView.noticeList = null;
        LoginView.lastNoticeTime = 0L;
        // Taken before the restart so exactly one new session can be asserted.
        int sessions = game.server.sessions.size();

        // Only the cover is tapped: no account is typed, so the sign-in must come from what the
        // last run stored.
        launchAndTapTheCover();
        assertNotNull("the last login's notices are back", LoginView.noticeList);
        assertEquals("开服公告", LoginView.noticeList[0].title);
        assertTrue("the remembered account signs in by itself",
                game.framesUntil(() -> sessionOf("player02") != null && LoginView.screenState == LoginView.stateHome, 300));
        assertEquals("player02", GameData.account);
        assertEquals("one sign-in, the remembered account's, and no SDK sign-in", sessions + 1, game.server.sessions.size());
    }

    @Test
    public void theRegisterFormsAgreementPageHoldsTheProtocol() throws Exception {
        LoginView view = openTheAccountForm();
        game.tapField(view, "passwordLink");
        // byteValue unboxes, so both sides widen to long and assertEquals compares values, not
        // Byte objects.
        assertEquals("the account form's 注册 opens the register form", GameHarness.<Byte>field(view, "stateRegisterForm").byteValue(), LoginView.screenState);
        game.tapField(view, "protocolLink");
        assertEquals("《用户服务协议》 opens its page", GameHarness.<Byte>field(view, "stateProtocol").byteValue(), LoginView.screenState);
        // Two frames let the page load its text before protocolLines is read.
        game.frames(2);
        // the lines of data/protocol.txt, split at its line breaks
        assertArrayEquals(new String[] {"用户服务协议（占位文本）", "一、本协议是用户与游戏服务方之间的约定。", "二、用户应妥善保管帐号与密码。",
                "三、用户应遵守游戏规则，文明游戏。", "四、服务方可根据需要调整服务内容。"}, GameHarness.field(view, "protocolLines"));
    }

    @Test
    public void anAccountNotYetActivatedGoesThroughTheActivationPage() throws Exception {
        Account account = putAccount("player03", "abc123", false);
        List<Object> codes = new ArrayList<Object>();
        // One code in a mutable list; the server is expected to remove it once used, which the
        // last assertion checks.
        codes.add("AB12CD");
        game.server.data.put("login.codes", codes);
        LoginView view = openTheAccountForm();
        signInTyped(view, "player03", "abc123");
        assertTrue("the login reply tells of the activation step",
                game.framesUntil(() -> LoginView.screenState == LoginView.stateActivate, 200));
        game.frames(2);

        type(view.activationCodeInput, "AB12CD");
        game.tapField(view, "activateButton");
        // Confirms the dialog that follows the activate tap so the screen can move on.
        game.pressOk();
        assertTrue("activated, the server list comes", game.framesUntil(() -> LoginView.screenState == LoginView.stateHome, 200));
        assertEquals(Boolean.TRUE, account.data.get("login.activated"));
        assertTrue("the code is used up", codes.isEmpty());
    }

    @Test
    public void theHeartbeatEndsWithTheActivity() throws Exception {
        assertTrue(game.launch().enterCity());
        // The heartbeat object is kept so the same instance can be checked after the activity is
        // destroyed.
        Object heartbeat = GameHarness.field(SocketManager.getInstance(), "heartbeat");
        assertTrue("signed in to a role, the heartbeat runs", GameHarness.<Boolean>field(heartbeat, "running"));
        game.activity.pause().stop().destroy();
        game.activity = null;
        // Reads running again on that kept object.
        assertFalse("the activity ended, so did the heartbeat", GameHarness.<Boolean>field(heartbeat, "running"));
    }
}
