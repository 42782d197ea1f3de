package com.eldato.UI;


/**
 * The revive button: pays gold to revive at once (2803) instead of waiting.
 */
class ReviveClickListener implements ClickListener {
	final FieldBossView owner;

	ReviveClickListener(FieldBossView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (FieldBossView.currentBoss != null) {
			owner.sendJoinBattle(FieldBossView.currentBoss.id);
		}
		return true;
	}
}
