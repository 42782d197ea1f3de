/*
 * Confirmation callback that sends a learn-skill request pairing the current pet's owner id with
 * the selected book's number, both read from the panel when the dialog is confirmed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;

class LearnSkillConfirmListener implements ActionCallback {
    final LearnSkillListener learnListener;

    LearnSkillConfirmListener(LearnSkillListener learnSkillListener) {
        this.learnListener = learnSkillListener;
    }

    @Override
    public void onCallback(int v, String data) {
        this.learnListener.panel.sendLearnSkill(GameData.getInstance().pets[this.learnListener.panel.CurrentPet].petOwnerId, PetSkillPanel.SkillBooks[this.learnListener.panel.SelectedBook].getNum());
    }
}
