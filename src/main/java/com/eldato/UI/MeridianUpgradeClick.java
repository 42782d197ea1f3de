/*
 * Handles the upgrade button for the selected point. A point with a level above 0 and below the
 * meridian's max level is upgraded through requestUpgrade once the shared upgrade cooldown has
 * finished and no request is pending. Otherwise an alert names the cooldown or the cap.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class MeridianUpgradeClick implements ClickListener {
    final MeridianPanel outer;

    MeridianUpgradeClick(MeridianPanel panel) {
        this.outer = panel;
    }

    @Override
    public boolean onClick(Widget button) {
        // --- 升级穴位 ---
        if (outer.meridians[outer.currentIndex].getSlotLevel(outer.slotIndex) > 0 && outer.meridians[outer.currentIndex].getSlotLevel(outer.slotIndex) < outer.meridians[outer.currentIndex].getMaxLevel()) {
            if (GameData.getInstance().upgradeCooldown.isFinished()) {
                if (outer.meridians[outer.currentIndex].getSlotLevel(outer.slotIndex) < outer.meridians[outer.currentIndex].getMaxLevel() && !outer.requestPending) {
                    // The point is sent as slotIndex + 1, so slot 0 goes out as 1.
                    outer.requestUpgrade(outer.meridians[outer.currentIndex].getId(), outer.slotIndex + 1);
                }
            } else {
                MessageBox.showAlert("经脉", "经脉穴位升级冷却中", null);
            }
        } else {
            // This cap alert also shows for a point still at level 0.
            MessageBox.showAlert("经脉", "经脉穴位的等级已升级到顶峰", null);
        }
        return true;
    }
}
