package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * End of the revive wait: the player may move and fight again.
 */
class ReviveCountdownListener implements ActionCallback {
	final FieldBossView owner;

	ReviveCountdownListener(FieldBossView owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		FieldBossView.reviveTimer = null;
	}
}
