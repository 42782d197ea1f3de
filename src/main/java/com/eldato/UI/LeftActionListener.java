package com.eldato.UI;

/**
 * The SDK channel's left button: back to the SDK sign-in (switch account).
 */
class LeftActionListener implements ClickListener {
    final LoginView owner;

    LeftActionListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.openSdkLogin();
        return true;
    }
}
