package com.eldato.UI;

/**
 * The skip button of a world boss battle: ends the running battle at once, so its result shows.
 */
class SkipButtonListener implements ClickListener {
	final BossMapScreen owner;

	SkipButtonListener(BossMapScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (owner.battleView != null) {
			owner.battleView.stop();
		}
		return true;
	}
}
