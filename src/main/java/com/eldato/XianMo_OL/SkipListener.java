package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * The skip button of a replay: ends the replayed battle at once.
 */
class SkipListener implements ClickListener {
	final CityScene owner;

	SkipListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (owner.battle != null) {
			owner.battle.stop();
		}
		return true;
	}
}
