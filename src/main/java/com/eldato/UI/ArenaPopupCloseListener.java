package com.eldato.UI;

/**
 * The close button of the arena's ranking popup (sub-state 11): back to the main panel.
 */
class ArenaPopupCloseListener implements ClickListener {
	final ArenaScreen screen;

	ArenaPopupCloseListener(ArenaScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (screen.screenState == ArenaScreen.stateReady && screen.subState == 11) {
			screen.subState = 10;
		}
		return true;
	}
}
