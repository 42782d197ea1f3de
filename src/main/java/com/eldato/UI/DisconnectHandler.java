/*
 * Callback that ignores its result and argument and tears down the session view. It switches to
 * the main screen, posts a CloseWindowsTask to the game view, releases GameManager resources, then
 * refreshes the main view's HUD.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameManager;
import com.eldato.XianMo_OL.ActionCallback;

class DisconnectHandler implements ActionCallback {
    final ConnectionWindow window;

    DisconnectHandler(ConnectionWindow self) {
        this.window = self;
    }

    @Override
    public void onCallback(int result, String arg) {
        GameManager.getInstance().switchScreen(GameManager.getInstance().mainScreen.getId(), 3);
        App.getInstance().getGameView().post(new CloseWindowsTask(this));
        GameManager.getInstance().releaseResources();
        App.getInstance().getMainView().refreshHud();
    }
}
