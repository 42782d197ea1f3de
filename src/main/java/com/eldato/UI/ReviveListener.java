package com.eldato.UI;


/**
 * The revive button of the world boss map: pays to revive at once.
 */
class ReviveListener implements ClickListener {
	final BossMapScreen owner;

	ReviveListener(BossMapScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.sendRevive();
		return true;
	}
}
