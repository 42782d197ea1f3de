package com.eldato.UI;

/**
 * The confirm button of a finished replay. A log replay goes back to the main panel; a world
 * battle report (state 4, opened without the arena's own load) closes the arena.
 */
class ArenaReplayConfirmListener implements ClickListener {
	final ArenaScreen screen;

	ArenaReplayConfirmListener(ArenaScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean onClick(Widget widget) {
		screen.battleRpView = null;
		if (screen.screenState == 4) {
			screen.close();
		} else {
			screen.screenState = ArenaScreen.stateReady;
			screen.subState = 10;
		}
		return true;
	}
}
