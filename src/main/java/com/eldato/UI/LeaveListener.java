/*
 * Stops the replay view if one exists, then always passes the battle result to replayListener,
 * whatever state the screen is in.
 */
package com.eldato.UI;

class LeaveListener implements ClickListener {
	final ArenaScreen screen;
	LeaveListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { if (screen.battleRpView != null) screen.battleRpView.stop();
            screen.replayListener.onCallback(screen.battleResult, "");
            return (true); }
}
