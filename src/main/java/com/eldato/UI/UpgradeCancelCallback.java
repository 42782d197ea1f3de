/*
 * Second callback of the upgrade dialog; it ignores its arguments and calls GuideManager.trigger
 * with 3 and 30.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GuideManager;

class UpgradeCancelCallback implements ActionCallback {
    final UpgradeClickHandler owner;

    UpgradeCancelCallback(UpgradeClickHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int i, String s) {
        GuideManager.trigger(3, 30);
    }
}
