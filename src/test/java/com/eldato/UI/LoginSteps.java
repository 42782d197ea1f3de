package com.eldato.UI;

import com.eldato.XianMo_OL.GameHarness;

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
}
