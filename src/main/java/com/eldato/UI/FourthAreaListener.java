package com.eldato.UI;

/**
 * Signs up for the cross-server contest in the fourth area (area 4) of the picker, and closes it.
 */
class FourthAreaListener implements ClickListener {
	final CrossServerMenu owner;

	FourthAreaListener(CrossServerMenu owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.showAreaPicker = false;
		owner.area = 4;
		owner.sendSignUp();
		return true;
	}
}
