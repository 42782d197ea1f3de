/*
 * Asks the server to change system-message delivery; the request type comes from
 * CityScene.isPaused, not from the check box.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class SystemMessageToggleListener implements ClickListener {
    final SettingsPanel panel;

    SystemMessageToggleListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget disappearBtn) {
        // When isPaused is true the request sends type 0, and when it is false it sends type 1.
        if (CityScene.isPaused) {
            panel.sendSystemMessageRequest(0);
        } else {
            panel.sendSystemMessageRequest(1);
        }
        return true;
    }
}
