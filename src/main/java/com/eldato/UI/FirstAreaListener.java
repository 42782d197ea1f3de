package com.eldato.UI;

/**
 * Signs up for the cross-server contest in the first area (area 1) of the picker, and closes it.
 */
class FirstAreaListener implements ClickListener {
	final CrossServerMenu owner;

	FirstAreaListener(CrossServerMenu owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.showAreaPicker = false;
		owner.area = 1;
		owner.sendSignUp();
		return true;
	}
}
