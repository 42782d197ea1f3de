/*
 * Sets the panel's inputActive flag on click; ResetFlagClick clears the same flag.
 */
package com.eldato.UI;

class EnableFlagClick implements ClickListener {
    EnableFlagClick(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.inputActive = true;
        return true;
    }

    final RechargePanel owner;
}
