/*
 * Click listener that resets the panel's SubState to 0 and reports the click handled.
 */
package com.eldato.UI;

class ModeResetListener implements ClickListener {
	final PetSkillPanel owner;

	ModeResetListener(PetSkillPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {

		owner.SubState = 0;
		return true;
	}
}
