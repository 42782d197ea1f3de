package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * Closes the scene's popup: the online-reward panel, or the scene menu.
 */
class CloseClickListener implements ClickListener {
	final CityScene owner;

	CloseClickListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (owner.state == 33) {
			owner.claimOpen = false;
			owner.state = 0;
		} else {
			owner.awardEnabled = false;
		}
		return true;
	}
}
