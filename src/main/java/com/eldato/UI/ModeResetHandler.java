/*
 * Click listener that sets the owning panel's SubState to 0 and consumes the click.
 */
package com.eldato.UI;

class ModeResetHandler implements ClickListener {
	final PetSkillPanel owner;

	ModeResetHandler(PetSkillPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {

		owner.SubState = 0;
		return true;
	}
}
