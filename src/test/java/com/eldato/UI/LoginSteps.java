package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.server.Account;
import com.eldato.server.Role;

import org.robolectric.RuntimeEnvironment;

/** The login chain's steps for GameHarness.enterCity (the listeners it runs are this package's). */
public final class LoginSteps {

    private LoginSteps() {
    }

    /** Signs in with the SDK's account, picks the first server and creates a role of that name there. */
    public static void signInAndCreateRole(GameHarness game, String roleName) throws InterruptedException {
        game.framesUntil(() -> LoginView.screenState == LoginView.stateCover, 300);
        LoginView view = LoginView.getInstance();
        view.openSdkLogin();
        game.framesUntil(() -> LoginView.screenState == LoginView.stateHome, 300);
        new LoadCachedDataListener(view).onClick(null);
        game.framesUntil(() -> LoginView.screenState == LoginView.stateRoleCreate, 300);
        game.frames(2);
        view.roleNameInput.setText(roleName);
        new CreateRoleListener(view).onClick(null);
    }

    /**
     * The device's account (the Xiaomi stand-in's local uid) made on the server with a role of
     * that name on the first server, as an earlier session left it; the caller may give the role
     * more (money, a faction…) before signInToRole.
     */
    public static Role prepareRole(GameHarness game, String roleName) {
        long uid = 1234567L;
        RuntimeEnvironment.getApplication().getSharedPreferences("mi_stand_in_account", 0).edit().putLong("uid", uid).commit();
        Account account = new Account(game.server.nextId(), String.valueOf(uid), "");
        account.put("login.sdk", Boolean.TRUE);
        account.put("login.activated", Boolean.TRUE);
        account.put("login.logins", 1);
        Role role = new Role(game.server.nextId(), roleName);
        role.put("login.serverId", 1);
        role.put("login.sex", 1);
        role.put("login.level", 1);
        account.roles.add(role);
        game.server.accounts.put(account.name, account);
        return role;
    }

    /** Starts the program and signs in with the device's account; true once its role's city runs. */
    public static boolean signInToRole(GameHarness game) throws InterruptedException {
        game.launch();
        game.framesUntil(() -> LoginView.screenState == LoginView.stateCover, 300);
        LoginView.getInstance().openSdkLogin();
        game.framesUntil(() -> LoginView.screenState == LoginView.stateHome, 300);
        new LoadCachedDataListener(LoginView.getInstance()).onClick(null);
        boolean entered = game.framesUntil(() -> GameHarness.sceneIdle() && GameData.getInstance().teamRoles != null, 600);
        game.closeGiftPopup();
        return entered;
    }
}
