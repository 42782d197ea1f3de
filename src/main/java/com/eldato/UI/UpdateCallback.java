/*
 * Dialog callback that asks the owning MineBattleScreen to request fresh mine info, ignoring the
 * choice.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class UpdateCallback implements ActionCallback {
    final MineBattleScreen owner;

    UpdateCallback(MineBattleScreen mineBattleScreen) {
        this.owner = mineBattleScreen;
    }

    @Override
    public void onCallback(int i, String str) {
        this.owner.sendMineInfo();
    }
}
