package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * pendingIndex must be a valid index into pendingOpponents. The -1 set by ClearSelectionCallback
 * would throw here.
 */
class SelectCallback implements ActionCallback {
	final ArenaScreen screen;
	SelectCallback(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public void onCallback(int param, String text) {
        screen.activeIndex = screen.pendingIndex;
        screen.battleRpView = null;
        screen.loadOpponent(screen.pendingOpponents[screen.pendingIndex]);
        screen.stage = 1;
        screen.state = ArenaScreen.stateRecord;
      }
}
