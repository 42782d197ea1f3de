/*
 * Stores the weather check box state in CityScene.isMusicOn; the box, and so this handler, exists
 * only when CityScene.weatherEffectLevel is above zero.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class WeatherToggleListener implements ClickListener {
    final SettingsPanel panel;

    WeatherToggleListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget disappearBtn) {
        CityScene.isMusicOn = panel.weatherCheckBox.isChecked();
        return true;
    }
}
