package com.eldato.UI;

/**
 * Closes the user agreement, back to the register form.
 */
class ProtocolCloseListener implements ClickListener {
    final LoginView owner;

    ProtocolCloseListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.openRegister();
        return true;
    }
}
