/*
 * Back button for RechargePanel: page 2 returns to page 1, and any other page hides the panel.
 */
package com.eldato.UI;

class BackClick2 implements ClickListener {
    BackClick2(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (owner.page == 2)
            owner.page = 1;
        else
            owner.shown = false;
        return true;
    }

    final RechargePanel owner;
}
