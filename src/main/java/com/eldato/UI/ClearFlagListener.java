/*
 * On click, sets the menu's showAreaPicker flag to false and returns true.
 */
package com.eldato.UI;

class ClearFlagListener implements ClickListener {

	final CrossServerMenu menu;

	ClearFlagListener(CrossServerMenu crossservermenu) {
		menu = crossservermenu;
	}

	@Override
	public boolean onClick(Widget sender) {
		menu.showAreaPicker = false;
		return true;
	}
}
