package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Pet;

class PetLevelUpHandler implements ClickListener {
	final PetSkillPanel owner;

	PetLevelUpHandler(PetSkillPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {

		Pet pet = GameData.getInstance().pets[owner.CurrentPet];
		int cost;
		// Only State 1 (level up) and State 2 (evolve) do anything. Other states just consume the
		// click.
		if (owner.State == 1) {
			if (pet.level >= Pet.maxLevel) {
				MessageBox.showMessage("", "已达到最大等级！", null);
			} else if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() <= pet.level) {
				MessageBox.showMessage("", "等级不能超过主角等级！", null);
			} else if (GameData.getInstance().getExpPool() < pet.getLevelUpExp()) {
				MessageBox.showMessage("", "经验池经验不够！", null);
			} else {
				owner.sendPetLevelUp(pet.id, owner.BoostIndex);
			}
		} else if (owner.State == 2) {
			// The level requirement is checked only at the last stage, when realmStage + 1 reaches
			// stageCount.
			if (pet.realmStage + 1 >= Pet.stageCount && pet.currentStage.requiredLevel > pet.level) {
				MessageBox.showMessage("", "当前宠物等级不够！", null);
				return true;
			}
			// This refuses a non-zero evolveStage that runs ahead of realmStage + 1 before the
			// last stage. At the last stage it refuses any non-zero evolveStage.
			if (pet.evolveStage != 0 && pet.evolveStage > pet.realmStage + 1 && pet.realmStage < Pet.stageCount - 1
					|| pet.realmStage >= Pet.stageCount - 1 && pet.evolveStage != 0) {
				MessageBox.showMessage("", "前面还有境界未升级！", null);
				return true;
			}

			cost = pet.currentStage.costs[0];
			// At the last stage the cost comes from nextStage. With stageCount 5, realmStage 4
			// uses nextStage.costs[0].
			if (pet.realmStage + 1 >= Pet.stageCount) {
				cost = pet.nextStage.costs[0];
			}

			if (GameData.getInstance().getExpPool() < cost) {
				MessageBox.showMessage("", owner.ConvertName + "不够！", null);
			} else {
				// evolveStage indexes SkillBookItems, so it must be in range.
				owner.sendEvolve(pet.id, owner.SkillBookItems[pet.evolveStage].itemId);
			}
		}
		return true;
	}
}
