package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Fires 300 ms after the enter-battle request when its reply has not yet started the loading; the
 * spent countdown is dropped, and the loading starts when the reply comes.
 */
class BattleLoadCountdownListener implements ActionCallback {
	final FieldBossView owner;

	BattleLoadCountdownListener(FieldBossView owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		owner.battleEvent = null;
	}
}
