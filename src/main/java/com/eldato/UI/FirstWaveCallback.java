package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * End of the boss window while the player is on the boss map: the boss counts as over.
 */
class FirstWaveCallback implements ActionCallback {
	final BossMapScreen owner;

	FirstWaveCallback(BossMapScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		BossMapScreen.bossInactive = true;
		BossMapScreen.eventTimer = null;
	}
}
