/*
 * Handles the reply to the announce confirmation box, whatever the tag and data: if the challenge
 * option is checked it sets the scene state to 1, and if the announce option is checked it clears
 * the overlay.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class AnnounceResultListener implements ActionCallback {
	
	/**
	 * Outer class reference
	 */
	final WorldAnnounceListener owner;
	
	AnnounceResultListener(WorldAnnounceListener l) {
		owner = l;
	}

	@Override
	public void onCallback(int tag, String data) {
		if (owner.screen.challengeMenu.isChecked()) {
			TipPanel.changeSceneState(owner.screen.screen,
					owner.screen.screen.overlay, (byte) 1);
		}
		if (owner.screen.announceMenu.isChecked()) {
			TipPanel.clearOverlay(owner.screen.screen,
					owner.screen.screen.overlay);
		}
	}

}
