/*
 * Returns to the first rank tab. Unless a server reply is pending it selects tab 0 and requests
 * its stage data, and in every case it sets subState to 11.
 */
package com.eldato.UI;

class ResetAndStartListener implements ClickListener {
	final ArenaScreen screen;
	ResetAndStartListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { screen.tabIndex = 0;
            if (!screen.waitingForServer) {
              screen.selectRankTab(screen.tabIndex);
              screen.requestRankStage(screen.tabIndex, screen.rankTabs.length);
            }
            screen.subState = 11;
            return (true); }
}
