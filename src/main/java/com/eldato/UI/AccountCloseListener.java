/*
 * Click handler that opens the registration screen on its LoginView, then deactivates the account
 * combo if one exists.
 */
package com.eldato.UI;

class AccountCloseListener implements ClickListener {
    final LoginView owner;

    AccountCloseListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget button) {
        this.owner.openRegister();

        if (owner.accountCombo != null) {
            owner.accountCombo.setActive(false);
        }


        return true;
    }
}
