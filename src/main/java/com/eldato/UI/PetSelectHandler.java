/*
 * Click listener that sends a set-fight request for the pet at the panel's CurrentPet index.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class PetSelectHandler implements ClickListener {
	final PetSkillPanel owner;

	PetSelectHandler(PetSkillPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {

		owner.sendPetSetFight(GameData.getInstance().pets[owner.CurrentPet].petOwnerId);
		return true;
	}
}
