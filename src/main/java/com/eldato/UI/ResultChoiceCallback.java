package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.FunctionOpener;
import com.eldato.XianMo_OL.GameData;

/**
 * param 1 means a win: stage 4 and the win sound. param 2 means a loss: stage 5 and the lose
 * sound. Any other value only shows the output button.
 */
class ResultChoiceCallback implements ActionCallback {
	final ArenaScreen screen;
	ResultChoiceCallback(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public void onCallback(int param, String text) { if (param == 1) {
                    // On a win, FunctionOpener runs only while fromCache is false.
                    // StartBattleListener sets it to true.
                    if (!screen.fromCache) {
                      FunctionOpener.open(
                          5, 1, 2, true);
                    }
                  ArenaScreen.instance.loadPhase = 4;
                  App.getInstance().playSound(GameData.soundWin, 100, false);
                } else if (param == 2) {
                  ArenaScreen.instance.loadPhase = 5;
                  App.getInstance().playSound(GameData.soundLose, 100, false);
                }
                if (screen.outputButton != null) {
                  screen.outputButton.setVisible(true);
                }
              }
}
