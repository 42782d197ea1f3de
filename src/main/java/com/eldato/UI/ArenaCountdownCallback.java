package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Five seconds into a fresh arena battle: the battle may be skipped from now on.
 */
class ArenaCountdownCallback implements ActionCallback {
	final ArenaScreen screen;

	ArenaCountdownCallback(ArenaScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onCallback(int id, String param) {
		if (screen.skipButton != null) {
			screen.skipButton.setVisible(true);
		}
		DialogManager.getInstance().remove(screen.countdown);
		screen.countdown = null;
	}
}
