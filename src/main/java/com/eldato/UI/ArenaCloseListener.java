package com.eldato.UI;

/**
 * The close button of the arena's own battle result: back to the main panel, and the arena info
 * is asked again, since the challenge may have changed the ranks.
 */
class ArenaCloseListener implements ClickListener {
	final ArenaScreen screen;

	ArenaCloseListener(ArenaScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean onClick(Widget widget) {
		screen.battleView = null;
		screen.screenState = ArenaScreen.stateReady;
		screen.subState = 10;
		screen.requestArenaInfo();
		return true;
	}
}
