/*
 * Click handler that checks whether the current pet can learn the selected book before asking for
 * confirmation. It needs an empty equipment slot among those the player's level unlocks, then
 * rejects a skill already learned and a book with a prerequisite; only then does it open the
 * dialog leading to LearnSkillConfirmListener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Pet;

class LearnSkillListener implements ClickListener {
    final PetSkillPanel panel;

    LearnSkillListener(PetSkillPanel petSkillPanel) {
        this.panel = petSkillPanel;
    }

    @Override
    public boolean onClick(Widget view) {
        boolean hasEmpty = false;
        Pet selectedPet = GameData.getInstance().pets[this.panel.CurrentPet];
        for (int i = 0; i < selectedPet.equipment.length; i++) {
            // The unlocked slot count is level / 5 - 15 with integer division: at level 90 it is
            // 18 - 15 = 3, so only slots 0 to 2 qualify, and below level 80 no slot does.
            if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() / 5 - 15 > i && selectedPet.equipment[i] == null) {
                hasEmpty = true;
                break;
            }
        }
        if (hasEmpty) {
            for (int j = 0; j < selectedPet.equipment.length; j++) {
                if (selectedPet.equipment[j] != null && selectedPet.equipment[j].getCategory() == PetSkillPanel.SkillBooks[this.panel.SelectedBook].getSkillId()) {
                    MessageBox.showInfo("", "该技能已经学会了，请从修炼中对它进行升级", null);
                    return true;
                }
            }
            if (PetSkillPanel.SkillBooks[this.panel.SelectedBook].getPrerequisite() > 0) {
                MessageBox.showInfo("", "请先学第一本书！", null);
                return true;
            }
            MessageBox.show("学习", selectedPet.getName() + "将学会技能" + PetSkillPanel.SkillBooks[this.panel.SelectedBook].getSkillName() + "|是否确定？", new LearnSkillConfirmListener(this), null);
            return true;
        }
        MessageBox.showInfo("", "技能格子已经满了", null);
        return true;
    }
}
