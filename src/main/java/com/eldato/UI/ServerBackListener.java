package com.eldato.UI;

/**
 * The option menu's back button: the server, area and zone chosen there stay, and the logo and
 * login screen follow.
 */
class ServerBackListener implements ClickListener {
    final LoginView owner;

    ServerBackListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.openLogo();
        return true;
    }
}
