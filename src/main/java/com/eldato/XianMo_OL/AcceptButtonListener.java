package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * The leave button of a copy map: asks the server to leave the copy.
 */
class AcceptButtonListener implements ClickListener {
	final CityScene owner;

	AcceptButtonListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.sendCopyMapLeave();
		return true;
	}
}
