/*
 * Clears the owner LoginView's isShowingNotice flag when clicked, which closes the notices, and
 * always returns true.
 */
package com.eldato.UI;

/**
 * Closes the system notices.
 */
class NoticeCloseListener implements ClickListener {
    final LoginView owner;

    NoticeCloseListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.isShowingNotice = false;
        return true;
    }
}
