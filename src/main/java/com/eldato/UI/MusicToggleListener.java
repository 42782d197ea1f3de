/*
 * Applies the music check box by storing its new state in CityScene.isNetworkLogOn, passing it to
 * MusicPlayer, then starting or stopping the app's music to match.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.engine.MusicPlayer;

class MusicToggleListener implements ClickListener {
    final SettingsPanel panel;

    MusicToggleListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget disappearBtn) {
        CityScene.isNetworkLogOn = panel.musicCheckBox.isChecked();
        MusicPlayer.setEnabled(CityScene.isNetworkLogOn);
        // Playback is switched only after MusicPlayer has been enabled or disabled.
        if (CityScene.isNetworkLogOn) {
            App.getInstance().playMusic();
        } else {
            App.getInstance().stopMusic();
        }
        return true;
    }
}
