/*
 * Dialog callback that asks the owning MineBattleScreen to send its tribute request, ignoring the
 * choice.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ReloadCallback2 implements ActionCallback {
    final MineBattleScreen owner;

    ReloadCallback2(MineBattleScreen mineBattleScreen) {
        this.owner = mineBattleScreen;
    }

    @Override
    public void onCallback(int i, String str) {
        this.owner.sendTribute();
    }
}
