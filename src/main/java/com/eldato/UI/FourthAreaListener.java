package com.eldato.UI;

/**
 * The fourth area (area 3) of the cross-server contest's picker: signs up there, or once sign-up
 * has ended enters it (CrossServerMenu.pickArea).
 */
class FourthAreaListener implements ClickListener {
	final CrossServerMenu owner;

	FourthAreaListener(CrossServerMenu owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.pickArea(3);
		return true;
	}
}
