/*
 * Handles a click on the login view's customer service tip by clearing its isShowingTip flag, so
 * the tip is no longer shown, and reports the click as handled.
 */
package com.eldato.UI;

/**
 * Closes the customer service tip.
 */
class TipCloseListener implements ClickListener {
    final LoginView owner;

    TipCloseListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.isShowingTip = false;
        return true;
    }
}
