package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * OK on a finished replay: leaves the result stage and loads the scene again.
 */
class OkClickListener implements ClickListener {
	final CityScene owner;

	OkClickListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.loadStage = 4;
		owner.resetMap();
		return true;
	}
}
