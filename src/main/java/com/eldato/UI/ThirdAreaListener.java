package com.eldato.UI;

/**
 * Signs up for the cross-server contest in the third area (area 3) of the picker, and closes it.
 */
class ThirdAreaListener implements ClickListener {
	final CrossServerMenu owner;

	ThirdAreaListener(CrossServerMenu owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.showAreaPicker = false;
		owner.area = 3;
		owner.sendSignUp();
		return true;
	}
}
