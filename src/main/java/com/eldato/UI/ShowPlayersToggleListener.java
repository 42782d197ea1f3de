/*
 * Applies the show-players check box: it logs the callback, stores the box state in
 * CityScene.isEffectOn, and passes that state to the city scene's setAllVisible.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;

class ShowPlayersToggleListener implements ClickListener {
    final SettingsPanel panel;

    ShowPlayersToggleListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget disappearBtn) {
        DebugLog.verbose(SettingsPanel.logTag, "GLCheckBox监听回调");
        CityScene.isEffectOn = panel.showPlayersCheckBox.isChecked();
        CityScene.getInstance().setAllVisible(CityScene.isEffectOn);
        return true;
    }
}
