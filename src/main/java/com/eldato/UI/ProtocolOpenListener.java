package com.eldato.UI;

/**
 * The register form's link to the user agreement.
 */
class ProtocolOpenListener implements ClickListener {
    final LoginView owner;

    ProtocolOpenListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.openProtocol();
        return true;
    }
}
