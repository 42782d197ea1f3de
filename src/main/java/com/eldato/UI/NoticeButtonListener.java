package com.eldato.UI;

/**
 * The home screen's notice button: lists the system notices, the first one selected.
 */
class NoticeButtonListener implements ClickListener {
    final LoginView owner;

    NoticeButtonListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.initCoverDialog();
        owner.noticeContent = null;
        owner.isShowingNotice = true;
        return true;
    }
}
