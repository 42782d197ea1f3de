package com.eldato.UI;


/**
 * The auto-join box of the world boss map: auto-join follows its new state.
 */
class AutoJoinListener implements ClickListener {
	final BossMapScreen owner;

	AutoJoinListener(BossMapScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.autoJoinEnabled = owner.autoJoinCheckbox.isChecked();
		return true;
	}
}
