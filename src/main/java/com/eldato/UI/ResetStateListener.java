/*
 * Moves the ready screen from subState 12 back to 10; in any other state or substate the click
 * changes nothing.
 */
package com.eldato.UI;

class ResetStateListener implements ClickListener {
	final ArenaScreen screen;
	ResetStateListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { if (screen.screenState == ArenaScreen.stateReady && screen.subState == 12) {
            screen.screenState = ArenaScreen.stateReady;
            screen.subState = 10;
          }
            return (true); }
}
