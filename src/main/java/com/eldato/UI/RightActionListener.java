package com.eldato.UI;

/**
 * The SDK channel's right button: shows the customer service tip.
 */
class RightActionListener implements ClickListener {
    final LoginView owner;

    RightActionListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.isShowingTip = true;
        return true;
    }
}
