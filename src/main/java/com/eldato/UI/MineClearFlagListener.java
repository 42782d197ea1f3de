/*
 * Callback that ignores its arguments and switches off the owning screen's guardMode.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class MineClearFlagListener implements ActionCallback {
	final MineBattleScreen owner;

	MineClearFlagListener(final MineBattleScreen owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCallback(int actionId,
			String actionName) {
		owner.guardMode = false;
		
	}
}
