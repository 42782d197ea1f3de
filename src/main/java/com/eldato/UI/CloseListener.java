/*
 * Click handler that closes the settings panel it was built with and reports the click as handled.
 */
package com.eldato.UI;

class CloseListener implements ClickListener {
    final SettingsPanel panel;

    CloseListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget disappearBtn) {
        panel.close();
        return true;
    }
}
