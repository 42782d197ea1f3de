/*
 * Dialog callback that asks the owning MineBattleScreen to send a rob-mine request, ignoring the
 * choice.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ReopenCallback implements ActionCallback {
    final MineBattleScreen owner;

    ReopenCallback(MineBattleScreen mineBattleScreen) {
        this.owner = mineBattleScreen;
    }

    @Override
    public void onCallback(int i, String str) {
        this.owner.sendRobMine();
    }
}
