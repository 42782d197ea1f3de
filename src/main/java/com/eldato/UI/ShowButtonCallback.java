package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Shows the output button if one exists. Both param and text are ignored.
 */
class ShowButtonCallback implements ActionCallback {
	final ArenaScreen screen;
	ShowButtonCallback(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public void onCallback(int param, String text) {
        if (screen.outputButton != null) {
          screen.outputButton.setVisible(true);
        }
      }
}
