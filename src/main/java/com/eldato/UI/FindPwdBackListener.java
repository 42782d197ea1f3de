package com.eldato.UI;

/**
 * Leaves the find-password form (as the back key does).
 */
class FindPwdBackListener implements ClickListener {
    final LoginView owner;

    FindPwdBackListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.openSdkLogin();
        if (owner.findAccountCombo != null) {
            owner.findAccountCombo.setExpanded(false);
        }
        return true;
    }
}
