package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

/**
 * The icon shown in the cornucopia's first mode: to the second mode, open from unlockLevel on.
 */
class Icon75Listener implements ClickListener {
	final CornucopiaPanel owner;

	Icon75Listener(CornucopiaPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() < owner.unlockLevel) {
			MessageBox.showTip("提示", owner.unlockLevel + "级开启", null);
			return true;
		}
		owner.mode = 2;
		owner.activeItems = owner.itemsSecond;
		owner.activeFront = owner.secondFront;
		owner.activeBack = owner.secondBack;
		return true;
	}
}
