package com.eldato.UI;

/**
 * Signs up for the cross-server contest in the second area (area 2) of the picker, and closes it.
 */
class SecondAreaListener implements ClickListener {
	final CrossServerMenu owner;

	SecondAreaListener(CrossServerMenu owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.showAreaPicker = false;
		owner.area = 2;
		owner.sendSignUp();
		return true;
	}
}
