/*
 * Handles a two-way choice on MineBattleScreen. Choice 1 sets stateCode 5 and plays the confirm
 * sound. Choice 2 sets stateCode 4, leaves occupy mode, clears the selected slot to -1 and plays
 * the wait sound. Any other choice changes nothing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ServiceChoiceCallback implements ActionCallback {
    final MineBattleScreen owner;

    ServiceChoiceCallback(MineBattleScreen mineBattleScreen) {
        this.owner = mineBattleScreen;
    }

    @Override
    public void onCallback(int i, String str) {
        if (i == 1) {
            this.owner.stateCode = 5;
            App.getInstance().playSound(GameData.stateConfirm, 100, false);
        } else if (i == 2) {
            this.owner.stateCode = 4;
            this.owner.occupyMode = false;
            this.owner.selectedSlot = -1;
            App.getInstance().playSound(GameData.stateWait, 100, false);
        }
    }
}
