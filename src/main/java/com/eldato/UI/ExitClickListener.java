package com.eldato.UI;


/**
 * The leave icon of the field-boss map: asks the server to leave the boss (2805).
 */
class ExitClickListener implements ClickListener {
	final FieldBossView owner;

	ExitClickListener(FieldBossView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (FieldBossView.currentBoss != null) {
			owner.sendLeaveField(FieldBossView.currentBoss.id);
		}
		return true;
	}
}
