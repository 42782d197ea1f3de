/*
 * Upgrades the selected skill slot of the current pet. A skill counts as upgradable while its
 * getPower is positive or its level is below Pet.maxSkillSlots. Below the panel's MasterLevel a
 * boost request is sent; at or above it a matching skill book is looked up and a master request is
 * sent. Both request paths first compare the skill's getDamage against the experience pool.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Pet;

class SkillUpgradeHandler implements ClickListener {
	final PetSkillPanel owner;

	SkillUpgradeHandler(PetSkillPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {

		Pet pet = GameData.getInstance().pets[owner.CurrentPet];
		if (pet.equipment[owner.SelectedSkill].getPower() > 0 || pet.equipment[owner.SelectedSkill].getLevel() < Pet.maxSkillSlots) {
			if (GameData.getInstance().getExpPool() < pet.equipment[owner.SelectedSkill].getDamage()) {
				MessageBox.showMessage("", "经验池经验不够", null);
			} else if (pet.equipment[owner.SelectedSkill].getLevel() >= owner.MasterLevel) {
				// Reaching MasterLevel needs a skill book whose getNum equals the skill's
				// getPower. NextBook is cleared first so that a match left from an earlier click
				// cannot be sent.
				owner.NextBook = null;

				for (int i = 0; PetSkillPanel.SkillBooks != null && i < PetSkillPanel.SkillBooks.length; ++i) {
					if (PetSkillPanel.SkillBooks[i].getNum() == pet.equipment[owner.SelectedSkill].getPower()) {
						owner.NextBook = PetSkillPanel.SkillBooks[i];
						break;
					}
				}

				if (owner.NextBook == null) {
					MessageBox.showMessage("", "技能包中没有此技能书！", null);
				} else {
					if (GameData.getInstance().pets[owner.CurrentPet].equipment[owner.SelectedSkill].getDamage()
							> GameData.getInstance().getExpPool()) {
						MessageBox.showMessage("", "经验池经验不够！", null);
					} else {
						// The slot index is sent one-based, so slot 0 goes out as 1; the boost
						// branch below does the same.
						owner.sendSkillMaster(GameData.getInstance().pets[owner.CurrentPet].petOwnerId,
								owner.SelectedSkill + 1, owner.NextBook.getId());
					}

				}

			} else {
				if (GameData.getInstance().pets[owner.CurrentPet].equipment[owner.SelectedSkill].getDamage() > GameData.getInstance().getExpPool()) {
					MessageBox.showMessage("", "经验池经验不够！", null);
				} else {
					owner.sendSkillBoost(GameData.getInstance().pets[owner.CurrentPet].petOwnerId,
							owner.SelectedSkill + 1, owner.TrainBoostIndex);
				}

			}
		} else {
			MessageBox.showMessage("", "此技能已达到最高级了！", null);
		}

		return true;
	}
}
