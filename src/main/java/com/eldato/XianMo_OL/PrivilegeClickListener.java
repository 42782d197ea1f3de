package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * The claim button of the privilege rebate panel: asks for today's privilege ingots (352).
 */
class PrivilegeClickListener implements ClickListener {
	final CityScene owner;

	PrivilegeClickListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.sendGetPrivilegeYuanBao();
		return true;
	}
}
