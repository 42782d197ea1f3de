/*
 * Reacts to a battle result choice. Param 1 plays the win sound and sets loadPhase to 4, param 2
 * plays the lose sound and sets it to 5, and any other value does nothing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ChoiceCallback implements ActionCallback {
	final ArenaScreen screen;
	ChoiceCallback(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public void onCallback(int param, String text) {
      if (param == 1) {
        App.getInstance().playSound(GameData.soundWin, 100, false);
        screen.loadPhase = 4;
      } else if (param == 2) {
        App.getInstance().playSound(GameData.soundLose, 100, false);
        screen.loadPhase = 5;
      }
    }
}
