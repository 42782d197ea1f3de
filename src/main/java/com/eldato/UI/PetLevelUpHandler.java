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
			} else if (GameData.getInstance().getExpPool() < pet.getNextLevelExp()) {
				MessageBox.showMessage("", "经验池经验不够！", null);
			} else {
				owner.sendPetLevelUp(pet.petOwnerId, owner.BoostIndex);
			}
		} else if (owner.State == 2) {
			// The level requirement is checked only at the last stage, when stageProgress + 1
			// reaches maxStage.
			if (pet.stageProgress + 1 >= Pet.maxStage && pet.currentStageInfo.expEnd > pet.level) {
				MessageBox.showMessage("", "当前宠物等级不够！", null);
				return true;
			}
			// This refuses a non-zero nextStageIndex that runs ahead of stageProgress + 1 before
			// the last stage. At the last stage it refuses any non-zero nextStageIndex.
			if (pet.nextStageIndex != 0 && pet.nextStageIndex > pet.stageProgress + 1 && pet.stageProgress < Pet.maxStage - 1
					|| pet.stageProgress >= Pet.maxStage - 1 && pet.nextStageIndex != 0) {
				MessageBox.showMessage("", "前面还有境界未升级！", null);
				return true;
			}

			cost = pet.currentStageInfo.statBonuses[0];
			// At the last stage the cost comes from nextStageInfo. With maxStage 5, stageProgress
			// 4 uses nextStageInfo.statBonuses[0].
			if (pet.stageProgress + 1 >= Pet.maxStage) {
				cost = pet.nextStageInfo.statBonuses[0];
			}

			if (GameData.getInstance().getJinjiedanCount() < cost) {
				MessageBox.showMessage("", owner.ConvertName + "不够！", null);
			} else {
				// nextStageIndex indexes SkillBookItems, so it must be in range.
				owner.sendEvolve(pet.petOwnerId, owner.SkillBookItems[pet.nextStageIndex].selectedSlot);
			}
		}
		return true;
	}
}
