package com.eldato.UI;

/**
 * The third area (area 2) of the cross-server contest's picker: signs up there, or once sign-up
 * has ended enters it (CrossServerMenu.pickArea).
 */
class ThirdAreaListener implements ClickListener {
	final CrossServerMenu owner;

	ThirdAreaListener(CrossServerMenu owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.pickArea(2);
		return true;
	}
}
