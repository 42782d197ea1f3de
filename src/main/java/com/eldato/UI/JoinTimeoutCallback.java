package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Fires 300 ms after the start-battle request when its reply has not yet started the loading; the
 * spent countdown is dropped, and the loading starts when the reply comes.
 */
class JoinTimeoutCallback implements ActionCallback {
	final BossMapScreen owner;

	JoinTimeoutCallback(BossMapScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		owner.joinTimer = null;
	}
}
