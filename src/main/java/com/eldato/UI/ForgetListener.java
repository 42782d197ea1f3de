package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Pet;

/**
 * The forget button of a pet skill: after a confirm, the pet forgets the selected skill (act 3010;
 * the slot goes 1-based).
 */
class ForgetListener implements ClickListener {
    final PetSkillPanel panel;

    ForgetListener(PetSkillPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        final Pet pet = GameData.getInstance().pets[this.panel.CurrentPet];
        if (pet.equipment[this.panel.SelectedSkill] == null || this.panel.Busy) {
            return true;
        }
        MessageBox.showConfirm("遗忘", pet.getName() + "将遗忘技能" + pet.equipment[this.panel.SelectedSkill].getName() + "|是否确定？",
                new ActionCallback() {
                    @Override
                    public void onCallback(int result, String text) {
                        panel.sendForgetSkill(pet.petOwnerId, panel.SelectedSkill + 1);
                    }
                }, null);
        return true;
    }
}
