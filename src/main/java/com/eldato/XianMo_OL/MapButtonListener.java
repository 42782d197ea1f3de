package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * The leave button of the faction map: asks the server to leave it.
 */
class MapButtonListener implements ClickListener {
	final CityScene owner;

	MapButtonListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.sendLeaveFactionMap();
		return true;
	}
}
