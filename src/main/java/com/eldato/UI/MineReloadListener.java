/*
 * Callback that ignores its action arguments and has the owning screen send its buy-gold request
 * through sendBuyGold.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class MineReloadListener implements ActionCallback {
	final MineBattleScreen owner;

	MineReloadListener(final MineBattleScreen owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCallback(int actionId,
			String actionName) {
		owner.sendBuyGold();
	}
}
