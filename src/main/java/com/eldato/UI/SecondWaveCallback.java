package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Start of the boss window while the player waits on the boss map: the boss can be fought (a non-
 * null startTimer means it has not started).
 */
class SecondWaveCallback implements ActionCallback {
	final BossMapScreen owner;

	SecondWaveCallback(BossMapScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		BossMapScreen.startTimer = null;
	}
}
