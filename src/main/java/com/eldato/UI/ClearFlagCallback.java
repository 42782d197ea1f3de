/*
 * Dialog callback that turns off the owning MineBattleScreen's guardMode, whatever choice index or
 * text it receives.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ClearFlagCallback implements ActionCallback {
    final MineBattleScreen owner;

    ClearFlagCallback(MineBattleScreen mineBattleScreen) {
        this.owner = mineBattleScreen;
    }

    @Override
    public void onCallback(int i, String str) {
        this.owner.guardMode = false;
    }
}
