/*
 * A click clears the owning scene's awardFinished flag and returns true, so the click counts as
 * handled.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * Closes the battle-report overlay.
 */
class BattleReportCloseListener implements ClickListener {
	final CityScene owner;

	BattleReportCloseListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.awardFinished = false;
		return true;
	}
}
