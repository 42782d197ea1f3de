package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

/**
 * Enters the activity of a cross-server menu row: the menu closes and the city opens the
 * function, coming from the menu's mode.
 */
class EnterClickListener implements ClickListener {
	final PreviewPanel2 panel;
	final CrossServerMenu owner;

	EnterClickListener(PreviewPanel2 panel, CrossServerMenu owner) {
		this.panel = panel;
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (panel.item != null) {
			owner.close();
			CityScene.getInstance().checkAccess(panel.item.id, 0);
		}
		return true;
	}
}
