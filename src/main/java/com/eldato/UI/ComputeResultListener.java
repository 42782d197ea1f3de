package com.eldato.UI;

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
		// Stores the dialog that UiDialog.show returns in introTimer, replacing any earlier value
		// on every click.
		screen.screen.battleTip = UiDialog.show(screen.screen.getOwnerContext(),
				screen.screen.introOffset, screen.screen.introRunning,
				TipPanel.getActiveMode());
		return true;
	}

}
