package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Pet;

/**
 * The train button of a pet skill: opens the train page (sub-state 3) unless the skill is at its
 * top tier.
 */
class TrainListener implements ClickListener {
    final PetSkillPanel panel;

    TrainListener(PetSkillPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        Pet pet = GameData.getInstance().pets[this.panel.CurrentPet];
        if (pet.equipment[this.panel.SelectedSkill] == null) {
            return true;
        }
        if (pet.equipment[this.panel.SelectedSkill].getPower() <= 0
                && pet.equipment[this.panel.SelectedSkill].getLevel() >= Pet.maxSkillSlots) {
            MessageBox.showMessage("", "该技能已修炼到顶级", null);
        } else {
            this.panel.TrainBoostIndex = 0;
            this.panel.SubState = 3;
        }
        return true;
    }
}
