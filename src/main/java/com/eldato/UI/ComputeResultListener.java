package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class ComputeResultListener implements ClickListener {

	/**
	 * Outer class reference
	 */
	final BattleScreen3 screen;

	ComputeResultListener(BattleScreen3 screen) {
		this.screen = screen;
	}
	
	@Override
	public boolean onClick(Widget source) {
		// Stores the dialog that UiDialog.show returns in battleTip, replacing any earlier value
		// on every click: the role beside its sparring partner (playerId).
		screen.screen.battleTip = UiDialog.show(screen.screen.getOwnerContext(),
				GameData.getInstance().teamRoles[GameData.selfIndex].getId(), screen.screen.playerId,
				TipPanel.getActiveMode());
		return true;
	}

}
