/*
 * Click handler that, when coin is below the announce cost menuLocked, warns and unchecks the
 * announce option; every click is reported handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class GoldCheckListener implements ClickListener {
	
	/**
	 * Outer class reference
	 */
	final BattleScreen3 screen;
	
	GoldCheckListener(BattleScreen3 screen) {
		this.screen = screen;
	}

	@Override
	public boolean onClick(Widget source) {
		if (GameData.getInstance().getCoin() < screen.screen.menuLocked) {
			MessageBox.showWarning("", "当前金锭不足，无法公告天下", null);
			// 金锭不足，取消公告天下选项
			screen.announceMenu.setChecked(false);
		}
		return true;
	}

}
