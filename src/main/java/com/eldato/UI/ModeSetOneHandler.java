/*
 * Click listener that sets the owning panel's SubState to 1 and consumes the click.
 */
package com.eldato.UI;

class ModeSetOneHandler implements ClickListener {
	final PetSkillPanel owner;

	ModeSetOneHandler(PetSkillPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {

		owner.SubState = 1;
		return true;
	}
}
