package com.eldato.UI;


/**
 * The auto-fight box: auto-fight follows its new state.
 */
class AutoFightClickListener implements ClickListener {
	final FieldBossView owner;

	AutoFightClickListener(FieldBossView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		owner.autoFightOn = owner.autoFightBox.isChecked();
		return true;
	}
}
