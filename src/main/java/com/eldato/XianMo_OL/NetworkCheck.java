package com.eldato.XianMo_OL;

import com.eldato.UI.LoginView;

/**
 * The network step of the login screen's update check: once the network is accepted (Wi-Fi, or
 * the player keeps the mobile network), the check goes on to the program version.
 */
public class NetworkCheck {

    public static void onPassed() {
        LoginView loginView = LoginView.getInstance();
        if (loginView != null) {
            loginView.setProtocolDone();
        }
    }
}
