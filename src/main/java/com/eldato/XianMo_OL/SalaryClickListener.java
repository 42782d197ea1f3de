package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * The claim button of the daily salary panel: asks for today's salary (332).
 */
class SalaryClickListener implements ClickListener {
	final CityScene owner;

	SalaryClickListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.sendGetSalary();
		return true;
	}
}
