package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * The claim button of the online-reward panel: asks the server for the reward.
 */
class ClaimClickListener implements ClickListener {
	final CityScene owner;

	ClaimClickListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.sendGetOnLineAward();
		return true;
	}
}
