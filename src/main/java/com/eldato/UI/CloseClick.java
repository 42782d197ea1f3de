/*
 * Closes the owning RechargePanel on click and returns true for every click.
 */
package com.eldato.UI;

class CloseClick implements ClickListener {
    CloseClick(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.close();
        return true;
    }

    final RechargePanel owner;
}
