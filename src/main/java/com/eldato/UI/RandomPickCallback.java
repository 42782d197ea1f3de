package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * End of the result panel's countdown: the confirm button shows its label again, and no new
 * countdown starts for this panel.
 */
class RandomPickCallback implements ActionCallback {
	final BossMapScreen owner;

	RandomPickCallback(BossMapScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		owner.randomPickTimer = null;
		owner.randomPicked = true;
	}
}
