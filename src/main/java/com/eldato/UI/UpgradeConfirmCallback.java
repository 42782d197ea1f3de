/*
 * Confirm callback that upgrades the rank of the partner selected at confirm time, then calls
 * GuideManager.trigger with 2, 30 and 0.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GuideManager;

class UpgradeConfirmCallback implements ActionCallback {
    final UpgradeClickHandler owner;

    UpgradeConfirmCallback(UpgradeClickHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int i, String s) {
        owner.panel.upgradeRank(owner.panel.partners[owner.panel.selectedIndex].getId());
        GuideManager.trigger(2, 30, 0);
    }
}
