/*
 * Clears the panel's inputActive flag on click, undoing EnableFlagClick.
 */
package com.eldato.UI;

class ResetFlagClick implements ClickListener {
    ResetFlagClick(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.inputActive = false;
        return true;
    }

    final RechargePanel owner;
}
