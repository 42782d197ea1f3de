package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * The battle's skip button: ends the running battle at once.
 */
class SkipClickListener implements ClickListener {
	final CityScene owner;

	SkipClickListener(CityScene owner) {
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
