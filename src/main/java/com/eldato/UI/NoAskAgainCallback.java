/*
 * Callback for the upgrade dialog's don't-ask-again option: code 1 turns the static confirmUpgrade
 * prompt off, and any other code turns it back on.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class NoAskAgainCallback implements ActionCallback {
    final UpgradeClickHandler owner;

    NoAskAgainCallback(UpgradeClickHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int i, String s) {
        if (i == 1)
            ShopPanel.confirmUpgrade = false;
        else
            ShopPanel.confirmUpgrade = true;
    }
}
