/*
 * Confirm callback that sets the panel's skillTier to 5 and switches the skill of the partner that
 * is selected when the dialog is confirmed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class SwitchSkillTier5Callback implements ActionCallback {
    final SwitchSkillTier5Handler owner;

    SwitchSkillTier5Callback(SwitchSkillTier5Handler owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int i, String s) {
        owner.panel.skillTier = 5;
        owner.panel.switchSkill(owner.panel.partners[owner.panel.selectedIndex].getId(), owner.panel.skillTier);
    }
}
