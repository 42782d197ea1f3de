package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * The battle's output button: writes the battle log out.
 */
class OutputClickListener implements ClickListener {
	final CityScene owner;

	OutputClickListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (owner.battle != null) {
			owner.battle.saveLog();
		}
		return true;
	}
}
