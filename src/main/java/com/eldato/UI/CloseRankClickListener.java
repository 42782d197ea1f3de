package com.eldato.UI;


/**
 * Closes the damage-rank overlay of the field boss.
 */
class CloseRankClickListener implements ClickListener {
	final FieldBossView owner;

	CloseRankClickListener(FieldBossView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.rankReady = false;
		return true;
	}
}
