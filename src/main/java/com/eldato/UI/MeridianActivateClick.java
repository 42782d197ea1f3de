/*
 * Handles the activate button of the meridian panel for the selected point (slotIndex) of the
 * current meridian. When the player's level and spirit exp both meet the meridian's requirements
 * and the point is still at level 0, it builds a confirm text and opens a confirm box whose OK and
 * cancel callbacks hold this listener. Otherwise it shows an alert naming the missing requirement.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class MeridianActivateClick implements ClickListener {
    final MeridianPanel outer;

    MeridianActivateClick(MeridianPanel panel) {
        this.outer = panel;
    }

    @Override
    public boolean onClick(Widget button) {
        // --- 点亮穴位 ---
        if (outer.player.getLevel() >= outer.meridians[outer.currentIndex].getRequiredLevel() && GameData.getInstance().getSpiritExp() >= outer.meridians[outer.currentIndex].getRequiredStage()) {
            // A point already above level 0 is skipped silently, so clicking an activated point
            // opens no dialog.
            if (outer.meridians[outer.currentIndex].getSlotLevel(outer.slotIndex) == 0) {
                String confirmText;
                // The ninth point (8) gets a different confirm text that also names the skill
                // learned on activation.
                if (outer.slotIndex != 8) {
                    confirmText = "激活" + outer.meridians[outer.currentIndex].describeEffect(outer.slotIndex, 1)
                            + "|消耗 武魂 " + outer.meridians[outer.currentIndex].getRequiredStage() + " 点|是否确定？";
                } else {
                    confirmText = outer.meridians[outer.currentIndex].describeEffect(outer.slotIndex, 1)
                            + "| 激活后习得 " + outer.meridians[outer.currentIndex].getUnlockSkill()
                            + "|消耗 武魂 " + outer.meridians[outer.currentIndex].getRequiredStage() + " 点|是否确定？";
                }
                MessageBox.showConfirm("激活穴位", confirmText, new MeridianActivateConfirm(this), new MeridianActivateCancel(this), 7);
            }
        } else if (outer.player.getLevel() < outer.meridians[outer.currentIndex].getRequiredLevel()) {
            MessageBox.showAlert("经脉", "等级不足，无法激活 " + outer.meridians[outer.currentIndex].getEffectLabel(outer.slotIndex) + "穴", null);
        } else {
            MessageBox.showAlert("经脉", "武魂不足，无法激活 " + outer.meridians[outer.currentIndex].getEffectLabel(outer.slotIndex) + "穴", null);
        }
        return true;
    }
}
