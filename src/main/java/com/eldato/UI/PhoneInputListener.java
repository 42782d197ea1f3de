/*
 * Click handler for the phone number input; it takes no action and reports every click as handled.
 */
package com.eldato.UI;

class PhoneInputListener implements ClickListener {
    final SettingsPanel panel;

    PhoneInputListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget disappearBtn) {
        return true;
    }
}
