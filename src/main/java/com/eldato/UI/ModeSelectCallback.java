/*
 * Sets the owning screen's battleKind: choice 1 gives 0 and any other choice gives 1.
 * GrabConfirmCallback later passes this value to sendOccupyMine.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ModeSelectCallback implements ActionCallback {
    final MineBattleScreen owner;

    ModeSelectCallback(MineBattleScreen mineBattleScreen) {
        this.owner = mineBattleScreen;
    }

    @Override
    public void onCallback(int i, String str) {
        if (i == 1) {
            this.owner.battleKind = 0;
        } else {
            this.owner.battleKind = 1;
        }
    }
}
