/*
 * Callback that ignores its arguments and switches off the owning screen's guardMode.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class MineResetFlagListener implements ActionCallback {
	final MineBattleScreen owner;

	MineResetFlagListener(final MineBattleScreen owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCallback(int actionId,
			String actionName) {
		owner.guardMode = false;
	}
}
