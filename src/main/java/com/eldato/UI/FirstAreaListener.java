package com.eldato.UI;

/**
 * The first area (area 0) of the cross-server contest's picker: signs up there, or once sign-up
 * has ended enters it (CrossServerMenu.pickArea).
 */
class FirstAreaListener implements ClickListener {
	final CrossServerMenu owner;

	FirstAreaListener(CrossServerMenu owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.pickArea(0);
		return true;
	}
}
