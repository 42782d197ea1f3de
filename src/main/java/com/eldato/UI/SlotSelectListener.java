/*
 * Switches to the rank tab given at construction and requests that tab's stage data with the tab
 * count. Unlike ResetAndStartListener, it does not check waitingForServer.
 */
package com.eldato.UI;

class SlotSelectListener implements ClickListener {
	final ArenaScreen screen; final int index;
	SlotSelectListener(final ArenaScreen screen, final int index) { this.screen = screen; this.index = index; }
	@Override
	public boolean onClick(Widget param) { screen.tabIndex = index; screen.selectRankTab(screen.tabIndex);
              screen.requestRankStage(
                  screen.tabIndex, screen.rankTabs.length);
            return (true); }
}
