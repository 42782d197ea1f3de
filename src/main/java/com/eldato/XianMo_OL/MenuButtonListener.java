package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * The corner icon of a copy map: opens or closes the scene menu.
 */
class MenuButtonListener implements ClickListener {
	final CityScene owner;

	MenuButtonListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.showMenu();
		return true;
	}
}
