/*
 * Click handler that sends a quick-register request through LoginView, then deactivates the
 * account combo if one exists.
 */
package com.eldato.UI;

class ResetCloseListener implements ClickListener {
    @Override
    public boolean onClick(Widget widget) {
        this.owner.sendQuickRegister();

        if (owner.accountCombo != null) {
            owner.accountCombo.setActive(false);
        }


        return true;
    }

    ResetCloseListener(LoginView owner) {
        this.owner = owner;
    }

    final LoginView owner;
}
