/*
 * Click handler that ends the session: it disconnects the socket manager, clears its listeners,
 * then calls LoginView.logOutUser.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.SocketManager;

class ExitToTitleListener implements ClickListener {
    @Override
    public boolean onClick(Widget widget) {
        SocketManager.getInstance().disconnect();
        SocketManager.getInstance().clearListeners();
        LoginView.logOutUser();

        return true;
    }

    ExitToTitleListener(LoginView owner) {
        this.owner = owner;
    }

    final LoginView owner;
}
