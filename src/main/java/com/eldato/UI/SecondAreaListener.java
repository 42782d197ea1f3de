package com.eldato.UI;

/**
 * The second area (area 1) of the cross-server contest's picker: signs up there, or once sign-up
 * has ended enters it (CrossServerMenu.pickArea).
 */
class SecondAreaListener implements ClickListener {
	final CrossServerMenu owner;

	SecondAreaListener(CrossServerMenu owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.pickArea(1);
		return true;
	}
}
