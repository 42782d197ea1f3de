/*
 * Opens the replay for the selected log row. It remembers the row, drops any old replay view,
 * requests the replay by logRowIds[selectedSlot], and switches to the record state at loadPhase 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class SelectCallback implements ActionCallback {
	final ArenaScreen screen;
	SelectCallback(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public void onCallback(int param, String text) {
        screen.selectedRowIndex = screen.selectedSlot;
        screen.battleRpView = null;
        screen.requestBattleReplay(screen.logRowIds[screen.selectedSlot]);
        screen.loadPhase = 1;
        screen.screenState = ArenaScreen.stateRecord;
      }
}
