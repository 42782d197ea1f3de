package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * Closes the world-select list; it is built again the next time it opens.
 */
class WorldSelectCloseListener implements ClickListener {
	final CityScene owner;

	WorldSelectCloseListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		CityScene.hasWipeList = false;
		owner.titleView = null;
		return true;
	}
}
