/*
 * Confirm handler for grabbing a mine. The left grab button needs power above 30 and uses slot 0;
 * the other path needs at least 30 coin and uses slot 1. For example, power of exactly 30 fails
 * while coin of exactly 30 passes. On success it sends the occupy request with the selected mine's
 * id, the battleKind chosen earlier and the slot.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;

class GrabConfirmCallback implements ActionCallback {
    final MineBattleScreen owner;
    final Widget target;

    GrabConfirmCallback(MineBattleScreen mineBattleScreen, Widget widget) {
        this.owner = mineBattleScreen;
        this.target = widget;
    }

    @Override
    public void onCallback(int i, String str) {
        if (this.target == this.owner.grabButtonLeft) {
            if (GameData.getInstance().power <= 30) {
                MessageBox.show("", "抢占失败，行动值不足", null);
                return;
            }
            this.owner.battleSlot = 0;
        } else if (GameData.getInstance().getCoin() < 30) {
            MessageBox.show("", "抢占失败，金锭不足", null);
            return;
        } else {
            this.owner.battleSlot = 1;
        }
        this.owner.sendOccupyMine(this.owner.selectedArea.mines[this.owner.selectedSlot].id, this.owner.battleKind, this.owner.battleSlot);
    }
}
