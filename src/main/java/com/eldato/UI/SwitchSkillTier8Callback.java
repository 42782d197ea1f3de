/*
 * Confirm callback that sets the panel's skillTier to 8 and switches the skill of the partner that
 * is selected when the dialog is confirmed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class SwitchSkillTier8Callback implements ActionCallback {
    final SwitchSkillTier8Handler owner;

    SwitchSkillTier8Callback(SwitchSkillTier8Handler owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int i, String s) {
        owner.panel.skillTier = 8;
        owner.panel.switchSkill(owner.panel.partners[owner.panel.selectedIndex].getId(), owner.panel.skillTier);
    }
}
