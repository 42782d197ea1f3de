package com.eldato.UI;

import com.eldato.XianMo_OL.App;

/**
 * On action, posts a RefreshRunnable2 to the app handler, so the row's checkbox is selected after
 * this callback returns; always returns true.
 */
class ScheduledRefreshListener implements ActionListener {
    final ActivityPanel2 panel;
    final GuildMemberRowWidget item;

    ScheduledRefreshListener(ActivityPanel2 panel, GuildMemberRowWidget item) {
        this.panel = panel;
        this.item = item;
    }

    @Override
    public boolean onAction(CheckBoxWidget checkBox) {
        App.getInstance().getHandler().post(new RefreshRunnable2(this));
        return true;
    }
}
