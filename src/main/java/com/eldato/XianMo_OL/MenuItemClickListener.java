package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.MenuList;
import com.eldato.UI.Widget;

/**
 * An item of the scene menu (CityScene.alertTitles): the first leaves the copy (804), the other
 * closes the menu.
 */
class MenuItemClickListener implements ClickListener {
	final CityScene owner;

	MenuItemClickListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.awardEnabled = false;
		if (widget instanceof MenuList && CityScene.alertTitles[0].equals(((MenuList) widget).getText())) {
			owner.sendCopyMapLeave();
		}
		return true;
	}
}
