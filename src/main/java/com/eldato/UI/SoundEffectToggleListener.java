/*
 * Applies the sound-effect check box by storing its state in CityScene.isDebugOn and enabling or
 * disabling SoundPlayer to match.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.engine.SoundPlayer;

class SoundEffectToggleListener implements ClickListener {
    final SettingsPanel panel;

    SoundEffectToggleListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget disappearBtn) {
        CityScene.isDebugOn = panel.soundCheckBox.isChecked();
        SoundPlayer.setEnabled(CityScene.isDebugOn);
        return true;
    }
}
