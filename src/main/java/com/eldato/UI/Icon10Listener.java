package com.eldato.UI;

/**
 * The icon shown in the cornucopia's second mode: back to the first mode (ingot draws).
 */
class Icon10Listener implements ClickListener {
	final CornucopiaPanel owner;

	Icon10Listener(CornucopiaPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.mode = 1;
		owner.activeItems = owner.itemsFirst;
		owner.activeFront = owner.firstFront;
		owner.activeBack = owner.firstBack;
		return true;
	}
}
