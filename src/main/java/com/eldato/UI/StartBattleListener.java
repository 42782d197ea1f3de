/*
 * Starts the arena battle on click. It plays a random sound from GameData.battleSounds, moves
 * loadPhase to 2 and hides the refresh button.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;

/**
 * Clears battleView and sets fromCache. ResultChoiceCallback checks fromCache before calling
 * FunctionOpener.open.
 */
class StartBattleListener implements ClickListener {
	final ArenaScreen screen;
	StartBattleListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { App.getInstance().playSound(
              GameData.battleSounds[
                  CommonUtil.randomInt(0,
                      GameData.battleSounds.length - 1)],
              100, false);
          screen.loadPhase = 2;
          screen.battleView = null;
          screen.fromCache = true;
          // refreshButton is used without a null check, so it must exist before this listener
          // fires.
          screen.refreshButton.setVisible(false);
            return (true); }
}
