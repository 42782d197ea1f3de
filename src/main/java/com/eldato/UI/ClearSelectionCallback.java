/*
 * Sets the screen's selected slot to -1 whatever param and text hold, so no opponent stays
 * selected.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ClearSelectionCallback implements ActionCallback {
	final ArenaScreen screen;
	ClearSelectionCallback(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public void onCallback(int param, String text) { screen.selectedSlot = -1; }
}
