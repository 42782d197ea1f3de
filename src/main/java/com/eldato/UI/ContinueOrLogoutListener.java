package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.SocketManager;

class ContinueOrLogoutListener implements ClickListener {
    ContinueOrLogoutListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        // From the home state, goes back to the home screen. Otherwise runs the same logout sequence as
        // LogoutListener.
        if (LoginView.touchState == LoginView.stateHome) {
            this.owner.openHome();
        } else {
            SocketManager.getInstance().disconnect();
            SocketManager.getInstance().clearListeners();
            LoginView.logOutUser();
        }

        return true;
    }

    final LoginView owner;
}
